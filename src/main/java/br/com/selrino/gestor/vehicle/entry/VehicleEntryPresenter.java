/*
 * Presenter for the vehicle entry screen. Most view requests go straight to the injected helpers.
 * It also checks card codes before a new service order, keeps at most one background price
 * calculation running, and creates service orders paid in advance. For credit or debit payments on
 * the "bitech" Lio flavors, the order is stored only from a PaymentHelper callback after the
 * terminal reports the payment; every other payment stores the order at once. The price task and
 * the order manager helper are the mutable state the methods share. The constructor does not set
 * the order manager helper; only setOrderManagerHelper does.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.util.Log;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PaymentHelper;
import br.com.selrino.gestor.helpers.PriceHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ServiceHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.UserHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.vehicle.CalculateServiceOrderPrice;

import cielo.orders.domain.Order;
import cielo.sdk.order.payment.PaymentError;

import com.j256.ormlite.dao.Dao;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class VehicleEntryPresenter implements VehicleEntryContract.Presenter {

  /**
   * Holds Rx subscriptions for this presenter; clearSubscriptions disposes them but leaves the
   * container usable for later additions.
   */
  private final CompositeDisposable mDisposable = new CompositeDisposable();
  private VehicleEntryContract.View mView;
  /**
   * Last price calculation task started. It is replaced only once it reports it is no longer
   * calculating, so two calculations never overlap through this presenter.
   */
  private CalculateServiceOrderPrice mCalculateServiceOrderPrice;
  private ServiceHelper mServiceHelper;
  private ServiceOrderHelper mServiceOrderHelper;
  private ClientHelper mClientHelper;
  private VehicleHelper mVehicleHelper;
  private QrCodeHelper mQrCodeHelper;
  private PriceHelper mPriceHelper;
  private UserHelper mUserHelper;
  private FinancialHelper mFinancialHelper;
  private TransactionHelper mTransactionHelper;
  private SettingsHelper mSettingsHelper;

  /**
   * Assigned only through setOrderManagerHelper and passed to PaymentHelper in the Lio card branch
   * of createAdvancePaymentServiceOrder.
   */
  private OrderManagerHelper mOrderManagerHelper;

  public VehicleEntryPresenter(VehicleEntryContract.View view,
      ServiceHelper serviceHelper,
      ServiceOrderHelper serviceOrderHelper,
      ClientHelper clientHelper,
      VehicleHelper vehicleHelper,
      PriceHelper priceHelper,
      QrCodeHelper qrCodeHelper,
      UserHelper userHelper,
      FinancialHelper financialHelper,
      TransactionHelper transactionHelper,
      SettingsHelper settingsHelper) {
    mView = view;
    mServiceHelper = serviceHelper;
    mClientHelper = clientHelper;
    mVehicleHelper = vehicleHelper;
    mServiceOrderHelper = serviceOrderHelper;
    mQrCodeHelper = qrCodeHelper;
    mPriceHelper = priceHelper;
    mUserHelper = userHelper;
    mFinancialHelper = financialHelper;
    mTransactionHelper = transactionHelper;
    mSettingsHelper = settingsHelper;

    // Registers this presenter with the view so that view events reach the methods below.
    mView.setPresenter(this);
  }

  @Override
  public void start() {

  }

  @Override
  public void clearSubscriptions() {
    mDisposable.clear();
  }

  @Override
  public void updateServicesList(List<Service> services) {
    mServiceHelper.addOrRemoveServiceBehavior(services);
  }

  @Override
  public List<String> getPriceList() {
    return mPriceHelper.getPriceList();
  }

  @Override
  public List<Service> getEstablishmentServices() {
    return mServiceHelper.getEstablishmentServices();
  }

  @Override
  public List<Service> getServiceOrderServices() {
    return mServiceHelper.getServiceOrderServices();
  }

  @Override
  public Invoice fetchPendingInvoice(Client client) {
    return mClientHelper.getPendingInvoice(client);
  }

  @Override
  public ServiceOrder createServiceOrder(String plate,
      String typePrice,
      String observations,
      String vehicleModel,
      String vehicleColor,
      Client client,
      Integer onlyService,
      String serviceOrderCode,
      int userId) {
    // The services attached to the order come from ServiceHelper's current service order list, not
    // from a parameter, so that list must already reflect the user's choices.
    return mServiceOrderHelper.create(plate, typePrice, observations, vehicleModel, vehicleColor,
        getServiceOrderServices(), client, onlyService, mVehicleHelper, serviceOrderCode, userId);
  }

  @Override
  public ServiceOrder fetchServiceOrderByCode(String serviceOrderCode) {
    return mServiceOrderHelper.getServiceOrderByCode(serviceOrderCode);
  }

  @Override
  public Client searchClientByCode(int cardCode) {
    return mClientHelper.searchClientByCode(cardCode);
  }

  @Override
  public Client searchClientByPlate(String plate) {
    return mClientHelper.searchClientByPlate(plate);
  }

  @Override
  public boolean checkClientSlots(Client client) throws Exception {
    return mClientHelper.checkClientSlots(client, mServiceOrderHelper);
  }

  @Override
  public List<String> getAllPlates() {
    return mVehicleHelper.getAll();
  }

  @Override
  public Vehicle fetchVehicleByPlate(String plate) {
    return mVehicleHelper.getVehicleByPlate(plate);
  }

  @Override
  public ServiceOrder connectCodeToNewServiceOrderAndPersist(ServiceOrder serviceOrder,
      String cardCode,
      CurrentUserSharedPreferences sharedPreferences,
      String printerType) {
    // The last argument is the result of checkCodeToNewServiceOrder. That check may already have
    // shown warnings on the view before the helper runs.
    return mServiceOrderHelper
        .connectCodeToNewServiceOrderAndPersist(serviceOrder, mClientHelper, cardCode,
            sharedPreferences, printerType, checkCodeToNewServiceOrder(cardCode));
  }

  @Override
  public boolean isCardCodeCorrect(String cardCode) {
    // Stays false unless the code parses as an int and is short enough.
    boolean isCorrect = false;

    try {
      // Used only to reject input that is not an int, such as letters, an empty string, or a value
      // beyond int range. The parsed value is discarded.
      Integer.parseInt(cardCode);

      // The length counts characters, including leading zeros or a sign, so "0007" counts as 4
      // characters and "-5" as 2.
      if (cardCode.length() <= QrCodeHelper.CARD_CODE_LENGTH) {
        isCorrect = true;
      } else {
        mView.showQrCodeWarningMessage(R.string.card_code_format_error);
      }
    } catch (Exception e) {
      // Parse failures get the same format warning as codes that are too long.
      mView.showQrCodeWarningMessage(R.string.card_code_format_error);
    }

    return isCorrect;
  }

  @Override
  public boolean checkCodeToNewServiceOrder(String cardCode) {
    // A malformed code makes the view receive two warnings: the QR warning from isCardCodeCorrect
    // and this new-order warning.
    if (!isCardCodeCorrect(cardCode)) {
      mView.showWarningMessageToNewServiceOrder(R.string.card_code_format_error);
      return false;
    } else {
      int cardCodeInt = Integer.parseInt(cardCode);

      // A code of zero, such as "0" or "000", skips both the association check and the in-use
      // check and is accepted.
      if (cardCodeInt != 0) {
        if (!mQrCodeHelper.isConnected(Integer.parseInt(cardCode))) {
          mView.showWarningMessageToNewServiceOrder(R.string.card_code_establishment_not_associated_error);
          return false;
        } else {
          // A pending service order already holding this numeric code means the card is in use, so
          // the new order is refused.
          if (mServiceOrderHelper.searchPendingByQrCode(cardCodeInt) != null) {
            mView.showWarningMessageToNewServiceOrder(R.string.card_code_is_used_error);
            return false;
          }
        }
      }

      return true;
    }
  }

  @Override
  public List<ServiceOrder> searchPendingOSByPlate(String plate) {
    return mServiceOrderHelper.searchPendingServiceOrderByPlate(plate);
  }

  @Override
  public List<Service> fetchClientServices(String serviceIdsJson) {
    return mClientHelper.fetchClientServices(serviceIdsJson);
  }

  @Override
  public List<Client> searchClientsByPlate(String vehiclePlate) throws Exception {
    return mClientHelper.searchClientsByPlate(vehiclePlate);
  }

  @Override
  public Client fetchClientById(String clientId) {
    return mClientHelper.getClientById(clientId);
  }

  @Override
  public int updateUser(User user) throws Exception {
    return mUserHelper.updateUser(user);
  }

  @Override
  public Dao.CreateOrUpdateStatus updateClient(Client client) {
    return mClientHelper.createOrUpdateClient(client);
  }

  @Override
  public List<String> fetchPaymentMethodsNames() {
    return mFinancialHelper.getPaymentMethodsNames();
  }

  @Override
  public void calculateServiceOrderPrice(ServiceOrder serviceOrder,
      CalculateServiceOrderPrice.TaskCompleteCallback callback) {
    // A task starts when none exists yet or when the previous one has finished. While one is still
    // calculating, the request is dropped and this callback is never registered.
    if (mCalculateServiceOrderPrice == null) {
      mCalculateServiceOrderPrice =
          new CalculateServiceOrderPrice(serviceOrder, mPriceHelper, mClientHelper, callback);
      mCalculateServiceOrderPrice.execute();
    } else if (!mCalculateServiceOrderPrice.isCalculating()) {
      mCalculateServiceOrderPrice =
          new CalculateServiceOrderPrice(serviceOrder, mPriceHelper, mClientHelper, callback);
      mCalculateServiceOrderPrice.execute();
    }
  }

  @Override
  public void killPriceCalculation() {
    // Does nothing if no calculation has been started.
    if (mCalculateServiceOrderPrice != null) {
      mCalculateServiceOrderPrice.killCalculation();
    }
  }

  @Override
  public void createAdvancePaymentServiceOrder(ServiceOrder serviceOrder,
      CurrentUserSharedPreferences sharedPreferences, String selectedPaymentMethodName,
      String cardCode) {
    final String printType =
        sharedPreferences.getPrinterSharedPreferences().getPrinterType();
    final User currentUser = sharedPreferences.getCurrentUser();
    // These payment type values are compared with the method's primitive id to detect card
    // payments.
    final int credit = EnumPaymentType.CREDIT.getValue();
    final int debit = EnumPaymentType.DEBIT.getValue();
    // True if either the Lio flavor or the Lio bitech flavor equals "bitech".
    final boolean isLioFlavor =
        "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

    // Resolves the method name the user picked into the PaymentMethod used by both branches and by
    // RPS generation.
    final PaymentMethod paymentMethod = mFinancialHelper
        .getPaymentMethodByName(selectedPaymentMethodName);

    // Card payments on Lio devices go through the terminal before the order is stored
    if ((paymentMethod.getPrimitivePaymentMethodId() == credit
        || paymentMethod.getPrimitivePaymentMethodId() == debit) && isLioFlavor) {
      // The order is persisted only in onServiceOrderPayment, after the terminal pays. The Lio
      // order id is passed as the payment id, unlike the direct branch, which passes null.
      new PaymentHelper(mOrderManagerHelper, new PaymentHelper.PaymentCallback() {
        @Override
        public void onStart() {
          Log.d("TAG", "onStart() payment lio");
        }

        @Override
        public void onTransactionPayment(Order updatedOrder, Transaction transaction) {

        }

        @Override
        public void onServiceOrderPayment(Order updatedOrder, ServiceOrder serviceOrder) {
          // Any exception while persisting is printed and reported to the view as a payment error.
          try {
            // The card code is checked again inside paidServiceOrder, so format or usage warnings
            // can reach the view at this point.
            int osId = paidServiceOrder(serviceOrder, sharedPreferences, paymentMethod,
                currentUser, cardCode, printType, updatedOrder.getId());

            // A positive id means the order was stored. Otherwise nothing further happens and the
            // screen stays open.
            if (osId > 0) {
              Log.d("TAG", "SERVICE ORDER CREATED WITH SUCCESS: " + osId);
              // Records the new order's id, plate and chosen payment method name in the current
              // user's preferences.
              sharedPreferences.setCurrentServiceOrderPlate(serviceOrder.getServiceOrderId(),
                  serviceOrder.getPlate(), selectedPaymentMethodName);
              mView.finish();
            }
          } catch (Exception e) {
            e.printStackTrace();
            mView.showPaymentErrorMessage(e.toString());
          }
        }

        @Override
        public void onInvoicePayment(Order updatedOrder, Invoice invoice) {

        }

        @Override
        public void onCancel() {
          // A cancelled payment clears the stored order id, plate and method name with nulls
          // before telling the view.
          sharedPreferences.setCurrentServiceOrderPlate(null, null, null);

          mView.showPaymentCancelMessage();
        }

        @Override
        public void onError(PaymentError paymentError) {
          // Errors clear the stored order data the same way as a cancel and show the terminal's
          // error description.
          sharedPreferences.setCurrentServiceOrderPlate(null, null, null);
          mView.showPaymentErrorMessage(paymentError.getDescription());
        }
      }).payServiceOrder(serviceOrder, paymentMethod.getPrimitivePaymentMethodId(),
          currentUser.getName());
    } else {
      // Covers non-card methods and card methods on other flavors: the order is stored
      // synchronously with no payment id.
      final int osId =
          paidServiceOrder(serviceOrder, sharedPreferences, paymentMethod, currentUser,
              cardCode, printType, null);

      if (osId > 0) {
        Log.d("TAG", "SERVICE ORDER CREATED WITH SUCCESS: " + osId);
        sharedPreferences.setCurrentServiceOrderPlate(serviceOrder.getServiceOrderId(),
            serviceOrder.getPlate(), selectedPaymentMethodName);
        mView.finish();
      }
    }
  }

  private int paidServiceOrder(ServiceOrder serviceOrder,
      CurrentUserSharedPreferences sharedPreferences,
      PaymentMethod paymentMethod, User currentUser, String cardCode,
      String printerType, String paymentId) {

    // The charged value is the order amount plus the services amount. For example, 20.0 + 15.0
    // gives 35.0, which is passed to RPS generation.
    Double amount = serviceOrder.getAmount() + serviceOrder.getAmountServices();
    // Automatic RPS settings are read from the current settings state on each call, so changes
    // take effect on the next payment.
    final RpsAutomaticGenerate rpsAutomaticGenerateObject = mSettingsHelper
        .getState().getRpsAutomaticGenerateObject();
    Rps rps = mTransactionHelper.generateServiceOrderRpsCode(
        rpsAutomaticGenerateObject, paymentMethod, amount, currentUser, 0);

    // Passes the freshly computed card code validity flag along with the generated RPS. Any
    // checkCodeToNewServiceOrder warnings are shown again here.
    return mServiceOrderHelper.createAdvancePaymentServiceOrder(serviceOrder, mClientHelper,
        mTransactionHelper, sharedPreferences, paymentMethod, rps,
        cardCode, printerType, paymentId, checkCodeToNewServiceOrder(
            cardCode));
  }

  /**
   * Must be called before a Lio card payment for PaymentHelper to receive an order manager instead
   * of null.
   */
  public void setOrderManagerHelper(OrderManagerHelper orderManagerHelper) {
    mOrderManagerHelper = orderManagerHelper;
  }
}
