/*
 * Sends a workflow e-mail step, either handing it to EmailNotificationNewProcess when it is marked
 * asynchronous or building and sending a MailVO directly. The direct path takes the sender address
 * and mail domain settings for the context's user and organisation, splits each recipient list
 * into plain addresses and "@" entries, and adds addresses read from workflow variables. It then
 * sends plain text, a stored HTML template, or a Velocity template. For the Velocity path the
 * template is first written to a file under the install path, and getReplaceMap,
 * replaceConstantKey and processMessageTemplate each read that file by the same name, so the write
 * must come first. Every exception is printed and swallowed, and notify returns false on every
 * path.
 */
package com.evravan.workflow.task;

import com.evravan.appplatform.colloborate.notify.NotificationSender;
import com.evravan.appplatform.exception.AppException;
import com.evravan.appplatform.vo.MailVO;
import com.evravan.base.constants.BaseConstants;
import com.evravan.core.business.EmailTemplate;
import com.evravan.core.vo.EmailTemplateVO;
import com.evravan.workflow.business.Workflow;
import com.evravan.workflow.contract.ContextContract;
import com.evravan.workflow.dao.WorkflowExecutionDAO;
import com.evravan.workflow.enumeration.MessageTypeEnum;
import com.evravan.workflow.vo.EmailVO;
import com.evravan.workflow.vo.VariableVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.net.util.Base64;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public final class EmailNotificationTask
{
	/**
	 * The object must be an EmailVO, and the context must hold USER_ID and ORG_ID as Integers; a
	 * missing one throws on unboxing and is caught below. The index selects this step's entries in
	 * the CURR_PROCESS and LOOP_INDEX context lists when a template needs a validate key.
	 */
	public boolean notify(ContextContract context, Object object, int index) throws AppException
	{
		EmailVO emailVO = (EmailVO) object;
		Map<String, String> mailDomainMap = null;
		WorkflowExecutionDAO workflowExecutionDAO = null;
		Map<String, String> replaceMap = null;
		EmailTemplateVO emailTemplateVO = null;

		String filePath = null;

		int userId = 0;
		int orgId = 0;

		MailVO mailVO = null;
		Map<String, VariableVO> variableMap = null;
		String[] mailArray = null;
		VariableVO variableVO = null;
		Object variableValue = null;

		List<String> finalToList = null;
		List<String> finalCcList = null;
		List<String> finalBccList = null;

		EmailNotificationNewProcess emailNotificationNewProcess = null;
		try
		{
			// Only "Y", in any case, selects the asynchronous path; any other value, including
			// null, takes the direct path below.
			if("Y".equalsIgnoreCase(emailVO.getIsAsync()))
			{
				emailNotificationNewProcess = new EmailNotificationNewProcess();
				emailNotificationNewProcess.notify(context, emailVO, index);
			}
			else
			{
				finalToList = new ArrayList<>();
				finalCcList = new ArrayList<>();
				finalBccList = new ArrayList<>();

				mailVO = new MailVO();

				userId = (Integer) context.getAttribute("USER_ID");
				orgId = (Integer) context.getAttribute("ORG_ID");

				workflowExecutionDAO = new WorkflowExecutionDAO();
				// The returned map supplies both the domain settings and, under USERNAME, the from
				// address.
				mailDomainMap = workflowExecutionDAO.getDomainDetails(userId, orgId);
				mailVO.setMailDomainMap(mailDomainMap);
				mailVO.setFromAddress(mailDomainMap.get("USERNAME"));

				List<String> toList = emailVO.getToList();
				List<String> ccList = emailVO.getCcList();
				List<String> bccList = emailVO.getBccList();

				// The cast needs each recipient list to be a LinkedList, otherwise it throws and
				// the catch ends the send. The clone is shallow: it holds the same strings but is
				// a separate list to filter.
				List<String> annToList = (List<String>) ((LinkedList)toList).clone();
				//remove only annotated user from original list
				getAnnotatedUsers(annToList);
				clearAnnotatedUsers(toList);

				List<String> annCcList = (List<String>) ((LinkedList)ccList).clone();
				getAnnotatedUsers(annCcList);
				clearAnnotatedUsers(ccList);

				List<String> annBccList = (List<String>) ((LinkedList)bccList).clone();
				getAnnotatedUsers(annBccList);
				clearAnnotatedUsers(bccList);

				// Only the plain addresses left after filtering go into the final lists; dynamic
				// addresses are appended after them.
				finalToList.addAll(toList);
				finalCcList.addAll(ccList);
				finalBccList.addAll(bccList);

				variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");

				// Dynamic addresses are added only when the flag is exactly "Y", case sensitive,
				// unlike the isAsync check. Each of to, cc and bcc reads its own named variable,
				// and a missing name or variable adds nothing.
				if("Y".equals(emailVO.getDynamicMailAddressRequired()))
				{
					//To
					if(emailVO.getToVariable() != null && variableMap.get(emailVO.getToVariable()) != null)
					{
						variableVO = variableMap.get(emailVO.getToVariable());
						variableValue = variableVO.getValue();

						if(variableValue != null && variableValue.toString().contains(","))
						{
							mailArray = variableValue.toString().split(",");

							finalToList.addAll(new ArrayList<>(Arrays.asList(mailArray)));
						}
						else if(variableValue != null){
							finalToList.add(variableValue.toString());
						}
					}


					//CC
					if(emailVO.getCcVariable() != null && variableMap.get(emailVO.getCcVariable()) != null)
					{
						variableVO = variableMap.get(emailVO.getCcVariable());
						variableValue = variableVO.getValue();

						if(variableValue != null && variableValue.toString().contains(","))
						{
							mailArray = variableValue.toString().split(",");

							finalCcList.addAll(new ArrayList<>(Arrays.asList(mailArray)));
						}
						else if(variableValue != null){
							finalCcList.add(variableValue.toString());
						}
					}

					//Bcc
					if(emailVO.getBccVariable() != null && variableMap.get(emailVO.getBccVariable()) != null)
					{
						variableVO = variableMap.get(emailVO.getBccVariable());
						variableValue = variableVO.getValue();
						if(variableValue != null && variableValue.toString().contains(","))
						{
							mailArray = variableValue.toString().split(",");

							finalBccList.addAll(new ArrayList<>(Arrays.asList(mailArray)));
						}
						else if(variableValue != null){
							finalBccList.add(variableValue.toString());
						}
					}
				}

				// An empty list leaves that address field unset on the MailVO instead of setting
				// an empty array.
				if(finalToList != null && finalToList.size() > 0)
				{
					mailVO.setToAddress(finalToList.toArray(new String [finalToList.size()]));
				}

				if(finalCcList != null && finalCcList.size() > 0)
				{
					mailVO.setCcAddress(finalCcList.toArray(new String [finalCcList.size()]));
				}

				if(finalBccList != null && finalBccList.size() > 0)
				{
					mailVO.setBccAddress(finalBccList.toArray(new String [finalBccList.size()]));
				}


				System.out.println(new StringBuilder(" From Address ").append(mailDomainMap.get("USERNAME")).toString());

				mailVO.setSubject(emailVO.getSubject());

				// A message type other than TEXT, HTML or TEMPLATE sends nothing; a null type
				// throws and is caught below.
				if(emailVO.getMessageType().equals(MessageTypeEnum.TEXT.toString()))
				{
					mailVO.setMessage(emailVO.getMessageText());
					NotificationSender.sendMail(mailVO, userId, orgId);
				}
				else if(emailVO.getMessageType().equals(MessageTypeEnum.HTML.toString()))
				{
					emailTemplateVO = (EmailTemplateVO) new EmailTemplate().fetch(emailVO.getMessageTemplateId(), orgId, userId);

					// The plain message field holds a fixed marker while the body goes in the HTML
					// message.
					mailVO.setMessage("HTML MESSAGE");
					// The stored template bytes are decoded with the platform default charset and
					// sent without any variable substitution.
					mailVO.setHtmlMessage(new String(emailTemplateVO.getEmailTemplateObject()));
					NotificationSender.sendHTMLMail(mailVO, userId, orgId);
				}


				else if(emailVO.getMessageType().equals(MessageTypeEnum.TEMPLATE.toString()))
				{
					// This is the same directory that processMessageTemplate gives Velocity as its
					// loader path.
					filePath = new StringBuilder(String.valueOf(BaseConstants.NODE_INSTALL_PATH)).append("/core/email/template").toString();

					File file = new File(filePath);

					if (!file.exists())
					{
						file.mkdirs();
					}

					emailTemplateVO = (EmailTemplateVO) new EmailTemplate().fetch(emailVO.getMessageTemplateId(), orgId, userId);

					// With no stored template, nothing is written and no mail is sent.
					if(emailTemplateVO != null)
					{
						// The file name is the template name plus "_" and orgId, such as
						// "welcome_12.html", so each organisation has its own copy. It is
						// rewritten on every send, so the readers below see the current stored
						// version.
						FileUtils.writeByteArrayToFile(new File(new StringBuilder(filePath).append("/").append(emailVO.getMessageTemplate()).append("_").append(orgId).append(".html").toString()), emailTemplateVO.getEmailTemplateObject());

						mailVO.setMessage("TEMPLATE MESSAGE");

						replaceMap = getReplaceMap(context, emailVO, index);
						// Constants are added after the variable values, so a template key such as
						// USER_ID takes the platform value even when a variable "@USER_ID" exists.
						replaceMap = replaceConstantKey(context, emailVO, replaceMap, index);

						// The name passed here omits ".html", which processMessageTemplate
						// appends.
						mailVO.setHtmlMessage(processMessageTemplate(context, new StringBuilder(String.valueOf(emailVO.getMessageTemplate())).append("_").append(orgId).toString(), replaceMap));
						NotificationSender.sendHTMLMail(mailVO, userId, orgId);
						System.out.println("Sending Mail from Task");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Keeps only entries that start with "@" and removes the rest from the given list in place.
	 */
	private void getAnnotatedUsers(List<String> addressList)
	{
		Predicate p = new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				String idStr = (String)object;
				if(idStr.startsWith("@")) return true;
				return false;
			}
		};
		CollectionUtils.filter(addressList,p);
	}

	/**
	 * The inverse of getAnnotatedUsers: removes, in place, every entry that starts with "@".
	 */
	private void clearAnnotatedUsers(List<String> addressList)
	{
		Predicate p = new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				String idStr = (String)object;
				if(idStr.startsWith("@")) return false;
				return true;
			}
		};
		CollectionUtils.filter(addressList,p);
	}



	/**
	 * Builds a new Velocity engine on each call, with a file loader rooted at the template
	 * directory and caching off, so the file just written is read instead of an older copy. Each
	 * replaceMap entry becomes a context value under its key, and the named template is merged
	 * into a string.
	 */
	private String processMessageTemplate(ContextContract context, String templateFileName, Map<String, String> replaceMap)
	{
		Properties prop = new Properties();
		prop.put("resource.loader", "file");
		prop.put("file.resource.loader.description", "Velocity File Resource Loader");
		prop.put("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
		prop.put("file.resource.loader.path", new StringBuilder(String.valueOf(BaseConstants.NODE_INSTALL_PATH)).append("/core/email/template").toString());
		prop.put("file.resource.loader.cache", "false");
		prop.put("file.resource.loader.modificationCheckInterval", "5");

		VelocityContext vc = new VelocityContext();

		if (replaceMap != null && replaceMap.size() > 0) {

			for (Map.Entry<String, String> replace : replaceMap.entrySet()) {
				vc.put(replace.getKey(), replace.getValue());
			}
		}

		VelocityEngine ve = new VelocityEngine(prop);
		ve.init();
		// The name resolves relative to the loader path, so "welcome_12" loads
		// core/email/template/welcome_12.html.
		Template template = ve.getTemplate(new StringBuilder(templateFileName).append(".html").toString());

		StringWriter writer = new StringWriter();
		template.merge(vc, writer);

		return writer.toString();
	}

	/**
	 * Reads the written template line by line, collects every $key, and maps each key to the value
	 * of the workflow variable named "@" plus that key. Keys with no such variable are left out of
	 * the map. A failure is printed and the map built so far is returned.
	 */
	private Map<String, String> getReplaceMap(ContextContract context, EmailVO emailVO, int index)
	{
		String filePath = null;
		String strLine = null;
		BufferedReader bufferedReader = null;
		boolean start = false;
		String key = "";
		List<String> keyList = new ArrayList<>();
		Map<String, VariableVO> variableMap = null;
		Map<String, String> replaceMap = new HashMap<>();

		int orgId = (Integer) context.getAttribute("ORG_ID");

		try
		{


			filePath = new StringBuilder(String.valueOf(BaseConstants.NODE_INSTALL_PATH)).append("/core/email/template/").append(emailVO.getMessageTemplate()).append("_").append(orgId).append(".html").toString();

			bufferedReader = new BufferedReader(new FileReader(filePath));

			while ((strLine = bufferedReader.readLine()) != null) {

				// A key is the run of letters, digits, "_" and "-" after "$", as Velocity reads a
				// name, and ends at any other character or at the end of the line. "Hi $name<br>"
				// and "$name, " both give "name".
				if (strLine.trim().contains("$")) {
					for (int i = 0; i < strLine.length(); i++) {

						char val = strLine.charAt(i);

						if (start && (Character.isLetterOrDigit(val) || val == '_' || val == '-')) {
							key = new StringBuilder(key).append(Character.toString(val)).toString();
						}

						if (Character.toString(val).equalsIgnoreCase("$")) {
							start = true;
						}

						// Because "$" is excluded from this end test, a second "$" inside a key is
						// skipped rather than starting a new key: "$a$b" gives the single key
						// "ab". A "$" followed by a non-name character, as in "$ ", adds an empty
						// key.
						if ((start && !(Character.isLetterOrDigit(val) || val == '_' || val == '-' || val == '$')) || (start && strLine.length() == (i + 1))) {
							keyList.add(key);
							start = false;
							key = "";
						}
					}
				}
			}

			variableMap = (Map<String, VariableVO>) context.getAttribute("VARIABLES");


			if (keyList != null && keyList.size() > 0) {
				for (String keyValue : keyList) {
					keyValue = keyValue.trim();

					// A template key "name" is filled from variable "@name" through toString; a
					// variable whose value is null throws, and the catch ends the lookups.
					if (variableMap.containsKey(new StringBuilder("@").append(keyValue).toString())) {
						VariableVO variableVO = variableMap.get(new StringBuilder("@").append(keyValue).toString());

						replaceMap.put(keyValue, variableVO.getValue().toString());
					}
				}
			}


		}

		catch(Exception exception)
		{
			exception.printStackTrace();

		}
		finally
		{
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return replaceMap;
	}


	/**
	 * Adds platform values for fixed names, each only when the template text contains "$" plus
	 * that name. The check is a substring match, so "$USER_IDX" also triggers USER_ID. The map
	 * passed in is changed and returned, and a failure midway keeps the entries already added.
	 */
	private Map<String, String> replaceConstantKey(ContextContract context, EmailVO emailVO, Map<String, String> replaceMap, int index)
	{
		String filePath = null;
		File file = null;
		String content = null;
		int executionId = 0;
		int orgId = (Integer) context.getAttribute("ORG_ID");
		int userId = (Integer) context.getAttribute("USER_ID");

		try
		{
			filePath = new StringBuilder(String.valueOf(BaseConstants.NODE_INSTALL_PATH)).append("/core/email/template/").append(emailVO.getMessageTemplate()).append("_").append(orgId).append(".html").toString();
			file = new File(filePath);

			content = FileUtils.readFileToString(file);

			if(content.contains("$EXEC_ID"))
			{
				// A template that uses $EXEC_ID needs EXEC_ID in the context; without it, unboxing
				// throws and skips the remaining constants.
				executionId = (Integer) context.getAttribute("EXEC_ID");
				replaceMap.put("EXEC_ID", Integer.toString(executionId));
			}

			if(content.contains("$PUBLISHER_REST_ENDPOINT_URL"))
			{
				String restEndpointUrl = new Workflow().getEndpointUrl("REST");
				replaceMap.put("PUBLISHER_REST_ENDPOINT_URL", restEndpointUrl);
			}

			if(content.contains("$WORKFLOW_ID"))
			{
				replaceMap.put("WORKFLOW_ID", context.getAttribute("WORKFLOW_ID").toString());
			}


			if(content.contains("$USER_CONFIRMATION_VALIDATE_KEY"))
			{
				List<String> currProcessList = (List<String>) context.getAttribute("CURR_PROCESS");
				List<String> loopIndexList = (List<String>) context.getAttribute("LOOP_INDEX");

				// Both lists are read at this step's index, and the key joins the two entries with
				// a comma: sequence "5" and loop index "0" give "5,0".
				String objectSequence = currProcessList.get(index);
				String loopIndex = loopIndexList.get(index);

				replaceMap.put("USER_CONFIRMATION_VALIDATE_KEY", new StringBuilder(String.valueOf(objectSequence)).append(",").append(loopIndex).toString());
			}

			if(content.contains("$USER_ID"))
			{
				replaceMap.put("USER_ID", String.valueOf(userId));
			}

			if(content.contains("$ORG_ID"))
			{
				replaceMap.put("ORG_ID", String.valueOf(orgId));	
			}

			if(content.contains("$EMAIL_USER_NAME"))
			{
				String userName = context.getAttribute("EMAIL_USER_NAME").toString();
				replaceMap.put("EMAIL_USER_NAME", userName);
			}

			if(content.contains("$APPROVAL_VALIDATE_KEY"))
			{
				// This key is built the same way as the user confirmation key, from the same two
				// list entries.
				List<String> currProcessList = (List<String>) context.getAttribute("CURR_PROCESS");
				List<String> loopIndexList = (List<String>) context.getAttribute("LOOP_INDEX");

				String objectSequence = currProcessList.get(index);
				String loopIndex = loopIndexList.get(index);

				replaceMap.put("APPROVAL_VALIDATE_KEY", new StringBuilder(String.valueOf(objectSequence)).append(",").append(loopIndex).toString());
			}

			if(content.contains("$STATUS_APPROVED"))
			{
				replaceMap.put("STATUS_APPROVED", encode("APPROVED"));
			}

			if(content.contains("$STATUS_REJECTED"))
			{
				replaceMap.put("STATUS_REJECTED", encode("REJECTED"));
			}

			if(content.contains("$STATUS_N"))
			{
				replaceMap.put("STATUS_N", encode("N"));
			}

			if(content.contains("$STATUS_Y"))
			{
				replaceMap.put("STATUS_Y", encode("Y"));
			}

			if(content.contains("$INDEX"))
			{
				replaceMap.put("INDEX", context.getAttribute("INDEX").toString());
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		return replaceMap;
	}

	/**
	 * Encodes the default-charset bytes as URL-safe Base64 without padding, so "Y" gives "WQ"; on
	 * failure it returns null.
	 */
	private String encode(String encode)
	{
		String encoded = null;
		try
		{
			encoded = Base64.encodeBase64URLSafeString(encode.getBytes());
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		return encoded;
	}
}
