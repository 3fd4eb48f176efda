/*
 * Plain holder for one stored account, filled by RouletteDataAccess.getAccountData.
 */
package com.eltaza.roulette.common;

public class NubeeAccountData {
	public String androidId;
	public int memberId;
	public String password;
	public String email;
}
