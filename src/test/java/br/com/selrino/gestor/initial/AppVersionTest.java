/*
 * Checks the dialog InitialActivity shows when an automatic sync returns a newer app version, once
 * as optional and once as required. versionDialogAfterSync patches the server response, waits for
 * the first sync, runs another, and returns to the main screen so the dialog appears. Each test
 * then checks the dialog's text and its negative button.
 */
package br.com.selrino.gestor.initial;

import android.view.View;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The version check of the main screen, against a server stand-in that publishes a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @After
    public void stopServer() throws Exception {
        // The server is stopped before the general cleanup.
        TestSupport.stopServer();
        TestSupport.tearDown();
    }

    @Test
    public void newerVersionOffersTheUpdateThatCanBePutOff() throws Exception {
        MaterialDialog dialog = versionDialogAfterSync("{\"versionId\": 2, \"code\": 2, \"required\": 0}");
        assertEquals(dialog.getContext().getString(R.string.dialog_app_version_content),
                dialog.getContentView().getText().toString());
        // The optional dialog's negative button dismisses it, so the update can be postponed.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void requiredVersionShowsTheMandatoryDialog() throws Exception {
        MaterialDialog dialog = versionDialogAfterSync("{\"versionId\": 2, \"code\": 2, \"required\": 1}");
        assertEquals(dialog.getContext().getString(R.string.dialog_mandatory_app_version_content),
                dialog.getContentView().getText().toString());
        // The required dialog hides the negative button, leaving no way to skip.
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
    }

    /**
     * The automatic sync brings the published version; the main screen shows its dialog when the
     * user comes back to it.
     */
    private static MaterialDialog versionDialogAfterSync(String version) throws Exception {
        // The hook swaps the null appVersion in the response for the given JSON, so only the
        // version differs from the usual data.
        TestSupport.startServer(data -> data.replace("\"appVersion\": null", "\"appVersion\": " + version));
        InitialActivity initial = TestSupport.openMainScreen();
        // Waits until the preferences record a finished sync before running one more.
        TestSupport.waitFor(new SyncSharedPreferences(initial)::hasLastSync);
        TestSupport.runSync();

        // The dialog appears when the screen is returned to, so the latest dialog is read only
        // after leaveAndComeBack.
        TestSupport.leaveAndComeBack(initial);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
