/*
 * Shared string names for request parameters and their values, grouped into common keys and
 * per-request keys; the VALUE_PAGE_* strings are the page names a request can carry.
 */
package com.eltaza.roulette.common;

public class ParameterConst {

	//common
	public static final String KEY = "key";
	/**
	 * A value string, not a key name, kept among the common keys.
	 */
	public static final String VALUE_BLANK = "blank";
	public static final String KEY_ID = "id";
	public static final String KEY_DEVICE_INFO = "device_info";
	public static final String GMT_DIFF = "gmtdiff";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_PAYMENT_KEY = "payment_key";
	public static final String KEY_ROOM_ID = "room_id";
			
	//request parameters
	public static final String KEY_PAGE_ID = "page_id";
	public static final String KEY_BET = "bet";
	public static final String KEY_TABLE_ID = "table_id";
	public static final String KEY_SEAT_ID = "seat_id";
	
	public static final String VALUE_PAGE_ROOM              = "room";
	public static final String VALUE_PAGE_SEAT              = "seat";
	public static final String VALUE_PAGE_TABLE             = "table";
	public static final String VALUE_PAGE_STAND             = "stand";
	public static final String VALUE_PAGE_PLAYER            = "player_info";
	public static final String VALUE_PAGE_PAYMENT_INFO      = "payment_info";
	public static final String VALUE_PAGE_PAYMENT_CONFIRM   = "payment_confirm";
	public static final String VALUE_PAGE_PAYMENT_URL       = "payment_url";
	public static final String VALUE_PAGE_STATE             = "roulette_state";
	public static final String VALUE_PAGE_RESULT            = "roulette_result";
}
