package br.com.selrino.gestor.establishmentsetting;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;

/**
 * Contract between the settings activity and the presenter that sends the exported report.
 */
public interface SettingsContract {

	interface View extends BaseView<Presenter> {

		/**
		 *
		 * @param active define if is for showing or not
		 */
		void showProgress(boolean active);

		void showSuccessMessage();

		/**
		 * A null or empty message asks the view for its generic error text.
		 */
		void showErrorMessage(String message);
	}

	interface Presenter extends BasePresenter {

		/**
		 *
		 * @param userId user identification
		 * @param estabId establishment ID of user
		 * @param data data to send
		 */
		void sendReport(int userId, int estabId, String data);

		void clearSubscriptions();
	}

}
