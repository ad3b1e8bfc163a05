/*
 * Drives the sign-in screens one at a time against the backend held in backend. Each test checks
 * which screen an action starts, which message it shows, and what is left in prefs or on the
 * server. A test types into fields and clicks, then reads the Intent that screen started through
 * next. It mostly opens the following screen fresh with open, so anything a screen needs from the
 * one before has to come from prefs, an extra or the server. No two tests use the same mobile
 * number.
 */
package com.lorvavel.connect;

import android.content.Intent;
import android.widget.EditText;

import com.utils.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;

public class SignInTest extends AppTestBase {

    /**
     * Gives the class name the Intent targets, for comparing with getName(). An Intent without an
     * explicit component would make getComponent() return null and this throw.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void newNumberSignsUpThroughOtpAndRegistration() throws Exception {
        AddNumber addNumber = open(AddNumber.class);
        type(addNumber, R.id.et_number, "9100000001");
        click(addNumber, R.id.bt_register);
        assertEquals(PhoneVerification.class.getName(), screen(next(addNumber)));

        PhoneVerification verification = open(PhoneVerification.class);
        // otpFor gives null unless an OTP was sent for this number and not yet used, so this step
        // depends on the register click above having got one sent.
        type(verification, R.id.et_otp, backend.otpFor("9100000001"));
        click(verification, R.id.bt_verify);
        assertEquals(RegisterActivity.class.getName(), screen(next(verification)));

        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_username, "Ravi Kumar");
        type(register, R.id.username, "ravi");
        type(register, R.id.et_email, "ravi@mail.example");
        type(register, R.id.password, "pass12");
        click(register, R.id.bt_submit);
        assertEquals(LandingActivity.class.getName(), screen(next(register)));

        waitForText(open(LandingActivity.class), "Hi, Ravi Kumar");
        // With is_password_set '1' the backend compares the password instead of spending an OTP,
        // so this proves the password typed at registration was stored.
        assertNotNull(post(Constants.VERIFY_PASSWORD, "{mobile:'9100000001',password:'pass12',is_password_set:'1'}").getJSONObject("data"));
    }

    @Test
    public void addNumberRoutesKnownNumbersAndRefusesAnEmptyOne() throws Exception {
        // 9100000002 gets a password and 9100000003 an empty one. The assertions below expect the
        // first to reach VerifyPasswordActivity and the second SetPasswordActivity, with a fresh
        // OTP.
        register("9100000002", "withpass", "secret");
        register("9100000003", "nopass", "");
        AddNumber addNumber = open(AddNumber.class);

        // The field is still empty here, so the enter_number message must appear before any number
        // is tried.
        click(addNumber, R.id.bt_register);
        waitForText(addNumber, addNumber.getString(R.string.enter_number));
        type(addNumber, R.id.et_number, "9100000002");
        click(addNumber, R.id.bt_register);
        // Taken before the second number is tried, so each Intent is checked against the click
        // that started it.
        Intent withPassword = next(addNumber);
        type(addNumber, R.id.et_number, "9100000003");
        click(addNumber, R.id.bt_register);

        assertEquals(VerifyPasswordActivity.class.getName(), screen(withPassword));
        assertEquals(SetPasswordActivity.class.getName(), screen(next(addNumber)));
        assertNotNull(backend.otpFor("9100000003"));
    }

    @Test
    public void phoneVerificationRefusesAWrongOrEmptyOtp() throws Exception {
        // An unknown number makes the backend send an OTP, so a real one is pending while a wrong
        // one is typed.
        post(Constants.CHECK_USER_STATUS, "{mobile:'9100000004'}");
        // The screen is opened with no extras, so the number is put in prefs first.
        prefs().setMobile("9100000004");
        PhoneVerification verification = open(PhoneVerification.class);

        click(verification, R.id.bt_verify);
        waitForText(verification, verification.getString(R.string.enter_otp_here));
        type(verification, R.id.et_otp, "wrong");
        click(verification, R.id.bt_verify);
        waitForText(verification, "Invalid OTP");

        // A refused OTP must also clear the field.
        assertEquals("", ((EditText) verification.findViewById(R.id.et_otp)).getText().toString());
    }

    @Test
    public void phoneVerificationSendsAKnownUserHome() throws Exception {
        // Registered without a password, so CHECK_USER_STATUS sends an OTP. verify-otp for a known
        // user returns the user's data, and the screen must store its name ('known') before going
        // home.
        register("9100000005", "known", "");
        post(Constants.CHECK_USER_STATUS, "{mobile:'9100000005'}");
        prefs().setMobile("9100000005");
        PhoneVerification verification = open(PhoneVerification.class);

        type(verification, R.id.et_otp, backend.otpFor("9100000005"));
        click(verification, R.id.bt_verify);

        assertEquals(NavigationSlider.class.getName(), screen(next(verification)));
        assertEquals("known", prefs().getfname("fname"));
    }

    @Test
    public void registerRefusesATakenUsernameABadEmailAndEmptyFields() throws Exception {
        register("9100000006", "taken", "secret");
        RegisterActivity register = open(RegisterActivity.class);

        // An empty form is refused before any single field is judged; the next clicks leave one
        // bad value at a time.
        click(register, R.id.bt_submit);
        waitForText(register, register.getString(R.string.all_fields_required));
        type(register, R.id.et_username, "New Name");
        type(register, R.id.username, "taken");
        type(register, R.id.et_email, "not-an-email");
        type(register, R.id.password, "pass12");
        click(register, R.id.bt_submit);
        waitForText(register, register.getString(R.string.email_not_valid));
        // Only the username is still wrong: 'taken' matches the user registered above, and the
        // backend compares usernames ignoring case.
        type(register, R.id.et_email, "new@mail.example");
        click(register, R.id.bt_submit);
        waitForText(register, "Username already taken");
    }

    @Test
    public void passwordSignInOpensHomeWithTheName() throws Exception {
        register("9100000007", "Meera", "secret");
        // The number reaches this screen only as the 'mobile' extra.
        VerifyPasswordActivity signIn = open(VerifyPasswordActivity.class, "mobile", "9100000007");

        click(signIn, R.id.bt_sign_in);
        waitForText(signIn, signIn.getString(R.string.enter_password));
        type(signIn, R.id.et_password, "wrong");
        click(signIn, R.id.bt_sign_in);
        waitForText(signIn, "Wrong password");
        type(signIn, R.id.et_password, "secret");
        click(signIn, R.id.bt_sign_in);
        Intent home = next(signIn);

        assertEquals(NavigationSlider.class.getName(), screen(home));
        // Built from the very Intent the sign-in started, so the drawer shows the name as the
        // screen receives it.
        NavigationSlider slider = buildActivity(NavigationSlider.class, home).setup().get();
        assertEquals("Meera", drawerName(slider));
        click(signIn, R.id.tv_forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(), screen(next(signIn)));
    }

    @Test
    public void setPasswordWithTheOtpThenSignsInWithIt() throws Exception {
        // Kiran has no password, so this call sends the OTP the set-password form needs.
        register("9100000008", "Kiran", "");
        post(Constants.CHECK_USER_STATUS, "{mobile:'9100000008'}");
        SetPasswordActivity setPassword = open(SetPasswordActivity.class, "mobile", "9100000008");

        type(setPassword, R.id.passwordLytOtp, backend.otpFor("9100000008"));
        type(setPassword, R.id.passwordLytPassword, "newpass");
        type(setPassword, R.id.passwordLytCnfPassword, "other");
        click(setPassword, R.id.passwordLytSaveBtn);
        // 'Password not matched' is not a backend reply, so the first save is refused before the
        // OTP is spent, and the second save reuses the same OTP.
        waitForText(setPassword, "Password not matched");
        type(setPassword, R.id.passwordLytCnfPassword, "newpass");
        click(setPassword, R.id.passwordLytSaveBtn);

        assertEquals(LandingActivity.class.getName(), screen(next(setPassword)));
        assertEquals("Kiran", prefs().getfname("fname"));
        // statusCode comes back as the string "200", not a number.
        assertEquals("200", post(Constants.VERIFY_PASSWORD, "{mobile:'9100000008',password:'newpass',is_password_set:'1'}").getString("statusCode"));
    }

    @Test
    public void forgotPasswordSendsAnOtpToAKnownNumberOnly() throws Exception {
        register("9100000009", "Dev", "secret");
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);

        // An unregistered number is refused and no OTP is kept for it.
        type(forgot, R.id.fgt_number, "9199999999");
        click(forgot, R.id.fgt_btn);
        waitForText(forgot, "Mobile number not registered");
        assertNull(backend.otpFor("9199999999"));
        type(forgot, R.id.fgt_number, "9100000009");
        click(forgot, R.id.fgt_btn);

        Intent setPassword = next(forgot);
        assertEquals(SetPasswordActivity.class.getName(), screen(setPassword));
        // The number travels on as the 'mobile' extra, as VerifyPasswordActivity also receives it.
        assertEquals("9100000009", setPassword.getStringExtra("mobile"));
        assertNotNull(backend.otpFor("9100000009"));
    }

    @Test
    public void logoutFromLandingAndFromTheDrawerSignsOut() throws Exception {
        signIn("9100000010", "Lata");
        LandingActivity landing = open(LandingActivity.class);
        click(landing, R.id.btnLty4);
        assertEquals(AddNumber.class.getName(), screen(next(landing)));
        assertEquals("", prefs().getUserId("UserId"));

        // A second user is signed in because the first logout already emptied prefs.
        signIn("9100000011", "Lata2");
        NavigationSlider slider = open(NavigationSlider.class);
        ((android.support.design.widget.NavigationView) slider.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        // The drawer's log-out item is fired through the menu directly, without opening the
        // drawer.
        assertEquals(AddNumber.class.getName(), screen(next(slider)));
        assertEquals("", prefs().getUserId("UserId"));
        assertEquals("", prefs().getfname("fname"));
    }
}
