/*
 * Reads a guest-registration XML response and keeps the text of its Id element. The constructors
 * hand the stream or reader to the base parser, parse walks its events to the end of the document,
 * and getId returns the result, so parse must be called first.
 */
package com.eltaza.roulette.login;

import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.NubeeXmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GuestRegistXmlParser extends NubeeXmlParser {
    private static final String TAG_ID = "Id";

    private String id;
    
    @Override
    public void parse() {
        try {
            int eventType = BasicParser.getEventType();
            do {
                eventType = BasicParser.next();
                // 終了判定
                if(eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                //タグ判定
                String tag = BasicParser.getName();
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    // The match ignores case, so id and ID tags also count; if several appear the
                    // last one wins, and with none the id stays null.
                    if (TAG_ID.equalsIgnoreCase(tag)) {
                        //エンティティ解析
                        this.id = BasicParser.nextText();
                    }
                    break;
                default:
                    break;
                }
                
            } while (true);
        } catch (XmlPullParserException xppe) {
            // Parse and read errors are logged and rethrown unchecked, so callers see a
            // RuntimeException wrapping the cause.
            Coins7Log.e("AndroidNews::PullFeedParser", xppe.getMessage(), xppe);
            throw new RuntimeException(xppe);
        } catch (IOException ioe) {
            Coins7Log.e("AndroidNews::PullFeedParser", ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }
    
    public String getId() {
        return this.id;
    }

    public GuestRegistXmlParser(InputStream response) {
        super(response);
    }

    public GuestRegistXmlParser(BufferedReader br)
            throws XmlPullParserException {
        super(br);
    }
}
