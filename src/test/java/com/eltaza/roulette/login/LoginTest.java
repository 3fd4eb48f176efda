/*
 * Robolectric tests for login, member registration, input checks, account storage, XML parsing and
 * worker-result dialogs. Each test gets a fresh TestServer set as the JVM's HTTP proxy. It answers
 * each request by its page_id, and server.forms lists the posted forms in the order sent. Setup
 * grants phone-state permission and sets a telephony device id, because registration and stored
 * accounts read that id. The app's network work runs on worker threads, so the tests use waitFor,
 * which idles the main looper until a condition holds or ten seconds pass.
 */
package com.eltaza.roulette.login;

import static com.eltaza.roulette.TestServer.waitFor;
import static com.eltaza.roulette.TestServer.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TestServer;
import com.eltaza.roulette.TitleActivity;
import com.eltaza.roulette.common.CommonCheck;
import com.eltaza.roulette.common.CommonConfig;
import com.eltaza.roulette.common.ImageTapDialog;
import com.eltaza.roulette.common.OnWorkerThreadResultListener;
import com.eltaza.roulette.common.RouletteDataAccess;
import com.eltaza.roulette.common.WorkerThreadResult;
import com.eltaza.roulette.game.GameActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Two countries, JP then FR, so spinner index 1 is France with code FR.
	 */
	private static final String COUNTRIES = xml("<entry><countryCode>JP</countryCode><countryName>Japan</countryName></entry>"
			+ "<entry><countryCode>FR</countryCode><countryName>France</countryName></entry>");

	private Application app;
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// This id comes back as the device_info form field and from getAndroidId.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// Closing the server in tearDown also clears the proxy properties before the next test.
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	private RouletteDataAccess account() {
		// Opens the account database and calls isLogin before returning; callers read the getters
		// afterwards and must close it.
		RouletteDataAccess nda = new RouletteDataAccess(app).open();
		nda.isLogin();
		return nda;
	}

	/**
	 * Reads the stored chip total through the counter on a newly built game screen.
	 */
	private int chips() {
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		return Integer.parseInt(((TextView) game.findViewById(R.id.chips)).getText().toString());
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private AlertDialog alert() throws InterruptedException {
		// Waits until any alert dialog exists and returns the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loginStoresTheAccountAndAddsBothBonusesThenReturnsToTitle() throws Exception {
		// The login reply carries member id 7, a daily bonus of 500 and a first-login bonus of
		// 1000.
		server.pages.put("login", xml("<Id>7</Id><email>me@example.jp</email><totalChip>1500</totalChip>"
				+ "<bonus>500</bonus><firstLoginBonus>1000</firstLoginBonus>"));
		int before = chips();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.InputUserId, "me@example.jp");
		type(login, R.id.InputPassword, "secret1");
		login.findViewById(R.id.LoginButton).performClick();

		// A bonus dialog appears only after the login reply has been handled, so this wait covers
		// the round trip.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageTapDialog);
		// Form 0 is the login post, which sends the typed ID as nubee_id and the password as
		// entered.
		assertEquals("secret1", server.forms.get(0).get("password"));
		assertEquals("me@example.jp", server.forms.get(0).get("nubee_id"));
		// The first dialog is the first-login bonus: tapping its image closes it, opens the daily
		// one and adds 1000 chips; the daily tap adds 500 more, 1500 in all.
		Dialog first = ShadowDialog.getLatestDialog();
		first.findViewById(R.id.content_image).performClick();
		Dialog daily = ShadowDialog.getLatestDialog();
		assertNotEquals(first, daily);
		assertFalse(first.isShowing());
		assertEquals(before + 1000, chips());
		daily.findViewById(R.id.content_image).performClick();
		assertEquals(before + 1500, chips());

		// After the last bonus dialog the title screen starts, and the account is stored with the
		// server's member id.
		assertEquals(TitleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		RouletteDataAccess nda = account();
		assertEquals("me@example.jp", nda.getNubeeId());
		assertEquals("secret1", nda.getPass());
		assertEquals(7, nda.getMemberId());
		nda.close();
	}

	@Test
	public void loginRefusedShowsTheServersMessage() throws Exception {
		// The error reply has code 2, and its message is shown verbatim under the R.string.error
		// title.
		server.pages.put("login", TestServer.error(2, "The password is wrong."));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.InputUserId, "me@example.jp");
		type(login, R.id.InputPassword, "wrong1");
		login.findViewById(R.id.LoginButton).performClick();

		AlertDialog dialog = alert();
		assertEquals("The password is wrong.", shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.error), shadowOf(dialog).getTitle().toString());
		// Confirming the error keeps the login screen open and stores no account.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(login.isFinishing());
		RouletteDataAccess nda = new RouletteDataAccess(app).open();
		assertFalse(nda.isLogin());
		nda.close();

		login.findViewById(R.id.question_nubee).performClick();
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		// The question button opens a fixed address with ACTION_VIEW.
		assertEquals("http://appli.maker.example/about/", about.getDataString());
		// Cancel starts the title screen and finishes login.
		login.findViewById(R.id.CancelButton).performClick();
		assertEquals(TitleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	private Activity registScreen() throws InterruptedException {
		// The nation spinner gets its adapter only after the country list arrives, so this wait
		// needs a country_info page on the server.
		Activity regist = Robolectric.buildActivity(NewAffiliateRegistActivity.class).setup().get();
		Spinner nation = (Spinner) regist.findViewById(R.id.new_affilate_regist_nation_input);
		waitFor(() -> nation.getAdapter() != null);
		return regist;
	}

	private void fill(Activity regist, String id, String name, String pass, String confirm, boolean agree) {
		type(regist, R.id.new_affilate_regist_nubeeid_input, id);
		type(regist, R.id.new_affilate_regist_name_input, name);
		type(regist, R.id.new_affilate_regist_password_input, pass);
		type(regist, R.id.new_affilate_regist_password_confirm_input, confirm);
		((android.widget.CheckBox) regist.findViewById(R.id.new_affilate_regist_check)).setChecked(agree);
	}

	@Test
	public void registrationSendsTheFormStoresTheAccountAndOpensTitle() throws Exception {
		server.pages.put("country_info", COUNTRIES);
		server.pages.put("member_regist", xml("<Id>42</Id>"));
		Activity regist = registScreen();
		Spinner nation = (Spinner) regist.findViewById(R.id.new_affilate_regist_nation_input);
		// The adapter shows country names; index 1 is France.
		assertEquals(2, nation.getAdapter().getCount());
		assertEquals("France", ((TextView) nation.getAdapter().getView(1, null, nation)).getText().toString());
		nation.setSelection(1);
		fill(regist, "new@example.jp", "Taro", "pass12", "pass12", true);
		regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();

		// The screen finishes only once registration succeeds.
		waitFor(() -> regist.isFinishing());
		// Form 0 was country_info and form 1 is member_regist; viewCountry carries the selected
		// country's code, not its name.
		java.util.Map<String, String> form = server.forms.get(1);
		assertEquals("FR", form.get("viewCountry"));
		assertEquals("pass12", form.get("regpassword"));
		assertEquals("356938035643809", form.get("device_info"));
		assertEquals(TitleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		RouletteDataAccess nda = account();
		assertEquals(42, nda.getMemberId());
		// The server's id 42 and the registration password are stored as the account.
		assertEquals("pass12", nda.getPass());
		nda.close();
	}

	@Test
	public void registrationOfATakenIdShowsTheServersMessage() throws Exception {
		server.pages.put("country_info", COUNTRIES);
		server.pages.put("member_regist", TestServer.error(3, "This Nubee ID is already registered."));
		Activity regist = registScreen();
		fill(regist, "taken@example.jp", "Taro", "pass12", "pass12", true);
		regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();

		// A refused registration shows the server's message and leaves the screen open.
		assertEquals("This Nubee ID is already registered.", shadowOf(alert()).getMessage().toString());
		assertFalse(regist.isFinishing());
	}

	@Test
	public void registrationInputChecksShowTheirMessages() throws Exception {
		server.pages.put("country_info", COUNTRIES);
		Activity regist = registScreen();
		// Each row holds an ID, name, password, confirmation, agreement flag and expected toast,
		// and breaks one rule: no name, no confirmation, a confirmation that differs, a password
		// equal to the ID, or terms not accepted.
		Object[][] cases = {
				{ "a@example.jp", "", "pass12", "pass12", true, R.string.input_check_uninput_name },
				{ "a@example.jp", "Taro", "pass12", "", true, R.string.input_check_uninput_password_confirm },
				{ "a@example.jp", "Taro", "pass12", "pass13", true, R.string.input_check_unmatch_password_password_confirm },
				{ "a@ex.jp", "Taro", "a@ex.jp", "a@ex.jp", true, R.string.input_check_match_nubeeid_password },
				{ "a@example.jp", "Taro", "pass12", "pass12", false, R.string.input_check_not_use_rule },
		};
		for (Object[] c : cases) {
			fill(regist, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (Boolean) c[4]);
			regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();
			assertEquals(app.getString((Integer) c[5]), ShadowToast.getTextOfLatestToast());
		}
		// With no device id the check fails with its own toast.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		fill(regist, "a@example.jp", "Taro", "pass12", "pass12", true);
		regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();
		assertEquals(app.getString(R.string.input_check_device), ShadowToast.getTextOfLatestToast());
		// Only the country_info fetch reached the server, so failed input checks send nothing.
		assertEquals(1, server.forms.size());
	}

	@Test
	public void registeringAgainAfterTheLocalLoginFailedOrWithoutCountriesSendsTheForm() throws Exception {
		server.pages.put("country_info", COUNTRIES);
		server.pages.put("member_regist", xml("<Id>42</Id>"));
		RouletteDataAccess stored = new RouletteDataAccess(app).open();
		// A stored account makes the local login after registration fail; a second account is
		// refused while one is stored (see below).
		assertTrue(stored.login("old@example.jp", "pass12", 1, "dev", app));
		stored.close();
		Activity regist = registScreen();
		((Spinner) regist.findViewById(R.id.new_affilate_regist_nation_input)).setSelection(1);
		fill(regist, "new@example.jp", "Taro", "pass12", "pass12", true);
		regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();
		// The first attempt is registered by the server as form 1, but the local store fails and
		// shows login_fail_msg.
		waitFor(() -> app.getString(R.string.login_fail_msg).equals(ShadowToast.getTextOfLatestToast()));
		regist.findViewById(R.id.new_affilate_regist_regist_button).performClick();
		// Clicking again sends another member_regist, form 2, still with FR.
		waitFor(() -> server.forms.size() == 3);
		assertEquals("FR", server.forms.get(2).get("viewCountry"));

		// Without a country_info page the list fetch gets HTTP 500 (form 3), and the negative
		// button keeps the screen without countries.
		server.pages.remove("country_info");
		Activity noCountries = Robolectric.buildActivity(NewAffiliateRegistActivity.class).setup().get();
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		fill(noCountries, "new@example.jp", "Taro", "pass12", "pass12", true);
		noCountries.findViewById(R.id.new_affilate_regist_regist_button).performClick();
		waitFor(() -> server.forms.size() == 5);
		// Registering then sends form 4 with an empty viewCountry.
		assertEquals("", server.forms.get(4).get("viewCountry"));
	}

	@Test
	public void countryListFailureOffersRetryWhichFetchesItAgain() throws Exception {
		// No country_info page exists yet, so the fetch fails and a dialog offers retry.
		Activity regist = Robolectric.buildActivity(NewAffiliateRegistActivity.class).setup().get();
		AlertDialog dialog = alert();
		assertEquals(app.getString(R.string.common_retry_move), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		server.pages.put("country_info", COUNTRIES);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Spinner nation = (Spinner) regist.findViewById(R.id.new_affilate_regist_nation_input);
		waitFor(() -> nation.getAdapter() != null);
		assertEquals(2, nation.getAdapter().getCount());
		// Two forms, the failed fetch and the retry, show that retry fetched the list again.
		assertEquals(2, server.forms.size());
	}

	@Test
	public void nubeeIdAndPasswordChecks() {
		// The ID cases are empty, blank, 131 characters (120 plus "@example.jp"), no address form,
		// and one valid address.
		String[][] ids = { { "", "input_check_uninput_nubeeid" }, { " ", "input_check_uninput_nubeeid" },
				{ "a".repeat(120) + "@example.jp", "input_check_length_nubeeid" },
				{ "no-mail-address", "input_check_form_miss_nubeeid" }, { "me@example.jp", null } };
		for (String[] c : ids) {
			// The tested string is the assertion's message; a check passes only in the row whose
			// toast name is null.
			assertEquals(c[0], c[1] == null, CommonCheck.checkNubeeId(c[0], app));
			if (c[1] != null) {
				assertEquals(message(c[1]), ShadowToast.getTextOfLatestToast());
			}
		}
		// The password cases show that 4 and 16 characters pass and 3 and 17 fail; a space,
		// non-ASCII text or null fails with its own toast.
		String[][] passwords = { { null, "input_check_uninput_password" }, { "abc", "input_check_length_password" },
				{ "a".repeat(17), "input_check_length_password" }, { "pass word", "input_check_form_miss_password" },
				{ "パスワード12", "input_check_form_miss_password" }, { "pass", null }, { "P@ss.w0rd#16chrs", null } };
		for (String[] c : passwords) {
			assertEquals(c[0], c[1] == null, CommonCheck.checkPassword(c[0], app));
			if (c[1] != null) {
				assertEquals(message(c[1]), ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private String message(String name) {
		// Looks the string resource up by name, so the tables can hold resource names.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	@Test
	public void accountIsStoredEncryptedAndReadBackUntilLogout() throws Exception {
		// Encryption is keyed by a string: the result differs from the plain text, decrypts back
		// with the same key and throws with another key.
		String encrypted = CommonConfig.getEncryptString("NUBEE_PROJECT_KEY", "secret1");
		assertNotEquals("secret1", encrypted);
		assertEquals("secret1", CommonConfig.getDecryptString("NUBEE_PROJECT_KEY", encrypted));
		try {
			CommonConfig.getDecryptString("OTHER_KEY", encrypted);
			fail("decrypted with another key");
		} catch (Exception expected) {
		}

		RouletteDataAccess nda = new RouletteDataAccess(app).open();
		assertFalse(nda.isLogin());
		assertTrue(nda.login("me@example.jp", "secret1", 7, "dev", app));
		// The stored password equals a fresh encryption of the same text, so encryption here gives
		// the same output for the same key and text.
		assertEquals(encrypted, nda.getPass());
		assertFalse("a second account while one is stored", nda.login("b@example.jp", "x", 8, "dev", app));
		nda.close();

		// getAccountData works without open() and returns the decrypted password.
		assertEquals("secret1", new RouletteDataAccess(app).getAccountData().password);
		nda = new RouletteDataAccess(app).open();
		assertTrue(nda.isLogin());
		assertEquals("me@example.jp", nda.getNubeeId());
		// Logout clears the account; insertLoginInfo takes an already encrypted password, reports
		// 1 and restores the login.
		assertTrue(nda.logout());
		assertFalse(nda.isLogin());
		assertEquals(1, nda.insertLoginInfo("me@example.jp", encrypted, 7, app));
		assertTrue(nda.isLogin());
		// The stored Android id is the telephony device id set in setUp.
		assertEquals("356938035643809", nda.getAndroidId());
		nda.close();
	}

	@Test
	public void parsersReadTheWholeDocumentAfterTheBasicParse() throws Exception {
		LoginXmlParser refused = new LoginXmlParser(new BufferedReader(new StringReader(TestServer.error(1, "Unknown ID."))));
		// BasicParse alone reads the code and errorMessage of a refused reply.
		refused.BasicParse();
		assertEquals(1, refused.getCODE());
		assertEquals("Unknown ID.", refused.getERRORMESSAGE());

		GuestRegistXmlParser guest = new GuestRegistXmlParser(new ByteArrayInputStream(xml("<Id>99</Id>").getBytes("UTF-8")));
		guest.BasicParse();
		// parse() after BasicParse reads Id, returned as the string "99".
		guest.parse();
		assertEquals("99", guest.getId());

		LoginXmlParser broken = new LoginXmlParser(new BufferedReader(new StringReader("<nubee><code>0</code><Id>")));
		try {
			// A document cut off mid-element makes parse throw a RuntimeException.
			broken.parse();
			fail("parsed a broken document");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void workerResultReportsItsFlags() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<String>();
		// Each call is recorded as flag/mode/message to check the order and values.
		OnWorkerThreadResultListener listener = (flag, mode, message) -> calls.add(flag + "/" + mode + "/" + message);

		// With no error info the result reports 0/0/null and shows no dialog.
		new WorkerThreadResult(activity, listener).run();
		WorkerThreadResult retry = new WorkerThreadResult(activity, listener);
		retry.setErrorInfo(5, "no countries");
		retry.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("no countries", shadowOf(dialog).getMessage().toString());
		// For error 5 the positive button reports flag 2 and a second run's negative reports flag
		// 1, both with mode 5.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		retry.run();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		WorkerThreadResult error = new WorkerThreadResult(activity, listener);
		error.setErrorInfo(1, "down");
		error.run();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Error 1 shows an OK button, which reports 1/1.
		assertEquals(app.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The mode is the error code, and the flag depends on the error and the pressed button.
		assertEquals(List.of("0/0/null", "2/5/no countries", "1/5/no countries", "1/1/down"), calls);
	}
}
