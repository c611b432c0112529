/*
 * Shows a reservation's vehicle, protocol, dates, price type and amount, and turns the reservation
 * into a service order when the activity's submit button is pressed. onViewCreated reads the
 * reservation and client from the arguments, saves the client through the presenter, fills the
 * views and reports the client to the host through ClientLoadCallback. A submit builds the order
 * with a fresh code. It then either enters the order at once with card code "0" or, under the FREE
 * printer setting, opens the scanner, whose result onStart picks up from the user preferences.
 * entry persists the order, marks the reservation OUT and not synced, saves it and finishes the
 * activity.
 */
package br.com.selrino.gestor.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.scanner.ScannerActivity;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.Validation;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class ReservationFragment extends BaseFragment implements ReservationContract.View {

    /**
     * Same string as ReservationActivity.EXTRA_RESERVATION, which the activity uses to fill these
     * arguments, so the two must stay equal.
     */
    static final String EXTRA_RESERVATION = "EXTRA_RESERVATION";
    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";

    @BindView(R.id.protocol)
    protected TextView mProtocol;

    @BindView(R.id.startDate)
    protected TextView mStartDate;

    @BindView(R.id.endDate)
    protected TextView mEndDate;

    @BindView(R.id.vehicleInfo)
    protected TextView mVehicleInfo;

    @BindView(R.id.typePrice)
    protected TextView mTypePrice;

    @BindView(R.id.totalAmount)
    protected TextView mTotalAmount;

    private Reservation mReservation;

    private CoordinatorLayout mCoordinatorLayout;

    private ProgressBar mProgressBar;

    private ServiceOrder mNewServiceOrder;

    private ReservationContract.Presenter mPresenter;

    private ClientLoadCallback mCallback;

    public interface ClientLoadCallback {

        void onLoaded(Client client);
    }

    public static ReservationFragment newInstance() {

        return new ReservationFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The views are looked up in the activity's layout, so nothing can be done while the
        // fragment is detached.
        if (getActivity() == null) return;

        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);

        MaterialButton button = getActivity().findViewById(R.id.submitButton);
        mProgressBar = getActivity().findViewById(R.id.loadingProgress);

        if (getArguments() != null) {

            mReservation = getArguments().getParcelable(EXTRA_RESERVATION);
            Client client = getArguments().getParcelable(EXTRA_CLIENT);

            // Without both a reservation and a client, the submit button gets no listener and the
            // views stay unfilled.
            if (mReservation != null && client != null) {

                try {

                    // A failure saving the client is only printed; the screen is still filled and
                    // the submit still works.
                    Dao.CreateOrUpdateStatus status = mPresenter.createClient(client);

                    if (status.isCreated() || status.isUpdated()) {

                        Log.d("TAG", "CLIENT CREATED WITH SUCCESS: " + status.toString());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                bindData(mReservation);

                // Relies on the host having set the callback already; ReservationActivity does so
                // in onCreate.
                mCallback.onLoaded(client);

                button.setOnClickListener(v -> {

                    // Any service order returned for the plate blocks a new one, and the press
                    // only shows a snackbar.
                    List<ServiceOrder> pendingPlates = mPresenter.searchServiceOrderByPlate(mReservation.getPlate());

                    if (!pendingPlates.isEmpty()) {

                        showSnackbar(mCoordinatorLayout,
                                getString(R.string.plate_pending),
                                Snackbar.LENGTH_LONG,
                                R.drawable.snackbar_background_error,
                                android.R.color.white);
                    } else {

                        // Leaves mNewServiceOrder as it was when the price type is empty or when a
                        // dialog reports a bad plate or code.
                        setupNewServiceOrder(mReservation, client);

                        if (mNewServiceOrder != null) {

                            EnumPrinter type = ((BaseActivity) getActivity()).getSettingsHelper().getState().getPrintEnum();
                            // Printers other than FREE enter the order at once with card code "0";
                            // FREE sends the user to the scanner, and onStart finishes the entry
                            // when the fragment starts again.
                            if (!type.equals(EnumPrinter.FREE)) entry(mNewServiceOrder, "0");
                            else startActivity(new Intent(getActivity(), ScannerActivity.class));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        if (getActivity() == null) return;

        CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
        String result = pref.getScannerResult();

        // Runs after returning from ScannerActivity: a non-empty scanned code that the presenter
        // accepts becomes the card code.
        if (!TextUtils.isEmpty(result) && mPresenter.checkCodeToNewServiceOrder(result)) {

            // mNewServiceOrder was built by the submit click that opened the scanner. If the
            // fragment was recreated since then, it is built again from the arguments.
            if (mNewServiceOrder == null && mReservation != null && getArguments() != null) {

                setupNewServiceOrder(mReservation, getArguments().getParcelable(EXTRA_CLIENT));
            }

            if (mNewServiceOrder != null) entry(mNewServiceOrder, result);
            // Clearing the result stops the same code from being entered again on a later start.
            pref.clearScannerResult();
        } else if (pref.thereIsClientCreated()) {

            // Otherwise, a client flagged as created in the preferences is loaded by its stored id
            // and sent to the host so the client tab and the floating button follow it;
            // setClientCreated(null, 0) then lowers the flag.
            showSnackbar(mCoordinatorLayout,
                         getString(R.string.client_save_success),
                         Snackbar.LENGTH_LONG,
                         R.drawable.snackbar_background_success,
                         android.R.color.white);

            String id = pref.getCurrentClientId();
            Client client = mPresenter.fetchClientById(id);
            mCallback.onLoaded(client);

            pref.setClientCreated(null, 0);
        }
    }

    @Override protected int getFragmentLayout() {

        return R.layout.fragment_reservation;
    }

    @Override
    public void setPresenter(ReservationContract.Presenter presenter) {

        mPresenter = presenter;
    }

    @Override public void showQrCodeWarningMessage(int message) {

        GeneralMessages.warningDialog(getString(message), getActivity());
    }

    @Override public void showWarningMessageToNewServiceOrder(int message) {

        if (getActivity() == null) return;

        GeneralMessages.warningDialog(getString(message), getActivity());

        CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
        pref.clearScannerResult();
    }

    private void bindData(Reservation reservation) {

        // The progress bar stays visible until a reservation is bound.
        mProgressBar.setVisibility(View.GONE);

        String plate = reservation.getPlate();
        String model = reservation.getVehicleModel() != null ? reservation.getVehicleModel().trim() : "";
        String color = reservation.getVehicleColor() != null ? reservation.getVehicleColor().trim() : "";

        // Appends whichever of model and color is non-blank: plate ABC1234 with model Gol and
        // color Prata gives "ABC1234 - Gol / Prata", with only the model "ABC1234 - Gol", and with
        // neither just the plate.
        if (!TextUtils.isEmpty(model) && TextUtils.isEmpty(color)) plate += " - " + model;
        else if (TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) plate += " - " + color;
        else if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color)) plate += " - " + model + " / " + color;

        mVehicleInfo.setText(plate);
        mProtocol.setText(reservation.getProtocol());

        // Dates stored in the app's format are shown in the Brazilian format.
        DateTime startDateTime = DateTime.parse(reservation.getStartDateTime(), DateTimeUtil.getDateTimeFormatter());
        mStartDate.setText(startDateTime.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        DateTime endDateTime = DateTime.parse(reservation.getEndDateTime(), DateTimeUtil.getDateTimeFormatter());
        mEndDate.setText(endDateTime.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        // The pt-BR locale uses a decimal comma, so an amount of 12.5 shows as "R$ 12,50".
        String totalAmount = "R$ " + String.format(new Locale("pt", "BR"), "%.2f", reservation.getAmount());
        mTypePrice.setText(reservation.getTypePrice());
        mTotalAmount.setText(totalAmount);
    }

    private void setupNewServiceOrder(Reservation reservation, Client client) {

        if (getActivity() == null) return;

        // An empty price type skips order creation without any message.
        if (!TextUtils.isEmpty(reservation.getTypePrice())) {

            if (Validation.isPlate(reservation.getPlate())) {

                CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
                User user = pref.getCurrentUser();

                // The code is the user code followed by the next count: user code U with count 41
                // tries U42, and if U42 is taken then U43, and so on.
                int count = user.getServiceOrderCount() + 1;
                String newCode = user.getUserCode() + count;

                if (!Validation.isNullOrEmpty(newCode)) {

                    // Skip codes already taken by existing service orders.
                    while (mPresenter.fetchServiceOrderByCode(newCode) != null) {

                        count++;
                        newCode = user.getUserCode() + count;
                    }

                    // The advanced count is stored on the user before the order is entered, so the
                    // number is used up even if the order is never entered; an update failure is
                    // only printed.
                    user.setServiceOrderCount(count);

                    try {

                        int status = mPresenter.updateUser(user);

                        if (status > 0) Log.d("TAG", "UPDATE USER WITH SUCCESS: " + status);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    mNewServiceOrder = mPresenter.createServiceOrder(reservation.getPlate(),
                                                                     reservation.getTypePrice(),
                                                                     reservation.getVehicleModel(),
                                                                     reservation.getVehicleColor(),
                                                                     client,
                                                                     newCode,
                                                                     user.getUserId());
                } else {

                    GeneralMessages.errorDialog(getString(R.string.service_order_generating_error), getActivity());
                }
            } else {

                GeneralMessages.warningDialog(getString(R.string.plate_wrong_format_warning), getActivity());
            }
        }
    }

    /**
     * newCode is the card code linked to the order, "0" without a scanner and otherwise the
     * scanned value; a null result from the presenter leaves the reservation and the screen as
     * they are.
     */
    private void entry(ServiceOrder serviceOrder, String newCode) {

        if (getActivity() == null) return;

        CurrentUserSharedPreferences pref = ((BaseActivity) getActivity()).getUserPreferences();
        String printType = pref.getPrinterSharedPreferences().getPrinterType();
        ServiceOrder newServiceOrder = mPresenter.connectCodeToNewServiceOrderAndPersist(serviceOrder, newCode, pref, printType);
        if (newServiceOrder != null) {

            if (mReservation != null) {

                // Links the reservation to the new order, sets it to OUT and marks it not synced
                // before saving it.
                mReservation.setServiceOrderId(newServiceOrder.getServiceOrderId());
                mReservation.setSituationId(EnumOperationSituation.OUT.getValue());
                mReservation.setNotSynced();

                try {

                    Dao.CreateOrUpdateStatus status = mPresenter.createReservation(mReservation);

                    if (status.isCreated()) Log.d("TAG", "RESERVATION CREATED WITH SUCCESS!");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // Stores the new order's plate in the user preferences before the activity closes.
            pref.setCurrentServiceOrderPlate(null, newServiceOrder.getPlate(), null);
            getActivity().finish();
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated and onStart both invoke the
     * callback.
     */
    public void setClientLoadCallback(ClientLoadCallback callback) {

        mCallback = callback;
    }
}
