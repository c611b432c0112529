/*
 * Defines the calls between the manual settings screen and its presenter. The presenter exposes
 * one method per user action (password change, plate sync, card request, printer mode, check-box
 * toggles), plus clearSubscriptions for teardown. It reports back through the view's progress and
 * message methods, and messages arrive either as text or as a string resource id.
 */
package br.com.selrino.gestor.establishmentsetting;

import br.com.selrino.gestor.base.BasePresenter;
import br.com.selrino.gestor.base.BaseView;

public interface ManualSettingsContract {

    interface View extends BaseView<Presenter> {

        void showProgress(boolean showProgress);

        void showErrorMessage(String message);

        /**
         * The Integer variant carries a string resource id that the view resolves to text.
         */
        void showErrorMessage(Integer message);

        void showSuccessMessage(String message);

        void showSuccessMessage(Integer message);
    }

    interface Presenter extends BasePresenter {

        void newCardApi();

        void changePasswordApi(String currentPassword, String newPassword, String newPasswordConfirmation);

        void syncPlatesApi();

        void changeCashDrainMode(boolean cashDrainMode);

        void changeSyncServiceOrder(boolean syncServiceOrder);

        void changePrinterMode(String printerType);

        String getPrinterMode();

        void changePrintWithQRCode(boolean printWithQrCode);

        void changeAdvancePayment(boolean advancePayment);

        void deactivateAutoMoneyPayment(boolean deactivateAutoMoneyPayment);

        void automaticBudgetSharing(boolean automaticBudgetSharing);

        void clearSubscriptions();
    }

}
