/*
 * Pulls a user's fields and a list of countries out of an XML response, using the pull parser the
 * superclass holds in BasicParser. parse walks the events once. Start tags named Id, email,
 * deviceInfo and totalCount fill fields inherited rather than declared here. Each entry element
 * opens a LabelValueBean: countryCode text becomes its label and countryName text its value, and
 * the bean is appended when entry closes. The walk stops at the end of the document or at a
 * closing nubee tag, and getCountryList returns null until parse has run.
 */
package com.eltaza.roulette.login;

import com.eltaza.roulette.common.Coins7Log;
import com.eltaza.roulette.common.LabelValueBean;
import com.eltaza.roulette.common.NubeeXmlParser;

import java.io.BufferedReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewAffiliateRegistXmlParser extends NubeeXmlParser {

  private final String TAG_ENTRY = "entry";

  private final String TAG_COUNTRY_CD = "countryCode";

  private final String TAG_COUNTRY_NAME = "countryName";

  /** 国リスト. */
  private ArrayList<LabelValueBean> countryList;

  public NewAffiliateRegistXmlParser(BufferedReader br) throws XmlPullParserException {
    super(br);
  }

  public void parse() {
    try {
      boolean judgeFlg = false;
      int eventType = BasicParser.getEventType();
      String name = null;

      // The list is rebuilt on every call, so a second parse drops the entries of the first.
      countryList = new ArrayList<>();
      LabelValueBean lvb = null;

      while (eventType != XmlPullParser.END_DOCUMENT && !judgeFlg) {

        switch (eventType) {
          case XmlPullParser.START_TAG:
            name = BasicParser.getName();

            // nextText leaves the parser on this element's end tag, and name still holds the start
            // tag's name, so the entry checks below compare against it.
            if (name.equalsIgnoreCase("Id")) {
              Id = BasicParser.nextText();
            } else if (name.equalsIgnoreCase("email")) {
              email = BasicParser.nextText();
            } else if (name.equalsIgnoreCase("deviceInfo")) {
              deviceInfo = BasicParser.nextText();
            } else if (name.equalsIgnoreCase("totalCount")) {
              totalCount = BasicParser.nextText();
            }

            if (name.equalsIgnoreCase(TAG_ENTRY)) {
              lvb = new LabelValueBean();
            } else if (lvb != null) {
              if (name.equalsIgnoreCase(TAG_COUNTRY_CD)) {
                lvb.setLabel(BasicParser.nextText());
              } else if (name.equalsIgnoreCase(TAG_COUNTRY_NAME)) {
                lvb.setValue(BasicParser.nextText());
              }
            }

            break;
          case XmlPullParser.END_TAG:
            name = BasicParser.getName();
            if (name.equalsIgnoreCase(TAG_ENTRY) && lvb != null) {
              countryList.add(lvb);
            } else if (name.equalsIgnoreCase("nubee")) {
              judgeFlg = true;
            }
            break;
        }
        eventType = BasicParser.next();
      }
    } catch (Exception e) {
      // Any failure is logged and rethrown unchecked, and countryList keeps the entries parsed up
      // to that point.
      Coins7Log.e("LoginXmlParser", e.getMessage(), e);
      throw new RuntimeException(e);
    }
  }

  public ArrayList<LabelValueBean> getCountryList() {
    return countryList;
  }
}
