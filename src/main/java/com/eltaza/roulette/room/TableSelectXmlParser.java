/*
 * Reads table entries from a server reply after BasicParse. parse walks the inherited BasicParser,
 * which still sits at the document start. It starts a new TableSelectData at each entry start tag,
 * fills its fields from the child tags, and appends it at the entry end tag. Any parse or number
 * error is logged and rethrown as a RuntimeException.
 */
package com.eltaza.roulette.room;

import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.NubeeXmlParser;

import java.io.BufferedReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * テーブル一覧用XMLパーサークラス
 * 
 * entryごとに name、rule、hostName、port、sitDownPlayerCount を読み、TableSelectDataにします。
 * 
 */
class TableSelectXmlParser extends NubeeXmlParser {

	/** テーブルリスト */
	private ArrayList<TableSelectData> tableList;

	public TableSelectXmlParser(BufferedReader br) throws XmlPullParserException {
		super(br);
	}

	public void parse() {
		try {
			tableList = new ArrayList<TableSelectData>();
			// Null outside an entry, so tags outside entries, such as code or errorMessage, are
			// skipped.
			TableSelectData data = null;
			for (int eventType = BasicParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = BasicParser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = BasicParser.getName();
					if ("entry".equalsIgnoreCase(name)) {
						data = new TableSelectData();
					} else if (data == null) {
						continue;
					} else if ("name".equalsIgnoreCase(name)) {
						data.name = BasicParser.nextText();
					} else if ("rule".equalsIgnoreCase(name)) {
						// Numeric fields must hold integer text once trimmed, for example " 2 "
						// gives 2; any other text throws and ends the whole parse.
						data.rule = Integer.parseInt(BasicParser.nextText().trim());
					} else if ("hostName".equalsIgnoreCase(name)) {
						data.hostName = BasicParser.nextText();
					} else if ("port".equalsIgnoreCase(name)) {
						data.port = Integer.parseInt(BasicParser.nextText().trim());
					} else if ("sitDownPlayerCount".equalsIgnoreCase(name)) {
						data.sitDownPlayerCount = Integer.parseInt(BasicParser.nextText().trim());
					}
				} else if (eventType == XmlPullParser.END_TAG && "entry".equalsIgnoreCase(BasicParser.getName())) {
					// Matched without regard to case, like the start tags; end tags with other
					// names do not close the entry.
					tableList.add(data);
					data = null;
				}
			}
		} catch (Exception e) {
			Coins7Log.e("TableSelectXmlParser", e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * parse()前はnull
	 */
	public ArrayList<TableSelectData> getTableList() {
		return tableList;
	}
}
