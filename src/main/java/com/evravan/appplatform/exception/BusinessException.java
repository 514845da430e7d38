/*
 * Checked exception whose details sit in a MessageVO set after construction. getMessage returns
 * that VO's code, or null while no VO is set.
 */
package com.evravan.appplatform.exception;

import com.evravan.appplatform.vo.MessageVO;

/**
 * User-facing validation error carrying the message to show.
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = -8062466120945093405L;

	private MessageVO messageVO;

	public MessageVO getMessageVO() {
		return messageVO;
	}

	public void setMessageVO(MessageVO messageVO) {
		this.messageVO = messageVO;
	}

	@Override
	public String getMessage() {
		return messageVO == null ? null : messageVO.getCode();
	}
}
