/*
 * A data holder for one chat line, filled through its two setters.
 */
package com.miviren.voyager.utils;

/**
 * One chat message: its text and whether it came in (true) or went out.
 */
public class ChatMsgEntity {
	private boolean msgType;
	private String text;

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public void setText(String text) {
		this.text = text;
	}
}
