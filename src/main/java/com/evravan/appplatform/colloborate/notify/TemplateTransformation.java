package com.evravan.appplatform.colloborate.notify;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evravan.appplatform.vo.MailVO;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Bulk mail done in process: one plain-text mail per data row of a transformation request, the row filling the
 * dynamic recipients and the $FIELD placeholders.
 */
public class TemplateTransformation {

	/**
	 * Sends one mail per row of the request's data and returns {"sent":N,"failed":M}. The body is the "message" of
	 * extraEmailProperties (a JSON object) with placeholders replaced, or else the row's fields one per line.
	 */
	public String callTransformationService(String requestJson) {
		JsonObject request = JsonParser.parseString(requestJson).getAsJsonObject();
		JsonObject config = request.has("emailConfig") ? request.getAsJsonObject("emailConfig") : new JsonObject();
		int userId = request.has("userId") ? request.get("userId").getAsInt() : 0;
		int orgId = request.has("orgId") ? request.get("orgId").getAsInt() : 0;
		JsonArray rows = request.has("data") ? JsonParser.parseString(request.get("data").getAsString()).getAsJsonArray()
				: new JsonArray();
		String subject = text(config, "subject");
		String bodyTemplate = null;
		String extra = text(config, "extraEmailProperties");
		if (extra != null && extra.trim().startsWith("{")) {
			bodyTemplate = text(JsonParser.parseString(extra).getAsJsonObject(), "message");
		}

		Map<String, String> account = new WorkflowExecutionDAO().getDomainDetails(userId, orgId);
		int sent = 0;
		int failed = 0;
		for (JsonElement element : rows) {
			if (!element.isJsonObject()) {
				failed++;
				continue;
			}
			JsonObject row = element.getAsJsonObject();
			MailVO mail = new MailVO();
			mail.setMailDomainMap(account);
			mail.setFromAddress(account.get("USERNAME"));
			mail.setToAddress(recipients(config, "toAddress", row));
			mail.setCcAddress(recipients(config, "ccAddress", row));
			mail.setBccAddress(recipients(config, "bccAddress", row));
			mail.setSubject(replace(subject == null ? "" : subject, row));
			mail.setMessage(bodyTemplate != null ? replace(bodyTemplate, row) : rowText(row));
			try {
				NotificationSender.sendMail(mail, userId, orgId);
				sent++;
			} catch (Exception exception) {
				exception.printStackTrace();
				failed++;
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("sent", sent);
		result.addProperty("failed", failed);
		return result.toString();
	}

	/**
	 * The static addresses of the list plus the row's values of its dynamic field names.
	 */
	private static String[] recipients(JsonObject config, String key, JsonObject row) {
		List<String> addresses = new ArrayList<>();
		if (config.has(key) && config.get(key).isJsonArray()) {
			for (JsonElement entry : config.getAsJsonArray(key)) {
				JsonObject address = entry.getAsJsonObject();
				if (address.has("staticInput")) {
					for (JsonElement value : address.getAsJsonArray("staticInput")) {
						addresses.add(value.getAsString());
					}
				}
				if (address.has("dynamicInput")) {
					for (JsonElement field : address.getAsJsonArray("dynamicInput")) {
						String value = text(row, field.getAsString());
						if (value != null && !value.trim().isEmpty()) {
							addresses.add(value);
						}
					}
				}
			}
		}
		return addresses.toArray(new String[0]);
	}

	/**
	 * Replaces each $FIELD of the text by the row's value, longer field names first.
	 */
	private static String replace(String text, JsonObject row) {
		List<String> fields = new ArrayList<>(row.keySet());
		fields.sort((a, b) -> b.length() - a.length());
		for (String field : fields) {
			String value = text(row, field);
			text = text.replace("$" + field, value == null ? "" : value);
		}
		return text;
	}

	private static String rowText(JsonObject row) {
		StringBuilder text = new StringBuilder();
		for (String field : row.keySet()) {
			text.append(field).append(": ").append(text(row, field)).append('\n');
		}
		return text.toString();
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
