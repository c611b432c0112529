/*
 * Reaches the invoices screen through the main screen's drawer and checks how its lists split the
 * invoices by due date and paid state, and how the toolbar search narrows them. openInvoicesTab
 * and tapFirst are public helpers that the paid-invoice and payment tests reuse: the first selects
 * a ViewPager tab, and the second opens the screen behind a list's first row.
 */
package br.com.selrino.gestor.invoice;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.initial.InitialActivity;

import com.google.android.material.navigation.NavigationView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The invoices screen from the drawer, with the invoices of the initial sync: Carlos Pereira's
 * open invoice is due 10/01/2025 and his December one is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesActivityTest {

    @Rule
    public final ExternalResource mServer = TestSupport.server();

    /**
     * From the main screen, through the drawer's invoices item, to the invoices screen on the tab.
     */
    public static InvoicesActivity openInvoicesTab(int tab) throws Exception {
        InitialActivity initial = TestSupport.openMainScreen();
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_invoices, 0);
        // Once launchNext returns the started screen, the ViewPager item picks the tab; the other
        // tests pair tab 1 with the off-date list and tab 2 with the paid list.
        InvoicesActivity invoices = TestSupport.launchNext(initial);
        ((ViewPager) invoices.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // An always-true condition gives waitFor a single pass, so the tab change can settle
        // before callers read the lists.
        TestSupport.waitFor(() -> true);
        return invoices;
    }

    /**
     * Taps the first invoice of the list and launches the screen it opens.
     */
    public static <T extends Activity> T tapFirst(InvoicesActivity invoices, int listId) throws Exception {
        RecyclerView list = invoices.findViewById(listId);
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // otherwise and the click throws. The caller's assignment decides T, and a mismatched
        // screen fails with a ClassCastException.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return TestSupport.launchNext(invoices);
    }

    @Test
    public void theTabsSplitTheInvoicesByDueDateAndTheSearchFiltersThem() throws Exception {
        // Fixing Joda-Time's clock two days before the open invoice falls due places it on the
        // on-date list and leaves the late list empty.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 1, 8, 12, 0).getMillis());
        InvoicesActivity invoices = openInvoicesTab(0);
        RecyclerView onDate = invoices.findViewById(R.id.recyclerViewClientsOnDate);
        RecyclerView late = invoices.findViewById(R.id.recyclerViewClientsOffDate);
        RecyclerView paid = invoices.findViewById(R.id.recyclerViewPaidInvoices);
        assertTrue(TestSupport.textOf(onDate).contains("Carlos Pereira\nPlacas\nABC1D23\nVencimento\n10/01/2025\n"));
        assertEquals(0, late.getAdapter().getItemCount());
        assertTrue(TestSupport.textOf(paid).contains("Carlos Pereira\nPlacas\nABC1D23\nVencimento\n10/12/2024\n"));

        SearchView search = (SearchView) ((Toolbar) invoices.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // A name with no invoices empties the on-date list; the lowercase plate prefix then brings
        // its one row back, so plates match regardless of case.
        search.setQuery("Mariana", false);
        TestSupport.waitFor(() -> onDate.getAdapter().getItemCount() == 0);
        search.setQuery("abc1", false);
        TestSupport.waitFor(() -> onDate.getAdapter().getItemCount() == 1);
        // The paid list still holds its single row after the plate search.
        assertEquals(1, paid.getAdapter().getItemCount());
    }
}
