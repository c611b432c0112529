/*
 * Sits between the reservation screen and the data helpers: most methods pass a call straight to a
 * service order, client, user, vehicle or reservation helper. Card-code checks are the exception,
 * as they validate a typed code and report each problem through the view. The constructor stores
 * the helpers and then registers itself with the view. Connecting a card code first runs that
 * check, then hands the code and the resulting boolean to the service order helper to persist.
 */
package br.com.selrino.gestor.reservation;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ReservationHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ReservationPresenter implements ReservationContract.Presenter {

  private ReservationContract.View mView;

  private ClientHelper mClientHelper;
  private ServiceOrderHelper mServiceOrderHelper;
  private VehicleHelper mVehicleHelper;
  private UserHelper mUserHelper;
  private QrCodeHelper mQrCodeHelper;
  private ReservationHelper mReservationHelper;

  public ReservationPresenter(ReservationContract.View view,
                              ServiceOrderHelper serviceOrderHelper,
                              ClientHelper clientHelper,
                              VehicleHelper vehicleHelper,
                              UserHelper userHelper,
                              QrCodeHelper qrCodeHelper,
                              ReservationHelper reservationHelper) {

    mView = view;
    mServiceOrderHelper = serviceOrderHelper;
    mClientHelper = clientHelper;
    mVehicleHelper = vehicleHelper;
    mUserHelper = userHelper;
    mQrCodeHelper = qrCodeHelper;
    mReservationHelper = reservationHelper;

    // All fields are assigned before this call, so the view can use the presenter as soon as it
    // receives it.
    view.setPresenter(this);
  }

  @Override
  public void start() {

  }

  @Override
  public ServiceOrder fetchServiceOrderByCode(String serviceOrderCode) {
    return mServiceOrderHelper.getServiceOrderByCode(serviceOrderCode);
  }

  @Override
  public ServiceOrder createServiceOrder(String plate, String typePrice,
                                         String vehicleModel,
                                         String vehicleColor, Client client,
                                         String serviceOrderCode, int userId) {

    return mServiceOrderHelper.createByReservation(plate, typePrice, vehicleModel, vehicleColor,
      client, mVehicleHelper, serviceOrderCode, userId);
  }

  @Override
  public int updateUser(User user) throws Exception {
    return mUserHelper.updateUser(user);
  }

  @Override
  public ServiceOrder connectCodeToNewServiceOrderAndPersist(ServiceOrder serviceOrder, String cardCode,
                                                             CurrentUserSharedPreferences userPreferences,
                                                             String printerType) {

    // The check runs before the helper call, so any warning is already on screen, and its boolean
    // goes to the helper as the last argument.
    return mServiceOrderHelper.connectCodeToNewServiceOrderAndPersist(serviceOrder, mClientHelper, cardCode,
      userPreferences, printerType, checkCodeToNewServiceOrder(cardCode));
  }

  /**
   * Returns true only for code 0, or for a code linked to the establishment that no pending
   * service order holds. A bad format shows two warnings, one from isCardCodeCorrect and one
   * below. For example, "12a" fails on format, while "000" parses to 0 and passes.
   */
  @Override
  public boolean checkCodeToNewServiceOrder(String cardCode) {
    if (isCardCodeCorrect(cardCode)) {
      int qrCode = Integer.parseInt(cardCode);

      // Zero is accepted without any lookup, so "0" and "000000" both pass.
      if (qrCode == 0) {
        return true;
      }

      if (!mQrCodeHelper.isConnected(qrCode)) {
        mView.showWarningMessageToNewServiceOrder(R.string.card_code_establishment_not_associated_error);
        return false;
      }

      // A pending service order already using this code makes it unavailable.
      if (mServiceOrderHelper.searchPendingByQrCode(qrCode) != null) {
        mView.showWarningMessageToNewServiceOrder(R.string.card_code_is_used_error);
        return false;
      }

      return true;
    } else {
      // Only this branch falls through to the final return false; every other false case returns
      // early.
      mView.showWarningMessageToNewServiceOrder(R.string.card_code_format_error);
    }

    return false;
  }

  @Override
  public Dao.CreateOrUpdateStatus createClient(Client client) {
    return mClientHelper.createOrUpdateClient(client);
  }

  @Override
  public Dao.CreateOrUpdateStatus createReservation(Reservation reservation) throws Exception {
    return mReservationHelper.createReservation(reservation);
  }

  @Override
  public Client fetchClientById(String clientId) {
    return mClientHelper.getClientById(clientId);
  }

  @Override
  public List<ServiceOrder> searchServiceOrderByPlate(String plate) {

    return mServiceOrderHelper.searchPendingByPlate(plate);
  }

  /**
   * Accepts a string that parses as an int and is no longer than CARD_CODE_LENGTH. A sign counts
   * toward the length, so with 6, "123456" and "-12345" pass and "1234567" fails. Each failure
   * shows the format warning through the view.
   */
  private boolean isCardCodeCorrect(String cardCode) {
    boolean state = false;
    try {
      // Parsed only to test the format, and the value is thrown away. Null, empty or non-numeric
      // input throws here and ends in the catch, leaving state false.
      Integer.parseInt(cardCode);

      // Card codes have at most 6 digits
      state = cardCode.length() <= QrCodeHelper.CARD_CODE_LENGTH;

      if (!state) {
        mView.showQrCodeWarningMessage(R.string.card_code_format_error);
      }

    } catch (Exception e) {
      mView.showQrCodeWarningMessage(R.string.card_code_format_error);
    }

    return state;
  }
}
