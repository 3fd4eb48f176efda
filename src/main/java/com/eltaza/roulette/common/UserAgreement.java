/*
 * Records whether the user accepted an agreement, identified by a string id, in two
 * SharedPreferences files. An index file maps key "UA_ID_<id>" to the id, and a per-agreement file
 * "PREF_USER_AGREEMENT_<id>" holds the id, title, message and URL. An agreement counts as accepted
 * only when both entries are present and match. agree() writes the index then the details,
 * disagree() removes both, and getUserAgreement rebuilds an accepted agreement from the stored
 * details.
 */
package com.eltaza.roulette.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserAgreement {

	public static final String PREF_KEY_ID = "UA_ID";
	public static final String PREF_KEY_TITLE = "UA_TITLE";
	public static final String PREF_KEY_MESSAGE = "UA_MESSAGE";
	public static final String PREF_KEY_URL = "UA_URL";

	public static final String PREF_USER_AGREEMENT = "PREF_USER_AGREEMENT";
	public static final String PREF_USER_AGREEMENT_ID_LIST = "PREF_USER_AGREEMENT_ID_LIST";

	private Context context;

	private String title;

	private String message;

	private String licenseUrl;

	private String agreementId;

	private boolean agreed;

	private UserAgreement() {

	}

	public UserAgreement(String id, Context context, String title,
			String message, String licenseUrl) {
		this.context = context;
		this.title = title;
		this.agreementId = id;
		this.message = message;
		this.licenseUrl = licenseUrl;
		init();
	}

	protected SharedPreferences getSavedAgreementIds() {
		return context.getSharedPreferences(PREF_USER_AGREEMENT_ID_LIST, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the per-agreement file only when the index lists this id, compared ignoring case; a
	 * null id or missing index entry gives null. For id "tos" it looks up "UA_ID_tos" and opens
	 * "PREF_USER_AGREEMENT_tos".
	 */
	protected SharedPreferences getSavedAgreement(String id) {
		if (id == null) {
			return null;
		}
		SharedPreferences ids = getSavedAgreementIds();
		String sid = ids.getString("UA_ID_" + id, "");
		if (sid.equalsIgnoreCase(id) == true) {
			return context.getSharedPreferences(PREF_USER_AGREEMENT + "_" + id, Context.MODE_PRIVATE);
		} else {
			return null;
		}
	}

	protected void init() {
		isAgreed();
	}

	public boolean agree() {

		boolean idSaved = false;
		boolean saved = false;

		SharedPreferences prefIds = getSavedAgreementIds();
		idSaved = prefIds.edit().putString("UA_ID_" + agreementId, agreementId)
				.commit();

		// The index entry must be committed first, since getSavedAgreement returns null without
		// it; true is returned only if both commits succeed.
		if (idSaved == true) {
			SharedPreferences pref = getSavedAgreement(agreementId);
			saved = pref.edit().putString(PREF_KEY_ID, agreementId)
					.putString(PREF_KEY_TITLE, title)
					.putString(PREF_KEY_MESSAGE, message)
					.putString(PREF_KEY_URL, licenseUrl).commit();
		}

		return idSaved && saved;
	}

	public void disagree() {
		
		// Details are cleared before the index entry is removed, because getSavedAgreement can
		// only find the file while the index still lists the id.
		if(isAgreed() == true){
			SharedPreferences pref = getSavedAgreement(agreementId);
			pref.edit().clear().commit();
			SharedPreferences prefIds = getSavedAgreementIds();
			prefIds.edit().remove("UA_ID_" + agreementId).commit();
		}
	}

	public boolean isAgreed() {
		
		SharedPreferences pref = getSavedAgreement(agreementId);
		String id = null;
		
		if (pref != null) {
			id = pref.getString(PREF_KEY_ID, null);
		}
		
		// The stored id must equal agreementId exactly, while the index check is case-insensitive.
		if ((id != null) && (id.equals(agreementId) == true)) {
			agreed = true;
		}else{
			agreed = false;
		}
		
		return agreed;
	}

	public String getID() {
		return agreementId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public static UserAgreement getUserAgreement(Context context, String agreementId) {

		UserAgreement ua = new UserAgreement();

		ua.context = context;
		ua.agreementId = agreementId;
		ua.init();

		// A stored agreement that is not accepted yields null rather than an object with empty
		// fields.
		if (ua.isAgreed() == false) {
			ua = null;
		}else{
			SharedPreferences pref = ua.getSavedAgreement(agreementId);
			ua.message = pref.getString(PREF_KEY_MESSAGE, null);
			ua.licenseUrl = pref.getString(PREF_KEY_URL, null);
			ua.title = pref.getString(PREF_KEY_TITLE, null);
		}

		return ua;
	}
}
