/*
 * Drives the account screens under Robolectric against a server started once for the class. Each
 * test types into fields, clicks buttons and compares the toast, the next started activity or a
 * stored preference with what the flow should produce. Flows that need an SMS code read the issued
 * code back from the server by phone number. Several tests end by logging in through the server's
 * appLogin call, which proves the server itself holds the changed password. Each test uses phone
 * numbers no other test in the class uses, so accounts created in one test never collide with
 * another's.
 */
package com.evritec.mall;

import android.content.Intent;

import com.evritec.mall.server.MallServer;
import com.evritec.mall.ui.Agreement;
import com.evritec.mall.ui.FindNewPassword;
import com.evritec.mall.ui.FindPassword;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.ModifyName;
import com.evritec.mall.ui.ModifyNewPhone;
import com.evritec.mall.ui.ModifyPWD;
import com.evritec.mall.ui.ModifyPhone;
import com.evritec.mall.ui.RegisterActivity;
import com.evritec.mall.ui.ShortcutLogin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evritec.mall.Ui.*;

/** Registering, logging in, finding and changing the password, name and phone, against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs once before any test, so every flow below has a server to call; nothing here stops it
	 * between tests.
	 */
	@BeforeClass
	public static void startServer() {
		MallServer.start();
	}

	@Test
	public void registerWithAgreement() throws Exception {
		// A number no other test here registers, so this registration cannot collide with accounts
		// made elsewhere in the class.
		String phone = "13900000101";
		RegisterActivity register = open(RegisterActivity.class, null);
		click(register, R.id.agreement);
		// Clicking the agreement link must start the Agreement screen, and that Intent is then
		// used to build the screen so its back button can be checked.
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertEquals(Agreement.class.getName(), agreement.getComponent().getClassName());
		Agreement shown = Robolectric.buildActivity(Agreement.class, agreement).setup().get();
		// Back on the agreement screen finishes only that screen; the register screen stays in use
		// for the rest of the flow.
		click(shown, R.id.agreement_back);
		assertTrue(shown.isFinishing());

		type(register, R.id.input_phone, phone);
		// The server must issue a code before smsCode can read one back, so the code request comes
		// first.
		assertEquals("验证码已发送,请注意查收", clickForToast(register, R.id.get_code));
		type(register, R.id.input_code, MallServer.smsCode(phone));
		type(register, R.id.set_pwd, "abc123");
		type(register, R.id.confirm_pwd, "abc123");
		assertEquals("注册成功", clickForToast(register, R.id.register_button));
		// Checked right after the register click, while the password-carrying request is the
		// latest one in the server's log.
		passwordInBody();
		assertTrue(register.isFinishing());
		// Only the suffix is checked: the token must end in a bar followed by this phone, and
		// whatever comes before the bar is left unchecked.
		assertTrue(pref("idToken").endsWith("|" + phone));
		assertEquals(phone, pref("phone"));
		// A code of 0 from appLogin with the chosen password proves the account exists on the
		// server, not just in the app's preferences.
		assertEquals(0, call("appLogin?phone=" + phone + "&pwd=abc123").getInt("code"));
	}

	@Test
	public void quickLoginBySms() throws Exception {
		String phone = "13900000102";
		ShortcutLogin login = open(ShortcutLogin.class, null);
		type(login, R.id.shortcut_input_phone, phone);
		assertEquals("验证码已发送,请注意查收", clickForToast(login, R.id.shortcut_code));
		// Typing the code the server issued for this phone lets the login succeed with no password
		// at all.
		type(login, R.id.shortcut_input_code, MallServer.smsCode(phone));
		assertEquals("登录成功", clickForToast(login, R.id.shortcut_login_btn));
		assertTrue(login.isFinishing());
		assertTrue(pref("idToken").endsWith("|" + phone));
		assertEquals(phone, pref("phone"));
	}

	@Test
	public void passwordLogin() throws Exception {
		String phone = "13900000103";
		// The value register() returns is later compared with the stored idToken, so a password
		// login must store the very token the account received at registration.
		String token = register(phone, "pass123");
		InputLoginActivity login = open(InputLoginActivity.class, null);
		// Each link click queues one started Intent, and getNextStartedActivity takes them in
		// order, so each assertion reads the Intent its own click started.
		click(login, R.id.register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.shortcut_login);
		assertEquals(ShortcutLogin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.find_pwd);
		assertEquals(FindPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		type(login, R.id.input_name_text, phone);
		type(login, R.id.input_pwd_text, "pass123");
		assertEquals("登录成功", clickForToast(login, R.id.login_button));
		passwordInBody();
		assertTrue(login.isFinishing());
		assertEquals(token, pref("idToken"));
		assertEquals(phone, pref("phone"));
	}

	@Test
	public void findPassword() throws Exception {
		String phone = "13900000104";
		register(phone, "old123");
		FindPassword find = open(FindPassword.class, null);
		type(find, R.id.input_find_phone, phone);
		assertEquals("验证码已发送,请注意查收", clickForToast(find, R.id.find_code));
		type(find, R.id.input_find_code, MallServer.smsCode(phone));
		// The Intent started by verify must carry the phone, so the new-password screen knows
		// which account it is changing.
		Intent next = clickForActivity(find, R.id.verify);
		assertEquals(FindNewPassword.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));

		// Built from the started Intent, so the screen receives the phone extra exactly as verify
		// set it.
		FindNewPassword newPassword = Robolectric.buildActivity(FindNewPassword.class, next).setup().get();
		type(newPassword, R.id.input_new_pwd, "new123");
		type(newPassword, R.id.input_new_again, "new123");
		assertEquals("修改成功", clickForToast(newPassword, R.id.find_new_pwd));
		passwordInBody();
		assertTrue(newPassword.isFinishing());
		// A successful change finishes both screens, so the user lands past the whole
		// find-password flow.
		assertTrue(find.isFinishing());
		// Logging in with the new password proves the server accepted the change.
		assertEquals(0, call("appLogin?phone=" + phone + "&pwd=new123").getInt("code"));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = "13900000105";
		// The token from register() goes to logIn before the screen opens, because the modify
		// screen acts on the logged-in account.
		logIn(register(phone, "old123"));
		ModifyPWD modify = open(ModifyPWD.class, null);
		type(modify, R.id.oldPWD, "old123");
		type(modify, R.id.newPWD, "new456");
		type(modify, R.id.againPWD, "new456");
		assertEquals("修改成功", clickForToast(modify, R.id.password_modify));
		passwordInBody();
		assertTrue(modify.isFinishing());
		// The new password must log in afterwards, which shows the change reached the server.
		assertEquals(0, call("appLogin?phone=" + phone + "&pwd=new456").getInt("code"));
	}

	@Test
	public void changeNickname() throws Exception {
		logIn(register("13900000106", "pass123"));
		ModifyName modify = open(ModifyName.class, null);
		type(modify, R.id.name_edit, "小明");
		assertEquals("修改成功", clickForToast(modify, R.id.name_modify));
		assertTrue(modify.isFinishing());
		// The new name is saved locally and also handed back to the caller: result code 0, with
		// the name under the "name" extra.
		assertEquals("小明", pref("name"));
		assertEquals(0, shadowOf(modify).getResultCode());
		assertEquals("小明", shadowOf(modify).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void changePhone() throws Exception {
		String oldPhone = "13900000107";
		String newPhone = "13900000108";
		logIn(register(oldPhone, "pass123"));
		// The bound phone arrives as the "phone" extra and is displayed; a code for the old number
		// is requested before the flow moves on.
		ModifyPhone current = open(ModifyPhone.class, new Intent(RuntimeEnvironment.getApplication(), ModifyPhone.class).putExtra("phone", oldPhone));
		assertEquals(oldPhone, text(current, R.id.hint_bound_phone));
		assertEquals("验证码发送成功,请注意查收", clickForToast(current, R.id.modify_get_code));
		type(current, R.id.input_code, MallServer.smsCode(oldPhone));
		// A correct code for the old number leads on to the screen for the new number.
		Intent next = clickForActivity(current, R.id.phone_modify);
		assertEquals(ModifyNewPhone.class.getName(), next.getComponent().getClassName());

		ModifyNewPhone change = Robolectric.buildActivity(ModifyNewPhone.class, next).setup().get();
		type(change, R.id.input_new_phone, newPhone);
		assertEquals("验证码发送成功,请注意查收", clickForToast(change, R.id.modify_new_code));
		type(change, R.id.input_new_code, MallServer.smsCode(newPhone));
		assertEquals("修改成功", clickForToast(change, R.id.phone_new_modify));
		assertTrue(change.isFinishing());
		// Success on the new number finishes both phone screens.
		assertTrue(current.isFinishing());
		assertEquals(newPhone, pref("phone"));
		// The account keeps its password but now logs in under the new number.
		assertEquals(0, call("appLogin?phone=" + newPhone + "&pwd=pass123").getInt("code"));
	}

	@Test
	public void loginErrors() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, null);
		// With the phone field empty, the code request is refused with a toast before anything is
		// sent.
		assertEquals("请输入要注册的手机号", clickForToast(register, R.id.get_code));
		type(register, R.id.input_phone, "13900000111");
		type(register, R.id.input_code, "123456");
		type(register, R.id.set_pwd, "abc123");
		// The two password fields differ by one character, so the mismatch check fires even though
		// every other field is filled.
		type(register, R.id.confirm_pwd, "abc124");
		assertEquals("两次输入密码不一致", clickForToast(register, R.id.register_button));

		String phone = "13900000112";
		ShortcutLogin shortcut = open(ShortcutLogin.class, null);
		type(shortcut, R.id.shortcut_input_phone, phone);
		// A real code is requested first, so the comparison runs against an issued code; wrongCode
		// then supplies a different one.
		clickForToast(shortcut, R.id.shortcut_code);
		type(shortcut, R.id.shortcut_input_code, wrongCode(phone));
		assertEquals("验证码错误", clickForToast(shortcut, R.id.shortcut_login_btn));

		register("13900000113", "pass123");
		// Declared final because the anonymous Runnable below reads it.
		final InputLoginActivity login = open(InputLoginActivity.class, null);
		type(login, R.id.input_name_text, "13900000113");
		assertEquals("密码不能为空", clickForToast(login, R.id.login_button));
		type(login, R.id.input_pwd_text, "wrong1");
		assertEquals("密码错误", clickForToast(login, R.id.login_button));
		// broken() gets the name of the call to break and the click to run, and its result must be
		// the network-failure toast.
		assertEquals("网络加载失败", broken("appLogin", new Runnable() {
			public void run() {
				click(login, R.id.login_button);
			}
		}));
		// None of the failed attempts above may have stored a token.
		assertEquals("", pref("idToken"));
	}

	@Test
	public void accountChangeErrors() throws Exception {
		String phone = "13900000114";
		logIn(register(phone, "pass123"));
		// The new-password screen is built directly with the phone extra that verify would pass,
		// which skips the code step and tests only the mismatch check.
		Intent findNew = new Intent(RuntimeEnvironment.getApplication(), FindNewPassword.class).putExtra("phone", phone);
		FindNewPassword newPassword = Robolectric.buildActivity(FindNewPassword.class, findNew).setup().get();
		type(newPassword, R.id.input_new_pwd, "new123");
		type(newPassword, R.id.input_new_again, "new124");
		assertEquals("两次输入密码不相同", clickForToast(newPassword, R.id.find_new_pwd));

		ModifyPWD modify = open(ModifyPWD.class, null);
		type(modify, R.id.oldPWD, "wrong1");
		type(modify, R.id.newPWD, "new456");
		type(modify, R.id.againPWD, "new456");
		// With a wrong old password the change is refused, even though the new passwords match.
		assertEquals("原密码错误", clickForToast(modify, R.id.password_modify));

		ModifyName name = open(ModifyName.class, null);
		// Saving with the nickname field never typed into gives the empty-nickname toast.
		assertEquals("昵称不能为空", clickForToast(name, R.id.name_modify));

		ModifyPhone current = open(ModifyPhone.class, new Intent(RuntimeEnvironment.getApplication(), ModifyPhone.class).putExtra("phone", phone));
		// A real code is requested first, so the wrong one typed next is compared against an
		// issued code.
		clickForToast(current, R.id.modify_get_code);
		type(current, R.id.input_code, wrongCode(phone));
		assertEquals("验证码错误", clickForToast(current, R.id.phone_modify));
		// None of the rejected changes reached the server, since the original password still logs
		// in.
		assertEquals(0, call("appLogin?phone=" + phone + "&pwd=pass123").getInt("code"));
	}

	/** The app's last request carried the password in its body, not in its URL. */
	private static void passwordInBody() {
		// Reads the newest entry of the server's request log; the assertion message is the request
		// itself, so a failure shows exactly what was sent.
		String last = MallServer.REQUESTS.get(MallServer.REQUESTS.size() - 1);
		assertTrue(last, last.startsWith("POST ") && !last.contains("pwd="));
	}

	private static String wrongCode(String phone) {
		// Returns a six-digit code that always differs from the issued one: "000000" unless that
		// is the issued code, then "111111". For example, an issued "000000" gives "111111", and
		// an issued "482911" gives "000000".
		return "000000".equals(MallServer.smsCode(phone)) ? "111111" : "000000";
	}
}
