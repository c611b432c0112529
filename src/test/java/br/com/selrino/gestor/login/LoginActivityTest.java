/*
 * Drives the login screen through TestSupport.logIn and TestSupport.launch and checks each
 * outcome. These are field validation that starts nothing, a refused password with the server's
 * message, and a successful login that stores the user and passes its establishments on. The rest
 * are a direct jump to the main screen when a session is already open, and a password reset.
 * errorOf reads a field's error after letting pending work run. The reset test redirects
 * System.out to catch the six-digit code, restoring the console afterwards.
 */
package br.com.selrino.gestor.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.establishment.EstablishmentsActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static br.com.selrino.gestor.TestSupport.ADMIN;
import static br.com.selrino.gestor.TestSupport.ADMIN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in from the launcher screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void emptyOrMalformedFieldsShowTheirMessageAndSendNothing() throws Exception {
        // Each call opens a fresh login screen; an empty email, an email with nothing after the at
        // sign, and an empty password each put their own message on the matching TextInputLayout.
        LoginActivity login = TestSupport.logIn("", "x");
        assertEquals(login.getString(R.string.empty_email_warning), errorOf(login, R.id.tiEmail));
        login = TestSupport.logIn("admin@", "x");
        assertEquals(login.getString(R.string.email_format_error), errorOf(login, R.id.tiEmail));
        login = TestSupport.logIn(ADMIN, "");
        assertEquals(login.getString(R.string.empty_password_warning), errorOf(login, R.id.tiPassword));
        TestSupport.waitFor(() -> true);
        // No screen was started and the loading indicator stays GONE after all three attempts.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.GONE, login.findViewById(R.id.loadingProgress).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = TestSupport.logIn(ADMIN, "errada");
        // The snackbar text comes from the server's reply, and no user is stored afterwards.
        TestSupport.waitFor(() -> login.findViewById(R.id.snackbar_text) != null);
        assertEquals("Senha incorreta.", ((TextView) login.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(!new CurrentUserSharedPreferences(login).thereIsCurrentUser());
    }

    @Test
    public void loginStoresTheUserAndGoesOnToItsEstablishments() throws Exception {
        LoginActivity login = TestSupport.logIn(ADMIN, ADMIN_PASSWORD);
        EstablishmentsActivity next = TestSupport.launchNext(login);

        assertEquals(ADMIN, new CurrentUserSharedPreferences(login).getCurrentUser().getEmail());
        // The establishments travel to the next screen as a parcelable list extra under
        // LoginFragment.ESTABLISHMENTS_KEY; the admin account has two.
        List<Establishment> establishments = next.getIntent().getParcelableArrayListExtra(LoginFragment.ESTABLISHMENTS_KEY);
        assertEquals(2, establishments.size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loggedInUserWithAnOpenSessionGoesStraightOn() throws Exception {
        // Choosing the first establishment opens a session; once that screen finishes, a fresh
        // login screen must forward straight to the main screen and finish itself.
        EstablishmentsActivity establishments = TestSupport.chooseEstablishment(0);
        TestSupport.waitFor(() -> establishments.isFinishing());

        LoginActivity login = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals(InitialActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentByEmail() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // The print stream flushes automatically, so anything printed in this JVM, including the
        // reset code, lands in the buffer; the finally block restores the console even when an
        // assertion fails.
        System.setOut(new PrintStream(mail, true));
        try {
            LoginActivity login = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            login.findViewById(R.id.tvLinkResetPassword).performClick();
            MaterialDialog askEmail = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) askEmail.getCustomView().findViewById(R.id.email)).setText(ADMIN);
            askEmail.getActionButton(DialogAction.POSITIVE).performClick();

            // The email dialog being replaced as the latest dialog marks the reply to the request,
            // and by then the code must already be in the captured output.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != askEmail);
            // The first six digits that follow a colon and a space are taken as the code.
            Matcher code = Pattern.compile(": (\\d{6})").matcher(mail.toString());
            assertTrue(code.find());
            MaterialDialog reset = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) reset.getCustomView().findViewById(R.id.secureCode)).setText(code.group(1));
            ((EditText) reset.getCustomView().findViewById(R.id.password)).setText("nova123");
            ((EditText) reset.getCustomView().findViewById(R.id.passwordConfirmation)).setText("nova123");
            reset.getActionButton(DialogAction.POSITIVE).performClick();

            TestSupport.waitFor(() -> login.findViewById(R.id.snackbar_text) != null);
            assertEquals("Senha alterada com sucesso.", ((TextView) login.findViewById(R.id.snackbar_text)).getText().toString());
            // Logging in with the new password and reaching the next screen proves that the reset
            // took effect.
            TestSupport.launchNext(TestSupport.logIn(ADMIN, "nova123"));
        } finally {
            System.setOut(console);
        }
    }

    /**
     * Returns the field's error text, or null when none is set; the always-true wait lets pending
     * validation run first.
     */
    private static String errorOf(LoginActivity login, int layout) throws Exception {
        TestSupport.waitFor(() -> true);
        CharSequence error = ((TextInputLayout) login.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }
}
