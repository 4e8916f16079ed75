/*
 * SAX callbacks gather the text of each name element into a buffer and copy it into the static
 * json field when that element closes, so after a parse json holds the last name element's text.
 * Because json is static, every handler instance and every parse share one value, and
 * startDocument clears it first.
 */
package com.android.flip;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a chat message's XML for the JSON its sender put as the property name
 * (&lt;properties&gt;&lt;property&gt;&lt;name&gt;{...}&lt;/name&gt;...), leaving it in json. json is null
 * after a parse of a message without one.
 */
public class MyXMLHandler extends DefaultHandler {
	public static String json;

	private StringBuilder text;

	@Override
	public void startDocument() {
		json = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (isName(localName, qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (isName(localName, qName) && text != null) {
			json = text.toString();
			text = null;
		}
	}

	private static boolean isName(String localName, String qName) {
		return "name".equals(localName) || "name".equals(qName);
	}
}
