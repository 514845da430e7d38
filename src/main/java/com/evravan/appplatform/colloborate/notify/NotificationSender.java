/*
 * Builds and sends one MIME message per call through JavaMail. Both public methods pass a body and
 * its content type to send. From the account map, send derives the protocol, security mode,
 * authentication flag and port, and builds a new Session from them. It then addresses the message,
 * rejects it if no recipient is left, and opens a Transport for this one send only. Nothing is
 * kept between calls.
 */
package com.evravan.appplatform.colloborate.notify;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.evravan.appplatform.vo.MailVO;

/**
 * Sends the mail described by a MailVO over SMTP with the account in its mail domain map (a COR_EMAIL_CONNECTIONS row).
 */
public class NotificationSender {

	/**
	 * Sixty seconds, used both as the connect timeout and as the read timeout.
	 */
	private static final String TIMEOUT_MILLIS = "60000";

	/**
	 * Holds only static methods, so instances are blocked.
	 */
	private NotificationSender() {
	}

	/**
	 * Sends the mail with its message as plain text.
	 */
	public static void sendMail(MailVO mail, int userId, int orgId) throws MessagingException {
		send(mail, mail.getMessage(), "text/plain; charset=UTF-8", userId, orgId);
	}

	/**
	 * Sends the mail with its HTML message as body.
	 */
	public static void sendHTMLMail(MailVO mail, int userId, int orgId) throws MessagingException {
		send(mail, mail.getHtmlMessage(), "text/html; charset=UTF-8", userId, orgId);
	}

	private static void send(MailVO mail, String body, String contentType, int userId, int orgId)
			throws MessagingException {
		Map<String, String> account = mail.getMailDomainMap();
		// A missing map or a blank HOST stops the send before anything is built. userId and orgId
		// are used only in this error text.
		if (account == null || isBlank(account.get("HOST"))) {
			throw new MessagingException("No SMTP account for user " + userId + " of organisation " + orgId);
		}
		// Trimmed and upper-cased, so " ssl " and "SSL" choose the same mode. A null value gives
		// plain SMTP.
		String security = account.get("COMMUNICATION_PROTOCOL") == null ? ""
				: account.get("COMMUNICATION_PROTOCOL").trim().toUpperCase();
		// Only SSL switches to the implicit-TLS "smtps" transport. TLS stays on "smtp" and is
		// handled by the STARTTLS properties further down.
		String protocol = "SSL".equals(security) ? "smtps" : "smtp";
		String authentication = account.get("AUTHENTICATION") == null ? ""
				: account.get("AUTHENTICATION").trim().toUpperCase();
		// Case-insensitive after trimming. "y", "Yes", "TRUE" or "1" turn login on, and any other
		// value, including null, sends without credentials.
		boolean auth = "Y".equals(authentication) || "YES".equals(authentication) || "TRUE".equals(authentication)
				|| "1".equals(authentication);
		String host = account.get("HOST").trim();
		// A blank PORT defaults to 465 for smtps and to 25 otherwise. Parsing through BigDecimal
		// accepts "587.0" as 587, while a non-numeric value throws NumberFormatException.
		int port = isBlank(account.get("PORT")) ? ("smtps".equals(protocol) ? 465 : 25)
				: new BigDecimal(account.get("PORT").trim()).intValue();

		Properties properties = new Properties();
		properties.put("mail.transport.protocol", protocol);
		properties.put("mail." + protocol + ".host", host);
		properties.put("mail." + protocol + ".port", String.valueOf(port));
		properties.put("mail." + protocol + ".auth", String.valueOf(auth));
		properties.put("mail." + protocol + ".connectiontimeout", TIMEOUT_MILLIS);
		properties.put("mail." + protocol + ".timeout", TIMEOUT_MILLIS);
		// The property keys use the "smtp" prefix. That prefix matches here, because TLS never
		// selects smtps. Requiring STARTTLS makes the send fail rather than fall back to plain
		// text.
		if ("TLS".equals(security)) {
			properties.put("mail.smtp.starttls.enable", "true");
			properties.put("mail.smtp.starttls.required", "true");
		}
		Session session = Session.getInstance(properties);

		MimeMessage message = new MimeMessage(session);
		// A blank sender falls back to the account's USERNAME.
		String from = isBlank(mail.getFromAddress()) ? account.get("USERNAME") : mail.getFromAddress();
		message.setFrom(new InternetAddress(from.trim()));
		message.setRecipients(Message.RecipientType.TO, addresses(mail.getToAddress()));
		message.setRecipients(Message.RecipientType.CC, addresses(mail.getCcAddress()));
		message.setRecipients(Message.RecipientType.BCC, addresses(mail.getBccAddress()));
		// Combines the TO, CC and BCC lists. addresses returns null for an empty list, and
		// setRecipients then leaves that header out, so empty lists add nothing here.
		Address[] recipients = message.getAllRecipients();
		// Throws before any connection is opened when all three lists come out empty.
		if (recipients == null || recipients.length == 0) {
			throw new MessagingException("The mail has no recipient");
		}
		message.setSubject(mail.getSubject() == null ? "" : mail.getSubject(), "UTF-8");
		message.setContent(body == null ? "" : body, contentType);
		message.setSentDate(new Date());
		message.saveChanges();

		// try-with-resources closes the connection even when connecting or sending throws.
		try (Transport transport = session.getTransport(protocol)) {
			if (auth) {
				transport.connect(host, port, account.get("USERNAME"), account.get("PASSWORD"));
			} else {
				transport.connect(host, port, null, null);
			}
			// The recipients gathered above, BCC included, are given to the transport explicitly
			// as the envelope.
			transport.sendMessage(message, recipients);
		}
	}

	/**
	 * The addresses of the array; null and blank entries are skipped, an entry may hold several separated by commas.
	 */
	private static Address[] addresses(String[] values) throws MessagingException {
		List<Address> list = new ArrayList<>();
		if (values != null) {
			for (String value : values) {
				if (!isBlank(value)) {
					for (InternetAddress address : InternetAddress.parse(value.trim())) {
						list.add(address);
					}
				}
			}
		}
		// Null instead of an empty array, so setRecipients drops the header for that type.
		return list.isEmpty() ? null : list.toArray(new Address[0]);
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
