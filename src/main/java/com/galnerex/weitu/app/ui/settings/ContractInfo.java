/*
 * Holds one phone contact, and setName also derives the index letter the invite list groups and
 * sorts by. A null, empty or digit-led name gets '#'. Otherwise the header is the upper-cased
 * first letter of the first character's pinyin token, or '#' if that letter is not a to z.
 */
package com.galnerex.weitu.app.ui.settings;

import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;

public class ContractInfo {
	private String name;
	private String phoneNumber;
	private String header;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setContractHeader(name);
		this.name = name;
	}

	private void setContractHeader(String name) {
		if (name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
			this.setHeader("#");
		} else {
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
					name.substring(0, 1));
			String Header = tokens.isEmpty() ? "#" : tokens.get(0).target.substring(0, 1).toUpperCase();
			this.setHeader(Header);
			// Lowercasing and then checking 97 to 122, the ASCII range of a to z, sends any
			// non-letter result to '#'.
			int value = ((int) getHeader().toLowerCase().charAt(0)); // 获得首字母的字符码
			if (value >= 97 && value <= 122) { // 判断获得的ASCII码的范围
				// 如果该ASCII码在a~z之间，则证明取到的是字母
			} else {
				this.setHeader("#");
			}
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}
}
