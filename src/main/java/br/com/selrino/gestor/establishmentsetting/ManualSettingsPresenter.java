/*
 * Presenter for the manual settings tab: it turns view actions into either a remote call or a
 * write to shared preferences. The three remote actions (card association, plate sync, password
 * change) each show progress, subscribe through an async service whose disposable goes into
 * mDisposable, and on completion hide progress and report success or an error message to the view.
 * The toggle methods write straight to printer, sync or current-user preferences, with no server
 * call. The constructor registers itself with the view, so the view must exist when the presenter
 * is built, and clearSubscriptions drops pending calls.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.text.TextUtils;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesCardApiImpl;
import br.com.selrino.gestor.api.AsyncServicesPlateApiImpl;
import br.com.selrino.gestor.api.AsyncServicesUserApiImpl;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.helpers.QrCodeHelper;
import br.com.selrino.gestor.helpers.VehicleHelper;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.LoginResponse;
import br.com.selrino.gestor.model.dto.sucess.NewCardResponse;
import br.com.selrino.gestor.model.dto.sucess.PlatesResponse;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;

import io.reactivex.disposables.CompositeDisposable;

import retrofit2.HttpException;

public class ManualSettingsPresenter implements ManualSettingsContract.Presenter {

	/**
	 * Collects the disposables of every remote call so clearSubscriptions can drop them together;
	 * RxJava's clear, unlike dispose, leaves the container able to take later calls.
	 */
	private final CompositeDisposable mDisposable = new CompositeDisposable();

	private ManualSettingsContract.View       mView;
	private QrCodeHelper                      mQrCodeHelper;
	private VehicleHelper                     mVehicleHelper;
	private PrinterSharedPreferences          mPrinterSharedPreferences;
	private SyncSharedPreferences             mSyncSharedPreferences;
	private CurrentUserSharedPreferences mCurrentUserSharedPreferences;

	public ManualSettingsPresenter(
		QrCodeHelper qrCodeHelper,
		VehicleHelper vehicleHelper,
		CurrentUserSharedPreferences settingsSharedPreferences,
		SyncSharedPreferences syncSharedPreferences,
		ManualSettingsContract.View view
	) {
		mView = view;
		// Printer settings are reached through the current-user preferences object, so both fields
		// come from the one object passed in as settingsSharedPreferences.
		mPrinterSharedPreferences = settingsSharedPreferences.getPrinterSharedPreferences();
		mCurrentUserSharedPreferences = settingsSharedPreferences;
		mQrCodeHelper = qrCodeHelper;
		mVehicleHelper = vehicleHelper;
		mSyncSharedPreferences = syncSharedPreferences;

		// Called last, after every field is set, so a view that calls back into the presenter
		// right away finds it ready.
		mView.setPresenter(this);
	}

	@Override
	public void start() {

	}

	@Override
	public void newCardApi() {
		// The scanned value is read and then cleared before it is checked, so each scan is
		// consumed at most once; a rejected scan is not offered again on the next call.
		final String result = mCurrentUserSharedPreferences.getScannerResult();
		mCurrentUserSharedPreferences.clearScannerResult();

		// A null or empty scan ends the method silently, with no progress and no message.
		if (!TextUtils.isEmpty(result)) {
			// Only text that mQrCodeHelper accepts as a card code reaches the server; any other
			// text shows the format error below.
			boolean isCard = mQrCodeHelper.isCardCode(result);

			if (isCard) {
				// The card code travels as an int, so the accepted text is parsed here; for
				// example "0042" becomes 42.
				final int cardCode = Integer.parseInt(result);

				mView.showProgress(true);

				AsyncServicesCardApiImpl service = new AsyncServicesCardApiImpl();
				// The request carries the current user id, the card code and the current
				// establishment id, all read from the user preferences at call time.
				mDisposable.add(service.newCard(mCurrentUserSharedPreferences.getCurrentUser()
				                                                             .getUserId(),
				                                cardCode,
				                                mCurrentUserSharedPreferences
					                                .getCurrentEstablishment()
					                                .getEstablishmentId(),
				                                new AsyncServicesCallback<NewCardResponse>() {

					                                @Override
					                                public void onLoaded(NewCardResponse data) {
						                                mView.showProgress(false);

						                                // The card is linked locally only after the server
						                                // accepts the association; onError never calls
						                                // connect.
						                                mQrCodeHelper.connect(new Card(cardCode));
						                                mView.showSuccessMessage(R.string.card_code_establishment_association_success);
					                                }

					                                @Override
					                                public void onError(Throwable throwable) {
						                                mView.showProgress(false);

						                                // Server errors arrive as HttpException, whose body
						                                // is parsed for a message; any other throwable shows
						                                // the generic error.
						                                if (throwable instanceof HttpException) {
							                                String errorMessage = "";
							                                HttpException error = (HttpException) throwable;
							                                ErrorResponse response = HandleUnexpectedError.parseError(error.response());
							                                // A message is shown only when the error body
							                                // parses; otherwise progress is hidden and no
							                                // message appears.
							                                if (response != null) {
								                                errorMessage = response.getData().getMsg();
								                                mView.showErrorMessage(errorMessage);
							                                }
						                                } else {
							                                mView.showErrorMessage(R.string.generic_error);
						                                }
					                                }
				                                }));
			} else {
				mView.showErrorMessage(R.string.card_code_format_error);
			}
		}
	}

	@Override
	public void syncPlatesApi() {
		mView.showProgress(true);

		// Each call builds a new service instance; only the returned disposable is kept.
		AsyncServicesPlateApiImpl service = new AsyncServicesPlateApiImpl();
		mDisposable.add(service.plateSync(mCurrentUserSharedPreferences.getCurrentUser()
		                                                               .getUserId(),
		                                  mCurrentUserSharedPreferences
			                                  .getCurrentEstablishment()
			                                  .getEstablishmentId(),
		                                  new AsyncServicesCallback<PlatesResponse>() {
			                                  @Override
			                                  public void onLoaded(final PlatesResponse platesResponse) {
				                                  // Saving the plates runs on a new thread started
				                                  // from onLoaded, and the two view calls run on that
				                                  // same thread after persisting ends, so progress
				                                  // stays visible until the plates are stored.
				                                  Thread t = new Thread(new Runnable() {
					                                  @Override
					                                  public void run() {
						                                  mVehicleHelper.persistPlatesFromServer(platesResponse);
						                                  mView.showProgress(false);
						                                  mView.showSuccessMessage(R.string.sync_plates_success);
					                                  }
				                                  });
				                                  t.start();
			                                  }

			                                  @Override
			                                  public void onError(Throwable throwable) {
				                                  mView.showProgress(false);

				                                  // Same handling as in newCardApi: the parsed server
				                                  // message when there is one, the generic error for
				                                  // non-HTTP failures.
				                                  if (throwable instanceof HttpException) {
					                                  String errorMessage = "";
					                                  HttpException error = (HttpException) throwable;
					                                  ErrorResponse response = HandleUnexpectedError.parseError(error.response());
					                                  if (response != null) {
						                                  errorMessage = response.getData().getMsg();
						                                  mView.showErrorMessage(errorMessage);
					                                  }
				                                  } else {
					                                  mView.showErrorMessage(R.string.generic_error);
				                                  }
			                                  }
		                                  }));
	}

	@Override
	public void changePasswordApi(String currentPassword, String newPassword,
	                              String newPasswordConfirmation) {
		mView.showProgress(true);

		AsyncServicesUserApiImpl service = new AsyncServicesUserApiImpl();
		// The three password fields are passed through unchanged; no comparison of newPassword
		// with newPasswordConfirmation happens here.
		mDisposable.add(service.changePassword(mCurrentUserSharedPreferences.getCurrentUser()
		                                                                    .getUserId(),
		                                       currentPassword,
		                                       newPassword,
		                                       newPasswordConfirmation,
		                                       new AsyncServicesCallback<LoginResponse>() {

			                                       @Override
			                                       public void onLoaded(LoginResponse data) {
				                                       // The LoginResponse body is not read; reaching
				                                       // onLoaded is enough to report success.
				                                       mView.showProgress(false);
				                                       mView.showSuccessMessage(R.string.password_change_success);
			                                       }

			                                       @Override
			                                       public void onError(Throwable throwable) {
				                                       mView.showProgress(false);

				                                       if (throwable instanceof HttpException) {
					                                       String errorMessage = "";
					                                       HttpException error = (HttpException) throwable;
					                                       ErrorResponse response = HandleUnexpectedError.parseError(error.response());
					                                       if (response != null) {
						                                       errorMessage = response.getData().getMsg();
						                                       mView.showErrorMessage(errorMessage);
					                                       }
				                                       } else {
					                                       mView.showErrorMessage(R.string.generic_error);
				                                       }
			                                       }
		                                       }));
	}

	@Override
	public void changeCashDrainMode(boolean checked) {
		// This and the toggles below store the checked state at once, with no server call and no
		// progress shown.
		mPrinterSharedPreferences.setCloseCashierMode(checked);
	}

	@Override
	public void changeSyncServiceOrder(boolean isChecked) {
		mSyncSharedPreferences.setSyncServiceOrder(isChecked);
	}

	@Override
	public void changePrinterMode(String printerType) {
		// printerType is stored as given, and getPrinterMode reads the same value back.
		mPrinterSharedPreferences.savePrinterType(printerType);
	}

	@Override
	public void changePrintWithQRCode(boolean isChecked) {
		mPrinterSharedPreferences.setPrintWithQRCode(isChecked);
	}

	@Override
	public void changeAdvancePayment(boolean isChecked) {
		mCurrentUserSharedPreferences.setAdvancePayment(isChecked);
	}

	@Override
	public void deactivateAutoMoneyPayment(boolean isChecked) {
		mCurrentUserSharedPreferences.setDeactivateAutoMoneyPayment(isChecked);
	}

	@Override
	public void automaticBudgetSharing(boolean isChecked) {
		mCurrentUserSharedPreferences.setAutomaticBudgetSharing(isChecked);
	}

	@Override
	public String getPrinterMode() {
		// Returns whatever changePrinterMode last saved through the printer preferences.
		return mPrinterSharedPreferences.getPrinterType();
	}

	@Override
	public void clearSubscriptions() {
		// Disposes every disposable added by the remote calls; new calls can still be added
		// afterwards.
		mDisposable.clear();
	}
}
