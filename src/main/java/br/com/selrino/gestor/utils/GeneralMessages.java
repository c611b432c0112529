/*
 * Shows toasts and MaterialDialog popups with shared titles, colors and buttons. One static toast
 * slot serves displayToast and displayToastShort, so a new message from either cancels the one
 * still showing, while the printer toast has its own slot and leaves them alone. The void dialog
 * methods build and show at once and only print any exception; the methods returning
 * MaterialDialog only build it, so the caller must call show(). Title colors mark severity: yellow
 * for warnings, red for errors, green for success.
 */
package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

public class GeneralMessages {
    /**
     * Kept statically so the next call can cancel a toast still on screen instead of queueing
     * behind it.
     */
    private static Toast toast, printerToast;

    public static void displayToast(String message, Context context) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void displayToastShort(String message, Context context) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void displayPrinterToast(String message, Context context) {
        if (printerToast != null) {
            printerToast.cancel();
        }

        printerToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Pinned to the top-right with an 8 px vertical offset, away from the default bottom
        // position.
        printerToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 8);
        printerToast.show();
    }

    public static void warningDialog(String content, Context context) {
        // Any exception while building or showing is printed and dropped, so callers never see a
        // failure.
        try {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.dialog_warning_title))
                    .titleColor(context.getResources().getColor(R.color.colorYellow))
                    .content(content)
                    .positiveText(context.getString(R.string.confirmation_ok)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void errorDialog(String content, Context context) {
        try {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.dialog_error_title))
                    .titleColor(context.getResources().getColor(R.color.colorRed))
                    .content(content)
                    .positiveText(context.getString(R.string.confirmation_ok)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void successDialog(String content, Context context) {
        try {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.dialog_success_title))
                    .titleColor(context.getResources().getColor(R.color.colorGreen))
                    .content(content)
                    .positiveText(context.getString(R.string.confirmation_ok)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void permissionWarningDialog(Context context) {
        try {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.dialog_permission_denied_title))
                    .titleColor(context.getResources().getColor(R.color.colorYellow))
                    .content(context.getString(R.string.dialog_permission_denied_content))
                    .positiveText(context.getString(R.string.dialog_warning_positive_button)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so back and outside taps cannot close it; the positive button opens the
     * system date settings with request code 0, which comes back through the activity's
     * onActivityResult.
     */
    public static MaterialDialog dateTimeSettingsDialog(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.dialog_warning_title))
                .titleColor(activity.getResources().getColor(R.color.colorYellow))
                .content(activity.getString(R.string.date_time_default_settings_warning))
                .positiveText(activity.getString(R.string.dialog_warning_positive_button))
                .onPositive((materialDialog, dialogAction) -> {
                    activity.startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                })
                .cancelable(false)
                .build();
        return dialog;
    }

    /**
     * autoDismiss(false) keeps the dialog open on button presses, so each handler dismisses it
     * itself; back and outside taps are disabled too, leaving the two buttons as the only way out.
     */
    public static MaterialDialog appVersionDialog(Activity activity, CurrentUserSharedPreferences preferences) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.dialog_app_version_title)
                .titleColor(activity.getResources().getColor(R.color.colorGreen))
                .content(R.string.dialog_app_version_content)
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_app_version_positive_button)
                .negativeText(R.string.dialog_app_version_negative_button)
                .onPositive((materialDialog, dialogAction) -> {
                    materialDialog.dismiss();
                    try {
                        // If no installed app handles the market URI, startActivity throws and a
                        // warning dialog tells the user to open the device's store.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getMarketUri())));
                    } catch (Exception e) {
                        warningDialog("Não foi encontrada a Play Store. Vá para a loja de aplicativos do seu dispositivo.", activity);
                    }
                })
                .onNegative((dialog1, which) -> {
                    dialog1.dismiss();
                    preferences.setUpdateAppVersion(true);
                })
                .build();
        return dialog;
    }

    /**
     * Offers no decline button and cannot be cancelled, so the store link is its only action.
     */
    public static MaterialDialog appMandatoryVersionDialog(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.dialog_app_version_title))
                .titleColor(activity.getResources().getColor(R.color.colorYellow))
                .content(activity.getString(R.string.dialog_mandatory_app_version_content))
                .positiveText(activity.getString(R.string.dialog_mandatory_app_version_positive_button))
                .onPositive((materialDialog, dialogAction) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getMarketUri())));
                    } catch (Exception e) {
                        warningDialog("Não foi encontrada a Play Store. Vá para a loja de aplicativos do seu dispositivo.", activity);
                    }
                })
                .cancelable(false)
                .build();
        return dialog;
    }

    public static MaterialDialog appPermissionDialog(Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.dialog_error_title))
                .titleColor(activity.getResources().getColor(R.color.colorRed))
                .content(activity.getString(R.string.app_permission_error))
                .positiveText(activity.getString(R.string.dialog_warning_positive_button))
                .cancelable(false)
                .onPositive((materialDialog, dialogAction) -> {
                    // recreate() destroys and rebuilds the activity, rerunning its startup
                    // lifecycle.
                    activity.recreate();
                })
                .build();
        return dialog;
    }

    /**
     * Not cancelable, so the only exit is the button, which calls App.close().
     */
    public static void syncErrorDialog(Context context) {
        try {
            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.dialog_sync_error_title))
                    .titleColor(context.getResources().getColor(R.color.colorRed))
                    .content(context.getString(R.string.server_with_problem_error))
                    .positiveText(context.getString(R.string.dialog_warning_positive_button))
                    .onPositive((dialog, which) -> App.close())
                    .cancelable(false)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
