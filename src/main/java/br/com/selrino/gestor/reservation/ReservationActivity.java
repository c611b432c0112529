/*
 * Hosts a two-tab pager: a reservation tab that turns the reservation into a service order, and a
 * client tab. onCreate builds the database-backed helpers and creates both fragments through
 * setupViewPager. It then passes the intent's reservation and client to the reservation fragment
 * as arguments and wires a ReservationPresenter to that fragment. The reservation fragment reports
 * each loaded client back through a callback, which feeds the client tab and points the floating
 * button at the client editor. A reservation whose start is older than the configured tolerance
 * opens a blocking dialog that closes the activity.
 */
package br.com.selrino.gestor.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TabsViewPagerAdapter;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.client.DriverModuleFragment;
import br.com.selrino.gestor.client.addeditrotary.AddEditRotaryClientActivity;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ReservationHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.FancyBehavior;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;

public class ReservationActivity extends BaseActivity {

    public static final String EXTRA_RESERVATION = "EXTRA_RESERVATION";
    public static final String EXTRA_CLIENT      = "EXTRA_CLIENT";
    public static final int    REQUEST_CODE      = 1;

    @BindView(R.id.submitButton)
    protected MaterialButton mButton;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.viewPager)
    protected ViewPager mViewPager;

    @BindView(R.id.tabs)
    protected TabLayout mTabLayout;

    @BindView(R.id.fab)
    protected FloatingActionButton mFab;

    @BindView(R.id.gradient)
    protected View mView;

    private ReservationFragment mReservationFragment;
    private DriverModuleFragment mDriverModuleFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // All helpers share one database helper; the service order helper also needs settings,
        // printer and vibrator, and the printer helper gets this activity as its context first.
        DatabaseHelper dbHelper          = App.getDbHelper(this);
        ClientHelper clientHelper        = new ClientHelper(dbHelper);
        VehicleHelper vehicleHelper      = new VehicleHelper(dbHelper);
        UserHelper userHelper            = new UserHelper(dbHelper);
        QrCodeHelper qrCodeHelper        = new QrCodeHelper(dbHelper);
        ReservationHelper reservationHelper = new ReservationHelper(dbHelper);

        PrinterHelper printerHelper = getPrinterHelper();

        printerHelper.setContext(this);

        ServiceOrderHelper serviceOrderHelper = new ServiceOrderHelper(dbHelper, getSettingsHelper(), printerHelper, getVibrator());

        // Must run before the extras are handled because it creates mReservationFragment, which is
        // given arguments and a presenter below; it also uses the @BindView fields, so they must
        // already be set here.
        setupViewPager(mViewPager);

        if (getIntent().getExtras() != null) {

            Reservation reservation = getIntent().getParcelableExtra(EXTRA_RESERVATION);
            Client client = getIntent().getParcelableExtra(EXTRA_CLIENT);

            Bundle arguments = new Bundle();

            if (reservation != null) {

                // May show the expiry dialog, but the arguments are still filled; the activity
                // only closes once that dialog is confirmed.
                checkExpiredReservation(reservation);
                arguments.putParcelable(EXTRA_RESERVATION, reservation);
            }

            if (client != null) {

                arguments.putParcelable(EXTRA_CLIENT, client);
                // The button opens the editor for the intent's client until the client callback
                // below replaces this listener with the client the fragment loads.
                mFab.setOnClickListener(fabOnClickListener(client));
            }

            // The fragment reads these arguments in onViewCreated, so they must be set before its
            // view is created.
            mReservationFragment.setArguments(arguments);
        }

        // The presenter receives the fragment as its view together with the helpers; this activity
        // keeps no reference to it.
        new ReservationPresenter(mReservationFragment, serviceOrderHelper, clientHelper, vehicleHelper, userHelper, qrCodeHelper, reservationHelper);

        // Apply Fancy behavior of snackbar and button.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mButton.getLayoutParams();
        params.setBehavior(new FancyBehavior<View>());

        // ReservationFragment invokes this callback from onViewCreated and onStart, so it has to
        // be registered before either of them runs.
        mReservationFragment.setClientLoadCallback(client -> {

            mDriverModuleFragment.setClient(client);
            mFab.setOnClickListener(fabOnClickListener(client));
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Every return to the activity, for example from the client editor, shows the reservation
        // tab again.
        mViewPager.setCurrentItem(0);
        // Re-enables the floating button, which its click listener disables before opening the
        // editor.
        mFab.setClickable(true);
    }

    @Override
    protected Toolbar getToolbar() {

        mToolbar.setTitle(R.string.title_reservation_details);
        return mToolbar;
    }

    @Override
    protected int getLayoutResource() {

        return R.layout.activity_reservation;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {

        return true;
    }

    private void setupViewPager(ViewPager viewPager) {

        // Tab order fixes the positions used below: 0 is the reservation tab and 1 is the client
        // tab.
        TabsViewPagerAdapter adapter = new TabsViewPagerAdapter(getSupportFragmentManager());

        mReservationFragment = ReservationFragment.newInstance();
        mDriverModuleFragment = DriverModuleFragment.newInstance();

        adapter.addFragment(mReservationFragment, getString(R.string.title_reservation));
        adapter.addFragment(mDriverModuleFragment, getString(R.string.client));

        viewPager.setAdapter(adapter);
        // startUpdate, instantiateItem and finishUpdate run the pager's transaction by hand so the
        // fields can be assigned now; instantiateItem can return a fragment the manager already
        // holds instead of the new instance, and reassigning keeps the fields on the instances
        // actually shown.
        adapter.startUpdate(viewPager);
        mReservationFragment = (ReservationFragment) adapter.instantiateItem(viewPager, 0);
        mDriverModuleFragment = (DriverModuleFragment) adapter.instantiateItem(viewPager, 1);
        adapter.finishUpdate(viewPager);
        mTabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override public void onPageSelected(int position) {

                super.onPageSelected(position);

                // Clears focus and hides the keyboard so input started on one tab does not stay
                // open over the other.
                getWindow().getDecorView().clearFocus();
                ActivityUtils.hideKeyboard(ReservationActivity.this);

                // Only the reservation tab shows the submit button and its gradient; the client
                // tab shows the floating button instead.
                if (position == 0) {

                    mButton.setVisibility(View.VISIBLE);
                    mView.setVisibility(View.VISIBLE);

                    mFab.hide();
                } else {

                    mButton.setVisibility(View.GONE);
                    mView.setVisibility(View.GONE);

                    mFab.show();
                }
            }
        });
    }

    private void goToAddEditActivity(Client client) {

        startActivityForResult(new Intent(this, AddEditRotaryClientActivity.class).putExtra(EXTRA_CLIENT, client), REQUEST_CODE);
    }

    private View.OnClickListener fabOnClickListener(Client client) {

        return view -> {

            // Disabling the view stops a second tap from starting the editor twice; onResume makes
            // it clickable again.
            view.setClickable(false);
            goToAddEditActivity(client);
        };
    }

    private void checkExpiredReservation(Reservation reservation) {

        int toleranceTime = getSettingsHelper().getState().getPreReserveToleranceTime();

        // A tolerance of 0 turns the expiry check off.
        if (toleranceTime != 0) {

            // Minutes elapsed from the reservation start until now; a start in the future gives a
            // negative value and never expires.
            long reservationTimeInMinutes =
                    DateTimeUtil.convertMillisToMinutes(DateTimeUtil.getCurrentDateTime().getMillis() -
                                                        DateTime.parse(reservation.getStartDateTime(), DateTimeUtil.getDateTimeFormatter()).getMillis());

            // Example: start at 10:00, now 10:45 and tolerance 30 give 45 > 30, so the dialog
            // shows; at exactly 30 minutes it does not.
            if (reservationTimeInMinutes > toleranceTime) {

                String timeToleranceStringFormat = DateTimeUtil.convertMinutesToTimeString((long) toleranceTime);
                String content = getString(R.string.content_expired_reservation) + timeToleranceStringFormat + " .";

                // Not cancelable and not auto-dismissed, so the only way out is OK, which finishes
                // the activity.
                new MaterialDialog.Builder(this).title(R.string.title_expired_reservation)
                        .titleColor(getResources().getColor(R.color.colorYellow))
                        .content(content)
                        .positiveText(android.R.string.ok)
                        .onPositive((dialog, which) -> finish())
                        .cancelable(false)
                        .autoDismiss(false)
                        .build()
                        .show();
            }
        }
    }
}
