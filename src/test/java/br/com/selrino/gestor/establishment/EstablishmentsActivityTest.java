/*
 * Checks the establishment chooser shown after login. Choosing the first establishment must open a
 * session, store the session and establishment in the user preferences and start the main screen
 * with a sync flag. The chooser can be stopped and resumed while the session request is pending
 * and still open one when tapped again. Choosing the second establishment leads to the cashier,
 * which shows the app-permission error.
 */
package br.com.selrino.gestor.establishment;

import android.content.Intent;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the establishment after logging in: the session opens on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EstablishmentsActivityTest {

    /**
     * JUnit runs this server rule around each test; it answers the session requests.
     */
    @Rule
    public final ExternalResource mServer = TestSupport.server();

    @Test
    public void choosingAnEstablishmentOpensItsSessionAndGoesOn() throws Exception {
        // The index is the establishment's row in the list.
        EstablishmentsActivity establishments = TestSupport.chooseEstablishment(0);
        // The session opens over the network, so the test waits for the next activity before
        // reading it.
        TestSupport.waitFor(() -> shadowOf(establishments).peekNextStartedActivity() != null);

        Intent next = shadowOf(establishments).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is told to sync on start through a boolean extra named "sync".
        assertTrue(next.getBooleanExtra("sync", false));
        CurrentUserSharedPreferences preferences = new CurrentUserSharedPreferences(establishments);
        // The session is stored in the user preferences before the main screen starts.
        assertNotNull(preferences.getCurrentSession());
        assertEquals("Estacionamento Centro", preferences.getCurrentEstablishment().getEstablishmentName());
    }

    @Test
    public void aSessionLeftOpeningWhenTheScreenStopsCanBeOpenedAgain() throws Exception {
        EstablishmentsActivity establishments = TestSupport.chooseEstablishment(0);
        // Stopping the screen before the answer comes drops the request.
        TestSupport.leaveAndComeBack(establishments);
        // Tapping the same row again must start a request that completes and starts the next
        // activity.
        RecyclerView list = establishments.findViewById(R.id.recyclerViewEstablishments);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> shadowOf(establishments).peekNextStartedActivity() != null);
    }

    @Test
    public void establishmentWithoutAppPermissionShowsThePermissionError() throws Exception {
        // For this establishment, the main screen starts the cashier itself without a tap, and the
        // cashier shows its error in a MaterialDialog.
        InitialActivity initial = TestSupport.launchNext(TestSupport.chooseEstablishment(1));
        CashierActivity cashier = TestSupport.launchNext(initial);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(cashier.getString(R.string.app_permission_error), dialog.getContentView().getText().toString());
    }
}
