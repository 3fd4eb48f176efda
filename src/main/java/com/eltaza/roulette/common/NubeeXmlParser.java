/*
 * Base for parsers of the server's XML replies. The constructors read the whole reply into a
 * string, and each pass gets its own pull parser over that string. BasicParse walks a new parser
 * to fill in the result code and error message. BasicParser is created once in init and left at
 * the document start for a subclass's parse, so calling BasicParse first does not move it. Callers
 * read getCODE and getERRORMESSAGE after BasicParse and call parse on success, as
 * TableSelectActivity does when the code is 0.
 */
package com.eltaza.roulette.common;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * NubeeXmlParserクラス
 * 
 * サーバー応答XML(&lt;nubee&gt;&lt;code&gt;..&lt;/code&gt;&lt;errorMessage&gt;..&lt;/errorMessage&gt;...)
 * の共通パーサーです。BasicParse()の後も、サブクラスのparse()は文書の先頭から読みます。
 * 
 */
public abstract class NubeeXmlParser {

	/** サブクラスが読むパーサー */
	protected XmlPullParser BasicParser;

	protected String Id;

	protected String email;

	protected String deviceInfo;

	protected String totalCount;

	private String xml;

	/**
	 * Stays -1 until BasicParse finds a code element, so a reply without one reads as -1.
	 */
	private int code = -1;

	private String errorMessage;

	public NubeeXmlParser(InputStream in) {
		try {
			init(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public NubeeXmlParser(BufferedReader br) throws XmlPullParserException {
		init(br);
	}

	private void init(Reader reader) throws XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = reader.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			// The IOException is rethrown as XmlPullParserException, so the BufferedReader
			// constructor declares only the parser exception.
			throw new XmlPullParserException(e.toString());
		}
		xml = sb.toString();
		BasicParser = newParser();
	}

	private XmlPullParser newParser() throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// Every parser reads through its own StringReader over the buffered text, which is why one
		// reply can be scanned more than once.
		parser.setInput(new StringReader(xml));
		return parser;
	}

	/**
	 * 結果コードとエラーメッセージを読みます。
	 */
	public void BasicParse() throws XmlPullParserException, IOException {
		XmlPullParser parser = newParser();
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("code".equalsIgnoreCase(parser.getName())) {
					// The trimmed text must be an integer, for example " 0 " gives 0; otherwise
					// NumberFormatException propagates. A later code element overwrites an earlier
					// one.
					code = Integer.parseInt(parser.nextText().trim());
				} else if ("errorMessage".equalsIgnoreCase(parser.getName())) {
					errorMessage = parser.nextText();
				}
			}
		}
	}

	public int getCODE() {
		return code;
	}

	public String getERRORMESSAGE() {
		return errorMessage;
	}

	public String getID() {
		return Id;
	}

	public abstract void parse();
}
