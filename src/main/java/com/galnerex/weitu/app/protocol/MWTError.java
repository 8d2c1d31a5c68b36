package com.galnerex.weitu.app.protocol;

/**
 * An error reply: the code and the message the server (or the client) gave for it.
 */
public class MWTError {

	public int code;
	public String message;

	public MWTError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The prompt, followed by the message when there is one, e.g. "刷新失败: 网络错误".
	 */
	public String getMessageWithPrompt(String prompt) {
		if (message == null || message.length() == 0) {
			return prompt;
		}
		return prompt + ": " + message;
	}
}
