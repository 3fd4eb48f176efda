/*
 * Reads the login server's XML reply after NubeeXmlParser's BasicParse has handled the common
 * part. parse walks the pull events from BasicParser's current position and copies the text of
 * known start tags into the inherited fields Id, email, deviceInfo and totalCount and into this
 * class's three bonus fields. It stops at the closing nubee tag or at the end of the document, and
 * any element that never appears leaves its field null, which callers read as "no bonus". Callers
 * call BasicParse first and parse only when getCODE returns 0.
 */
package com.eltaza.roulette.login;

import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.NubeeXmlParser;

import java.io.BufferedReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ログイン用XMLパーサークラス
 * 
 * ログイン用XMLパーサークラスです。
 * 
 */
public class LoginXmlParser extends NubeeXmlParser {

	/**
	 * Daily bonus amount as raw text; null when the reply has no bonus element.
	 */
	private String bonus;
	
	/**
	 * Total chip count as raw text; null when absent.
	 */
	private String totalChip;
	
	/**
	 * First-login bonus amount as raw text; null when absent.
	 */
	private String firstLoginBonus;


	/**
	 * コンストラクタ
	 * 
	 * 引数のデータを設定して、自クラスを生成します。
	 * 
	 * @param xmlinfo XML情報のリーダー
	 * 
	 * @throws XmlPullParserException XMLパースの例外
	 */
	public LoginXmlParser(BufferedReader xmlinfo) throws XmlPullParserException {
		super(xmlinfo);
	}

	/**
	 * パース処理
	 * 
	 * パース処理を行います。
	 * 
	 */
	public void parse() {
		try {
			String elementName;
			int eventType;
			boolean judgeFlg = false;

			// Parsing resumes from the event BasicParser is currently on rather than restarting
			// the document.
			eventType = BasicParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !judgeFlg) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					elementName = BasicParser.getName();
					// Tag names match regardless of case, so <ID> and <id> both fill Id; nextText
					// reads the element's text and moves to its end tag, and a repeated tag
					// overwrites the earlier value.
					if (elementName.equalsIgnoreCase("Id")) {
						Id = BasicParser.nextText();
					} else if (elementName.equalsIgnoreCase("email")) {
						email = BasicParser.nextText();
					} else if (elementName.equalsIgnoreCase("deviceInfo")) {
						deviceInfo = BasicParser.nextText();
					} else if (elementName.equalsIgnoreCase("totalCount")) {
						totalCount = BasicParser.nextText();
					} else if ("bonus".equalsIgnoreCase(elementName)){
						bonus = BasicParser.nextText();
					} else if ("totalChip".equalsIgnoreCase(elementName)){
						totalChip = BasicParser.nextText();
					} else if ("firstLoginBonus".equalsIgnoreCase(elementName)){
						firstLoginBonus = BasicParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					elementName = BasicParser.getName();
					// Elements that come after the closing nubee tag are never read.
					if (elementName.equalsIgnoreCase("nubee")) {
						judgeFlg = true;
					}
					break;
				}

				eventType = BasicParser.next();
			}

		} catch (Exception e) {
			Coins7Log.e("LoginXmlParser", e.getMessage(), e);
			// The exception is logged and rethrown unchecked; LoginActivity's catch block turns it
			// into the connection failure message.
			throw new RuntimeException(e);
		}
	}

	/**
	 * getBonus処理
	 * 
	 * ボーナスを取得します。
	 * 
	 * @return bonus
	 */
	public String getBonus() {
		return bonus;
	}

	/**
	 * getTotalChip処理
	 * 
	 * チップの合計を取得します。
	 * 
	 * @return totalChip
	 */
	public String getTotalChip() {
		return totalChip;
	}

	public String getFirstLoginBonus() {
		return firstLoginBonus;
	}
}
