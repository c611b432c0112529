/*
 * Uploads the settings screen's report through the injected send-report service and maps the
 * outcome onto the view: progress is hidden, then a success snackbar or an error message is shown.
 * Pending uploads are held in mDisposable until clearSubscriptions disposes them.
 */
package br.com.selrino.gestor.establishmentsetting;

import android.text.TextUtils;
import android.util.Log;

import br.com.selrino.gestor.api.AsyncServicesCallback;
import br.com.selrino.gestor.api.AsyncServicesSendReportApi;
import br.com.selrino.gestor.api.base.HandleUnexpectedError;
import br.com.selrino.gestor.model.dto.error.ErrorResponse;
import br.com.selrino.gestor.model.dto.sucess.SendReportResponse;

import io.reactivex.disposables.CompositeDisposable;

import retrofit2.HttpException;

public class SettingsPresenter implements SettingsContract.Presenter {

	private final CompositeDisposable mDisposable = new CompositeDisposable();

	private SettingsContract.View mView;
	private AsyncServicesSendReportApi mService;

	public SettingsPresenter(SettingsContract.View view,
	                         AsyncServicesSendReportApi service) {
		mView = view;
		mService = service;

		// SettingsActivity's setPresenter does nothing, so the activity uses the instance returned
		// by this constructor instead.
		mView.setPresenter(this);
	}

	@Override
	public void start() {

	}

	@Override
	public void sendReport(int userId, int estabId, String data) {
		mDisposable.add(mService.sendReport(userId, estabId, data, new AsyncServicesCallback<SendReportResponse>() {
			@Override
			public void onLoaded(SendReportResponse data) {
				Log.d("TAG", "onLoaded: " + data.toString());

				mView.showProgress(false);

				// Success needs the response field to equal "success" ignoring case, so "Success"
				// passes; an empty, null or other value shows the generic error through a null
				// message.
				if (!TextUtils.isEmpty(data.getResponse()) && data.getResponse().equalsIgnoreCase("success")) {
					mView.showSuccessMessage();
				} else {
					mView.showErrorMessage(null);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				Log.d("TAG", "onError: " + throwable.getMessage());
				throwable.printStackTrace();
				mView.showProgress(false);

				if (throwable instanceof HttpException) {
					HttpException error = (HttpException) throwable;
					ErrorResponse response = HandleUnexpectedError.parseError(error.response());

					// Only an HTTP error whose body parses and has data shows the server's
					// message; every other failure falls through to the generic error.
					if (response != null && response.getData() != null) {
						mView.showErrorMessage(response.getData().getMsg());
						return;
					}
				}

				mView.showErrorMessage(null);
			}
		}));
	}

	@Override
	public void clearSubscriptions() {
		mDisposable.clear();
	}
}
