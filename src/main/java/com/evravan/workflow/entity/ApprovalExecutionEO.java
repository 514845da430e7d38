/*
 * Maps one row of WF_APPROVAL_EXECUTIONS, one record per approval request raised during a workflow
 * execution. It holds the recipient, level, message and response data. The key is generated from
 * the APPROVAL_EXECUTION_ID_SEQ sequence, and the link back to the activity is the String
 * activityExecutionId, which matches the key type of ActivityExecutionEO. Common columns come from
 * AppEO.
 */
package com.evravan.workflow.entity;

import com.evravan.appplatform.entity.AppEO;
import com.evravan.base.type.AppTimestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

	@Entity
	@Table(name = "WF_APPROVAL_EXECUTIONS")
	public class ApprovalExecutionEO extends AppEO{

		/**
		 * The id comes from the "generator" definition backed by APPROVAL_EXECUTION_ID_SEQ and is
		 * assigned on persist, so a value set before saving is not the one kept.
		 */
		@Id
		@Column(name = "APPROVAL_EXECUTION_ID")
		@SequenceGenerator(name = "generator", sequenceName = "APPROVAL_EXECUTION_ID_SEQ")
		@GeneratedValue(strategy = GenerationType.AUTO, generator = "generator")
		private int approvalExecutionId;

		@Column(name = "EXECUTION_ID ")
		private int executionId;

		@Column(name = "USERNAME")
		private String userName;

		/**
		 * approvalLevel and messageTemplateId are primitive ints, so they read as 0 when never
		 * set.
		 */
		@Column(name = "APPROVAL_LEVEL")
		private int approvalLevel;

		
		@Column(name = "MESSAGE_TEMPLATE_ID")
		private int messageTemplateId;

		@Column(name = "VALIDATE_KEY")
		private String validateKey;

		@Column(name = "EMAIL_ID")
		private String emailId;
		
		@Column(name = "TYPE")
		private String type;

		@Column(name = "STATUS")
		private String status;

		@Column(name = "COMMENTS")
		private String comment;

		/**
		 * This goes through the custom AppTimestampType; it stays null until a response time is
		 * set.
		 */
		@Type(type="com.evravan.base.type.AppTimestampType")
		@Column(name = "RESPOND_TIME")
		private AppTimestamp respondTime;
		
		/**
		 * This is a plain String column, not an association, so the activity row is not loaded
		 * with this entity. It must carry the same value as ActivityExecutionEO's key to match it.
		 */
		@Column(name = "ACTIVITY_EXECUTION_ID")
		private String activityExecutionId;
		
		/**
		 * The message text is kept alongside messageTemplateId, so this row holds its own copy of
		 * the text rather than only the template reference.
		 */
		@Column(name = "MESSAGE_TEXT")
		private String messageText;
		
		public int getApprovalExecutionId() {
			return approvalExecutionId;
		}

		public void setApprovalExecutionId(int approvalExecutionId) {
			this.approvalExecutionId = approvalExecutionId;
		}

		public int getExecutionId() {
			return executionId;
		}

		public void setExecutionId(int executionId) {
			this.executionId = executionId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getApprovalLevel() {
			return approvalLevel;
		}

		public void setApprovalLevel(int approvalLevel) {
			this.approvalLevel = approvalLevel;
		}

		public int getMessageTemplateId() {
			return messageTemplateId;
		}

		public void setMessageTemplateId(int messageTemplateId) {
			this.messageTemplateId = messageTemplateId;
		}

		public String getValidateKey() {
			return validateKey;
		}

		public void setValidateKey(String validateKey) {
			this.validateKey = validateKey;
		}

		public String getEmailId() {
			return emailId;
		}

		public void setEmailId(String emailId) {
			this.emailId = emailId;
		}

		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public AppTimestamp getRespondTime() {
			return respondTime;
		}

		public void setRespondTime(AppTimestamp respondTime) {
			this.respondTime = respondTime;
		}

		public String getActivityExecutionId() {
			return activityExecutionId;
		}

		public void setActivityExecutionId(String activityExecutionId) {
			this.activityExecutionId = activityExecutionId;
		}

		public String getMessageText() {
			return messageText;
		}

		public void setMessageText(String messageText) {
			this.messageText = messageText;
		}
}
