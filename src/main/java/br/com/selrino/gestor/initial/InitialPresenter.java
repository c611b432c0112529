/*
 * Drives the start screen's server work and local queries: it calls the sync, plate, session and
 * reservation services, writes their results to the ORMLite tables through DatabaseHelper, and
 * reports back to the view. An initial sync stores the full payload on Schedulers.io, mostly
 * inserting without overwriting, and saves the last sync value at the end. A manual sync instead
 * empties the reference tables and rewrites them. Closing a session sends five unsynced JSON
 * arrays of the kind the create…NotSyncedArray methods obtain from SyncHelper, and a reservation
 * lookup prepares a client for the reservation screen. Network and initial-save subscriptions
 * share mDisposable, which clearSubscriptions empties.
 */
package br.com.selrino.gestor.initial;

import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesPlateApi;
import br.com.selrino.gestor.api.AsyncServicesReservationApi;
import br.com.selrino.gestor.api.AsyncServicesSessionApi;
import br.com.selrino.gestor.api.AsyncServicesSyncApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.ClientHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.InvoiceHelper;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.ServiceOrderHelper;
import br.com.selrino.gestor.helpers.SyncHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.Cashier;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.CostCenter;
import br.com.selrino.gestor.model.Covenant;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.ItemPrice;
import br.com.selrino.gestor.model.ItemSpecialPrice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Price;
import br.com.selrino.gestor.model.Reservation;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.SpecialPrice;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.E_ItemPrice;
import br.com.selrino.gestor.model.dto.sucess.E_ItemSpecialPrice;
import br.com.selrino.gestor.model.dto.sucess.E_Price;
import br.com.selrino.gestor.model.dto.sucess.E_SpecialPrices;
import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;
import br.com.selrino.gestor.model.dto.sucess.ReservationData;
import br.com.selrino.gestor.model.dto.sucess.ReservationResponse;
import br.com.selrino.gestor.model.dto.sucess.SessionResponse;
import br.com.selrino.gestor.model.dto.sync.SyncResponse;
import br.com.selrino.gestor.model.single.ExpenseTransaction;
import br.com.selrino.gestor.model.single.ReceiptTransaction;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;

import retrofit2.HttpException;

/**
 * Apart from the network flows, most public methods are one-line pass-throughs to the injected
 * helpers, so their null handling and exceptions are those of the helper.
 */
public class InitialPresenter implements InitialContract.Presenter{

	private AsyncServicesSyncApi mSyncService;
	private AsyncServicesPlateApi mPlateSyncService;
	private AsyncServicesSessionApi mSessionService;
	private AsyncServicesReservationApi mReservationService;
	/**
	 * Holds the subscriptions of every service call and of the background save of the initial
	 * sync; clearing it disposes every one still held.
	 */
	private final CompositeDisposable mDisposable = new CompositeDisposable();
	private InitialContract.View mView;
	private DatabaseHelper mDbHelper;
	private QrCodeHelper mQrCodeHelper;
	private ServiceOrderHelper mServiceOrderHelper;
	private SyncHelper mSyncHelper;
	private FinancialHelper mFinancialHelper;
	private VehicleHelper mVehicleHelper;
	private CashierHelper mCashierHelper;
	private ClientHelper mClientHelper;
	private TransactionHelper mTransactionHelper;
	private InvoiceHelper mInvoiceHelper;
	private SyncSharedPreferences mSyncSharedPreferences;

	private long mStartTime;

	/**
	 * All collaborators are stored as given with no null checks, and view is dereferenced at once.
	 */
	public InitialPresenter(AsyncServicesSyncApi syncService, AsyncServicesPlateApi plateSyncService, AsyncServicesSessionApi sessionService,
							AsyncServicesReservationApi reservationService, InitialContract.View view, DatabaseHelper dbHelper,
							QrCodeHelper qrCodeHelper, ServiceOrderHelper serviceOrderHelper, FinancialHelper financialHelper,
							SyncHelper syncHelper, VehicleHelper vehicleHelper, CashierHelper cashierHelper, ClientHelper clientHelper,
							TransactionHelper transactionHelper, InvoiceHelper invoiceHelper, SyncSharedPreferences syncSharedPreferences) {
		mSyncService = syncService;
		mPlateSyncService = plateSyncService;
		mSessionService = sessionService;
		mReservationService = reservationService;
		mView = view;
		mDbHelper = dbHelper;
		mQrCodeHelper = qrCodeHelper;
		mServiceOrderHelper = serviceOrderHelper;
		mSyncHelper = syncHelper;
		mFinancialHelper = financialHelper;
		mVehicleHelper = vehicleHelper;
		mCashierHelper = cashierHelper;
		mClientHelper = clientHelper;
		mTransactionHelper = transactionHelper;
		mInvoiceHelper = invoiceHelper;
		mSyncSharedPreferences = syncSharedPreferences;

		// setPresenter is called on the passed view during construction, so view must not be null
		// and already holds this presenter before the constructor returns.
		mView.setPresenter(this);
	}

	@Override
	public void initialSync(int userId, int establishmentId, int sessionId) {
		mStartTime = System.currentTimeMillis();
		mDisposable.add(mSyncService.initialSync(userId, establishmentId, sessionId,
				new AsyncServicesCallback<SyncResponse>() {
					@Override
					public void onLoaded(SyncResponse response) {
						Log.d("TAG", "onLoaded: " + response.getData().toString());
						// Persisting the sync payload runs on Schedulers.io and the view calls
						// come back on the main thread. A runtime exception inside
						// initialPostValid is printed, progress is hidden and the sync error
						// message is shown instead of initialSyncPostValid and verifyAppVersionUpdate.
						mDisposable.add(Observable.create(emitter -> {
							initialPostValid(response);
							// initialPostValid runs to completion before onNext, so the view hears
							// of success only after the last sync value has been saved.
							emitter.onNext(response);
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
							mView.initialSyncPostValid();
							mView.showProgress(false);
							mView.verifyAppVersionUpdate();
						}, throwable -> {
							throwable.printStackTrace();
							mView.showProgress(false);
							mView.showSyncErrorMessage();
						}));
					}

					@Override
					public void onError(Throwable e) {
						mView.showProgress(false);
						Log.d("TAG", "onError: " + e.getMessage());
						if (e instanceof HttpException) {
							ErrorResponse errorResponse = HandleUnexpectedError.parseSyncError(((HttpException) e).response());
							if (errorResponse != null)
								mView.showErrorMessage(errorResponse.getData().getMsg());
						} else {
							mView.showSyncErrorMessage();
						}
					}
				}));
	}

	@Override
	public void manualSync(int userId, int establishmentId) {
		mView.showProgress(true);
		mStartTime = System.currentTimeMillis();
		mDisposable.add(mSyncService.manualSync(userId, establishmentId,
				new AsyncServicesCallback<SyncResponse>() {
					@Override
					public void onLoaded(SyncResponse response) {
						Log.d("TAG", "onLoaded: " + response.getData().toString());
						manualPostValid(response);
						mView.showProgress(false);

					}

					@Override
					public void onError(Throwable e) {
						mView.showProgress(false);
						Log.d("TAG", "onError: " + e.getMessage());
						if (e instanceof HttpException) {
							ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
							if (errorResponse != null)
								mView.showErrorMessage(errorResponse.getData().getMsg());
						} else {
							// showErrorMessage(null) is the shared fallback for failures that are
							// not HTTP errors; the view decides what a null message displays.
							mView.showErrorMessage(null);
						}
					}
				}));
	}

	@Override
	public void platesSync(int userId, int establishmentId) {
		mDisposable.add(mPlateSyncService.plateSync(userId, establishmentId, new AsyncServicesCallback<PlatesResponse>() {
			@Override
			public void onLoaded(PlatesResponse response) {
				// Saving the plates goes to a bare Thread outside mDisposable, so
				// clearSubscriptions does not stop a save already begun, and neither its end nor
				// its failure is reported to the view.
				new Thread(() -> mVehicleHelper.persistPlatesFromServer(response)).start();
			}

			@Override
			public void onError(Throwable e) {
				Log.d("TAG", "onError: " + e.getMessage());
				if (e instanceof HttpException) {
					ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
					if (errorResponse != null)
						mView.showErrorMessage(errorResponse.getData().getMsg());
				} else {
					mView.showErrorMessage(null);
				}
			}
		}));
	}

	@Override
	public void closeSession(User user, int establishmentId, int sessionId, String closingDateTime,
							 String lastSync, JSONArray serviceOrdersNotSyncedArray, JSONArray clientsNotSyncedArray,
							 JSONArray invoicesNotSyncedArray, JSONArray transactionsNotSyncedArray, JSONArray reservationsNotSyncedArray) {

		// user must not be null; its order and RPS counts are sent with the unsynced
		// arrays.
		mDisposable.add(mSessionService.closeSession(user.getUserId(), establishmentId, sessionId, closingDateTime,
				lastSync, serviceOrdersNotSyncedArray, clientsNotSyncedArray, invoicesNotSyncedArray,
				transactionsNotSyncedArray, reservationsNotSyncedArray, user.getServiceOrderCount(),
				user.getRpsCount(), new AsyncServicesCallback<SessionResponse>() {
					@Override
					public void onLoaded(SessionResponse response) {
						// Success only hides progress and asks the view to close the session in
						// its preferences with a null first argument and BasePresenter.CLOSE; no
						// local table is changed here.
						Log.d("TAG", "onLoaded: " + response.toString());
						mView.showProgress(false);
						mView.closeSessionInPreferences(null, BasePresenter.CLOSE);
					}

					@Override
					public void onError(Throwable e) {
						Log.d("TAG", "onError: " + e.getMessage());
						mView.showProgress(false);
						if (e instanceof HttpException) {
							ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
							if (errorResponse != null)
								mView.showErrorMessage(errorResponse.getData().getMsg());
						} else {
							mView.showErrorMessage(null);
						}
					}
				}));
	}

	@Override
	public void fetchReservation(int userId, int establishmentId, String protocol) {
		mDisposable.add(mReservationService.fetchReservation(userId, establishmentId, protocol,
				new AsyncServicesCallback<ReservationResponse>() {
					@Override
					public void onLoaded(ReservationResponse response) {
						Log.d("TAG", "onLoaded: " + response.toString());
						if (response.getData() != null) {
							ReservationData data = response.getData();
							// reservation and client are used without null checks, and the
							// client's vehicle list must be non-null, since it is both read and
							// added to.
							Reservation reservation = data.getReservation();
							Client client = data.getClient();

							Vehicle vehicle = new Vehicle();
							vehicle.setPlate(reservation.getPlate());

							// TextUtils.isEmpty is true for null as well as for an empty string,
							// so a missing model or color is stored as an empty string rather than
							// as null.
							vehicle.setVehicleModel(!TextUtils.isEmpty(reservation.getVehicleModel()) ? reservation.getVehicleModel() : "");
							vehicle.setVehicleColor(!TextUtils.isEmpty(reservation.getVehicleColor()) ? reservation.getVehicleColor() : "");

							// Add the reservation vehicle only if the client has no vehicle with the same plate
							if (!client.getVehiclesList().isEmpty()) {
								// fromIterable has no scheduler, so all() runs synchronously
								// inside subscribe and the add finishes before the JSON step
								// below. Example: with stored plates ABC1234 and XYZ9876 and
								// reserved plate abc1234, the first check fails through
								// equalsIgnoreCase, all() emits false and nothing is added; with
								// reserved plate DEF5555 every check passes, all() emits true and
								// the vehicle is appended. The Disposable is disposed once the
								// result has been taken.
								Observable.fromIterable(client.getVehiclesList())
										.all(vehicle2 -> !vehicle2.getPlate().equalsIgnoreCase(vehicle.getPlate()))
										.subscribe(b -> {
											if (b)
												client.getVehiclesList().add(vehicle);
										}, Throwable::printStackTrace)
										.dispose();
							} else {
								// An empty list takes the reservation vehicle directly, as there
								// is no plate to compare against.
								client.getVehiclesList().add(vehicle);
							}

							Gson gson = new Gson();
							// The list columns hold JSON strings, so they are written from the
							// answer's lists, the vehicles after the list change; otherwise the
							// stored client would lose them and the reservation vehicle would not
							// reach the next screen.
							client.setCards(gson.toJson(client.getCardsList()));
							client.setWeekDaysPermission(gson.toJson(client.getWeekDaysPermissionList()));
							client.setPhones(gson.toJson(client.getPhonesList()));
							client.setVehicles(gson.toJson(client.getVehiclesList()));
							client.setTypePrices(gson.toJson(client.getTypePricesList()));
							client.setServices(gson.toJson(client.getServicesList()));
							mView.goToReservationActivity(reservation, client);
						} else {
							// A reply without data counts as a failure: progress is hidden and the
							// generic null-message error is shown.
							mView.showProgress(false);
							mView.showErrorMessage(null);
						}
					}

					@Override
					public void onError(Throwable e) {
						Log.d("TAG", "onError: " + e.getMessage());
						mView.showProgress(false);
						if (e instanceof HttpException) {
							ErrorResponse errorResponse = HandleUnexpectedError.parseError(((HttpException) e).response());
							if (errorResponse != null)
								mView.showErrorMessage(errorResponse.getData().getMsg());
						} else {
							mView.showErrorMessage(null);
						}
					}
				}));
	}

	@Override
	public boolean isCardCode(String qrCode) {
		return mQrCodeHelper.isCardCode(qrCode);
	}

	@Override
	public ServiceOrder searchPendingByQrCode(String code) {
		return mServiceOrderHelper.searchPendingByQrCode(Integer.valueOf(code));
	}

	@Override
	public ServiceOrder fetchServiceOrderById(String id) throws Exception {
		return mServiceOrderHelper.getById(id);
	}

	@Override
	public void clearSubscriptions() {
		mDisposable.clear();
	}

	@Override
	public JSONArray createClientNotSyncedArray() {
		return mSyncHelper.createNotSyncedClientJsonArray();
	}

	@Override
	public JSONArray createServiceOrderNotSyncedArray() {
		return mSyncHelper.createNotSyncedServiceOrderJsonArray();
	}

	@Override
	public JSONArray createTransactionNotSyncedArray() {
		return mSyncHelper.createNotSyncedTransactionJsonArray();
	}

	@Override
	public JSONArray createInvoiceNotSyncedArray() {
		return mSyncHelper.createNotSyncedInvoiceJsonArray();
	}

	@Override
	public JSONArray createReservationNotSyncedArray() {
		return mSyncHelper.createNotSyncedReservationJsonArray();
	}

	@Override
	public SyncSharedPreferences getSyncSharedPreferences() {
		return mSyncSharedPreferences;
	}

	@Override
	public TotalRevenueDetail getTotalRevenueDetails() {
		return mCashierHelper.getTotalRevenueDetails();
	}

	@Override
	public List<ReceiptTransaction> getAccountReceiptTransactions(String openingTransactionId) {
		// The full payment-method list is read through FinancialHelper on every call and handed to
		// CashierHelper together with the opening transaction id.
		return mCashierHelper.getAccountReceiptTransactions(mFinancialHelper.getAllPaymentMethods(), openingTransactionId);
	}

	@Override
	public List<ExpenseTransaction> getAccountExpenseTransactions() {
		return mCashierHelper.getAccountExpenseTransactions();
	}

	@Override
	public Cashier getCurrentCashier() {
		return mCashierHelper.getCurrentCashier();
	}

	@Override
	public String fetchPrintOutCashierText(PrintOutCashier printOutCashier) {
		return mCashierHelper.formatClosingCashierPrintOutText(printOutCashier);
	}

	@Override
	public long countVehiclesOn() {
		return mServiceOrderHelper.countVehiclesOn();
	}

	@Override
	public Client fetchClientByPlate(String plate) {
		return mClientHelper.searchClientByPlate(plate);
	}

	@Override
	public Client fetchClientById(String clientId) {
		return mClientHelper.getClientById(clientId);
	}

	@Override
	public Invoice fetchPaidInvoice(String clientId) throws Exception {
		return mInvoiceHelper.getLastPaidInvoice(clientId);
	}

	@Override
	public Transaction fetchTransactionById(String id) throws Exception {
		return mTransactionHelper.getById(id);
	}

	@Override
	public PaymentMethod fetchPaymentMethodById(int paymentMethodId) {
		return mFinancialHelper.getPaymentMethodById(paymentMethodId);
	}

	@Override
	public void start() {
	}

	/**
	 * Writes the initial payload in a fixed order: settings, accounts, payment methods, prices
	 * with their items and special prices, categories, cost centers, cards, services, invoices,
	 * clients, transactions, service orders, then the last sync value. Plain create never
	 * overwrites, and a row whose insert throws SQLException is skipped while the loop goes on.
	 * Runtime exceptions outside the Exception catches end the whole method, and the last sync
	 * value is then not saved.
	 */
	private void initialPostValid(SyncResponse response) {
		EstablishmentSetting settings = response.getData().getEstablishmentSetting();
		try {
			Gson gson = new Gson();
			// The object form of the automatic RPS rule is written into its string column as JSON
			// before storing; a null settings object throws here, and the SQLException catch does
			// not take it.
			settings.setRpsAutomaticGenerate(gson.toJson(settings.getRpsAutomaticGenerateObject()));
			mDbHelper.getSettingsDao().createOrUpdate(settings);
		} catch (SQLException ignored) {
		}

		for (Account account : response.getData().getAccounts()) {
			try {
				// Accounts, like the other reference rows in this method, use create rather than
				// createOrUpdate, so an insert that fails is dropped silently and no existing row
				// is replaced.
				mDbHelper.getAccountDao().create(account);
			} catch (SQLException ignored) {
			}
		}

		for (PaymentMethod paymentMethod : response.getData().getPaymentMethods()) {
			try {
				mDbHelper.getPaymentMethodDao().create(paymentMethod);
			} catch (SQLException ignored) {}
		}

		// Tolerance and maximum period pass through DateTimeUtil.convertMinutesToSeconds and are
		// boxed to Long, and the maximum value goes through Double.valueOf; these steps sit
		// outside any try, so a failure here ends the rest of the method.
		for (E_Price price : response.getData().getPrices()) {
			Price mPrice = new Price(price.getTypePrice(),
					price.getCovenant(),
					Long.valueOf(DateTimeUtil.convertMinutesToSeconds(price.getTolerance())),
					price.getDefault(),
					Long.valueOf(DateTimeUtil.convertMinutesToSeconds(price.getMaximumPeriod())),
					Double.valueOf(price.getMaximumValue()),
					price.getInvisible());

			try {
				mDbHelper.getPriceDao().createOrUpdate(mPrice);
			} catch (SQLException e) {
				Log.e("TAG", e.toString());
			}

			// price.getItems() is not null-checked, unlike the special prices below, so every
			// price in the payload must carry an item list.
			for (E_ItemPrice itemPrice : price.getItems()) {
				ItemPrice mItemPrice = new ItemPrice(itemPrice.getItemId(),
						Double.valueOf(itemPrice.getPrice()),
						Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemPrice.getPeriod())),
						Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemPrice.getSince())),
						itemPrice.getTypePrice());
				try {
					mDbHelper.getItemPriceDao().createOrUpdate(mItemPrice);
				} catch (SQLException e) {
					Log.e("TAG", e.toString());
				}
			}

			// A null special-price list, and any null entry inside it, are skipped.
			List<E_SpecialPrices> specialPricesList = price.getSpecialPrices();
			if (specialPricesList != null) {
				for (E_SpecialPrices special : specialPricesList) {
					if (special != null) {
						SpecialPrice mSpecialPrice = new SpecialPrice(special.getTypePrice(),
								special.getDescription(),
								special.getCompulsory(),
								Long.valueOf(DateTimeUtil.convertMinutesToSeconds(special.getTolerance())),
								special.getStartTime(),
								special.getEndTime(),
								special.getWeekDaysJsonString(),
								Double.valueOf(special.getMaximumValue()));

						try {
							mDbHelper.getSpecialPriceDao().createOrUpdate(mSpecialPrice);
						} catch (SQLException e) {
							Log.e("TAG", e.toString());
						}
						if (special.getItems() != null) {
							List<E_ItemSpecialPrice> itemSpecialPricesList = special.getItems();
							// This outer catch takes any exception raised while building an item,
							// such as a failing conversion, and ends only this special price's
							// items; other special prices and prices continue. Single-row SQL
							// failures are caught inside and logged without stopping the loop.
							try {
								for (E_ItemSpecialPrice itemSpecialPrice : itemSpecialPricesList) {
									ItemSpecialPrice mItemSpecialPrice = new ItemSpecialPrice(itemSpecialPrice.getItemId(),
											Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemSpecialPrice.getSince())),
											Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemSpecialPrice.getPeriod())),
											Double.valueOf(itemSpecialPrice.getPrice()),
											itemSpecialPrice.getDescription(),
											itemSpecialPrice.getTypePrice());
									try {
										mDbHelper.getItemSpecialPriceDao().createOrUpdate(mItemSpecialPrice);
									} catch (SQLException e) {
										Log.e("TAG", e.toString());
									}
								}
							} catch (Exception e) {
								Log.e("TAG", e.toString());
							}
						}
					}
				}
			}
		}

		for (Category category : response.getData().getCategories()) {
			try {
				mDbHelper.getCategoryDao().create(category);
			} catch (SQLException ignored) {}
		}

		for (CostCenter costCenter : response.getData().getCostCenters()) {
			try {
				mDbHelper.getCostCenterDao().create(costCenter);
			} catch (SQLException ignored) {}
		}

		for (Card card : response.getData().getCards()) {
			try {
				mDbHelper.getCardDao().create(card);
			} catch (SQLException ignored) {}
		}

		for (Service service : response.getData().getServices()) {
			try {
				mDbHelper.getServiceDao().create(service);
			} catch (SQLException ignored) {
			}
		}

		for (Invoice invoice : response.getData().getInvoices()) {
			try {
				Gson gson = new Gson();
				// The local invoice id is built from the client id and the invoice date-time, so
				// two invoices with the same pair receive the same id.
				invoice.setInvoiceId(invoice.getClientId() + invoice.getInvoiceDateTime());
				// The orders list goes into its string column as JSON, and setSynced marks the row
				// before it is created.
				invoice.setOrders(gson.toJson(invoice.getOrdersList()));
				invoice.setSynced();
				mDbHelper.getInvoiceDao().create(invoice);
			} catch (SQLException ignored) {
			}
		}

		for (Client client : response.getData().getClients()) {
			// The catch here is Exception rather than SQLException, so a client whose JSON
			// conversion or insert fails in any way is skipped without ending the sync.
			try {
				Gson gson = new Gson();
				// These are the same six list-to-JSON conversions as in fetchReservation, here
				// applied to every client of the payload.
				client.setCards(gson.toJson(client.getCardsList()));
				client.setWeekDaysPermission(gson.toJson(client.getWeekDaysPermissionList()));
				client.setPhones(gson.toJson(client.getPhonesList()));
				client.setVehicles(gson.toJson(client.getVehiclesList()));
				client.setTypePrices(gson.toJson(client.getTypePricesList()));
				client.setServices(gson.toJson(client.getServicesList()));
				client.setSynced();

				mDbHelper.getClientDao().create(client);
			} catch (Exception ignored) {
			}
		}

		for (Transaction transaction : response.getData().getTransactions()) {
			try {
				transaction.setSynced();
				mDbHelper.getTransactionDao().create(transaction);
			} catch (SQLException ignored) {
			}
		}

		List<ServiceOrder> serviceOrdersList = response.getData().getServiceOrders();
		// Service orders are the only top-level list in this method checked for null; an absent
		// list simply writes no orders.
		if (serviceOrdersList != null) {
			for (ServiceOrder serviceOrder : serviceOrdersList) {
				try {
					Gson gson = new Gson();
					serviceOrder.setServices(gson.toJson(serviceOrder.getServicesList()));
					serviceOrder.setObservations(gson.toJson(serviceOrder.getObservationsObject()));
					serviceOrder.setSynced();

					mDbHelper.getServiceOrderDao().create(serviceOrder);
				} catch (SQLException ignored) {
				}
			}
		}

		// Written last, so a sync is recorded only after every earlier step has run without an
		// uncaught exception.
		mSyncSharedPreferences.setLastSync(response.getData().getLastSync());
	}

	/**
	 * Refreshes only reference data: it empties the tables listed in clearSynchronizationTables,
	 * then rebuilds prices, categories, cost centers, cards, services, settings, accounts and
	 * payment methods from the reply. Clients, invoices, transactions and service orders are
	 * neither cleared nor written, and unlike initialPostValid the last sync value is not updated.
	 */
	private void manualPostValid(SyncResponse response) {
		// Clearing comes first, so reference rows the server no longer sends are gone before the
		// reply is written.
		clearSynchronizationTables();

		for (E_Price price : response.getData().getPrices()) {
			Price mPrice = new Price(price.getTypePrice(),
					price.getCovenant(),
					Long.valueOf(DateTimeUtil.convertMinutesToSeconds(price.getTolerance())),
					price.getDefault(),
					Long.valueOf(DateTimeUtil.convertMinutesToSeconds(price.getMaximumPeriod())),
					Double.valueOf(price.getMaximumValue()),
					price.getInvisible());

			try {
				mDbHelper.getPriceDao().createOrUpdate(mPrice);
			} catch (SQLException e) {
				Log.e("TAG", e.toString());
			}

			for (E_ItemPrice itemPrice : price.getItems()) {
				ItemPrice mItemPrice = new ItemPrice(itemPrice.getItemId(),
						Double.valueOf(itemPrice.getPrice()),
						Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemPrice.getPeriod())),
						Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemPrice.getSince())),
						itemPrice.getTypePrice());
				try {
					mDbHelper.getItemPriceDao().createOrUpdate(mItemPrice);
				} catch (SQLException e) {
					Log.e("TAG", e.toString());
				}
			}

			List<E_SpecialPrices> specialPricesList = price.getSpecialPrices();
			if (specialPricesList != null) {
				for (E_SpecialPrices special : specialPricesList) {
					if (special != null) {
						SpecialPrice mSpecialPrice = new SpecialPrice(special.getTypePrice(),
								special.getDescription(),
								special.getCompulsory(),
								Long.valueOf(DateTimeUtil.convertMinutesToSeconds(special.getTolerance())),
								special.getStartTime(),
								special.getEndTime(),
								special.getWeekDaysJsonString(),
								Double.valueOf(special.getMaximumValue()));

						try {
							mDbHelper.getSpecialPriceDao().createOrUpdate(mSpecialPrice);
						} catch (SQLException e) {

							Log.e("TAG", e.toString());
						}

						if (special.getItems() != null) {
							List<E_ItemSpecialPrice> itemSpecialPricesList = special.getItems();
							try {
								for (E_ItemSpecialPrice itemSpecialPrice : itemSpecialPricesList) {
									ItemSpecialPrice mItemSpecialPrice = new ItemSpecialPrice(itemSpecialPrice.getItemId(),
											Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemSpecialPrice.getSince())),
											Long.valueOf(DateTimeUtil.convertMinutesToSeconds(itemSpecialPrice.getPeriod())),
											Double.valueOf(itemSpecialPrice.getPrice()),
											itemSpecialPrice.getDescription(),
											itemSpecialPrice.getTypePrice());

									try {
										mDbHelper.getItemSpecialPriceDao().createOrUpdate(mItemSpecialPrice);
									} catch (SQLException e) {
										Log.e("TAG", e.toString());
									}
								}
							} catch (Exception ignored) {
							}
						}
					}
				}
			}
		}

		// Categories and cost centers use plain create, relying on the clear above having emptied
		// their tables.
		for (Category category : response.getData().getCategories()) {
			try {
				mDbHelper.getCategoryDao().create(category);
			} catch (SQLException ignored) {}
		}

		for (CostCenter costCenter : response.getData().getCostCenters()) {
			try {
				mDbHelper.getCostCenterDao().create(costCenter);
			} catch (SQLException ignored) {}
		}

		for (Card card : response.getData().getCards()) {
			try {
				// Cards, services, settings, accounts and payment methods use createOrUpdate here,
				// so rows left behind by a clear that stopped early are replaced instead of making
				// the insert fail.
				mDbHelper.getCardDao().createOrUpdate(card);
			} catch (SQLException ignored) {}
		}

		for (Service service : response.getData().getServices()) {
			try {
				mDbHelper.getServiceDao().createOrUpdate(service);
			} catch (SQLException ignored) {
			}
		}

		EstablishmentSetting settings = response.getData().getEstablishmentSetting();
		try {
			Gson gson = new Gson();
			settings.setRpsAutomaticGenerate(gson.toJson(settings.getRpsAutomaticGenerateObject()));
			mDbHelper.getSettingsDao().createOrUpdate(settings);
		} catch (SQLException ignored) {
		}

		for (Account account : response.getData().getAccounts()) {
			try {
				mDbHelper.getAccountDao().createOrUpdate(account);
			} catch (SQLException ignored) {
			}
		}

		for (PaymentMethod paymentMethod : response.getData().getPaymentMethods()) {
			try {
				mDbHelper.getPaymentMethodDao().createOrUpdate(paymentMethod);
			} catch (SQLException ignored) {}
		}

		// The view is told that the manual sync is finished from inside this method, before
		// manualSync's callback hides progress.
		mView.manualSyncPostValid();
	}

	/**
	 * Empties twelve reference tables with ORMLite's TableUtils.clearTable. They share one try
	 * block, so the first SQLException stops the remaining clears, tables already emptied stay
	 * empty and the error is swallowed; the refill in manualPostValid then runs on a partly
	 * cleared database.
	 */
	private void clearSynchronizationTables() {
		try {
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Account.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Card.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Category.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Covenant.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), CostCenter.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), EstablishmentSetting.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), ItemPrice.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), ItemSpecialPrice.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), PaymentMethod.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Price.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), Service.class);
			TableUtils.clearTable(mDbHelper.getConnectionSource(), SpecialPrice.class);
		} catch (SQLException ignored) {
		}
	}
}
