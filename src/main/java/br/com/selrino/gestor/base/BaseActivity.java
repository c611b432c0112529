/*
 * Base for the app's screens: onCreate takes the layout, toolbar and up-button flag from the
 * subclass, binds views with ButterKnife, and builds the two warning dialogs. onStart reruns three
 * checks each time the screen becomes visible: automatic date and time, the current
 * establishment's app permission, and the printer service and connection. Helpers and preference
 * wrappers are created lazily and cached per activity. The two dialog references are static and
 * shared by all subclasses, so each check first dismisses whatever dialog another screen left
 * showing. The snackbar helpers restyle the bar and keep it from being swiped away.
 */
package br.com.selrino.gestor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.PrinterService;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.SettingsHelper;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.SyncSharedPreferences;
import br.com.selrino.gestor.utils.GeneralMessages;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {

   private SettingsHelper mSettingsHelper;
   /**
    * Defaults to false; while false, the date dialog is shown when automatic time or time zone is
    * off, unless the establishment setting allows manual time.
    */
   private boolean mHasManualTimePermission;
   /**
    * These are static, so all activities share one date dialog reference and one permission dialog
    * reference. They are weak, so a dialog and the activity it was built with can be collected.
    * That is why each check rebuilds the dialog with the activity that runs it.
    */
   private static WeakReference<MaterialDialog> sDateDialog;
   private static WeakReference<MaterialDialog> sPermissionDialog;
   private CurrentUserSharedPreferences mUserPreferences;
   private SyncSharedPreferences mSyncPreferences;
   /**
    * Protected so subclasses can read it directly, but it stays null until getPrinterHelper or the
    * onStart printer check creates it.
    */
   protected PrinterHelper mPrinterHelper;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The content view must be set before binding, so ButterKnife finds the views, and before
      // getToolbar, which subclasses answer with a bound field.
      setContentView(getLayoutResource());
      bindViews();
      // These must be set before onStart, whose checks call get() on both references without
      // checking the reference itself for null.
      sDateDialog = new WeakReference<>(GeneralMessages.dateTimeSettingsDialog(this));
      sPermissionDialog = new WeakReference<>(GeneralMessages.appPermissionDialog(this));

      // A subclass may return null to keep no toolbar; then any action bar comes from the theme.
      if (getToolbar() != null)
         setSupportActionBar(getToolbar());

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
         actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
   }

   @Override
   public boolean onSupportNavigateUp() {
      // Up navigation acts like the back button here, returning to the previous screen rather than
      // to a parent activity; true marks the event handled.
      super.onBackPressed();
      return true;
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Running in onStart rather than onCreate repeats the checks when the user comes back from
      // the system settings or another screen.
      checkDeviceAutomaticDateTime();
      checkAppPermission();
      checkPrinterBlueToothConnectivity();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   protected abstract int getLayoutResource();

   protected abstract Toolbar getToolbar();

   protected abstract boolean isDisplayHomeAsUpEnabled();

   public void bindViews() {
      ButterKnife.bind(this);
   }

   /**
    * The helper is built once with the establishment current at that moment; a later change of
    * establishment does not reach a cached helper.
    */
   public PrinterHelper getPrinterHelper() {
      if (mPrinterHelper == null)
         mPrinterHelper = new PrinterHelper(this, getUserPreferences().getCurrentEstablishment());

      return mPrinterHelper;
   }

   public SettingsHelper getSettingsHelper() {
      if (mSettingsHelper == null)
         mSettingsHelper = new SettingsHelper(this);

      return mSettingsHelper;
   }

   public CurrentUserSharedPreferences getUserPreferences() {
      if (mUserPreferences == null)
         mUserPreferences = new CurrentUserSharedPreferences(this);

      return mUserPreferences;
   }

   public SyncSharedPreferences getSyncPreferences() {
      if (mSyncPreferences == null)
         mSyncPreferences = new SyncSharedPreferences(this);

      return mSyncPreferences;
   }

   public Vibrator getVibrator() {
      return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
   }

   /**
    * backgroundColor goes to setBackgroundResource and textColor to getColor, so both are resource
    * ids; a plain color int passed here would be looked up as a resource.
    */
   public void showSnackbar(CoordinatorLayout coordinatorLayout, String message, int duration, int backgroundColor, int textColor) {
      // The bar is created with empty text and the message is set on its inner TextView, so the
      // text color can be changed as well.
      Snackbar snackbar = Snackbar.make(coordinatorLayout, "", duration);
      snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
      final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
      snackView.setBackgroundResource(backgroundColor);
      TextView tv = snackView.findViewById(R.id.snackbar_text);
      tv.setText(message);
      tv.setTextColor(getResources().getColor(textColor));
      // Runs just before the first draw and removes itself so it does not repeat every frame;
      // clearing the layout behavior drops the swipe-to-dismiss handling that CoordinatorLayout
      // attached, so the bar leaves only by timeout or dismiss. Returning true lets that frame
      // draw.
      snackView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {

               @Override
               public boolean onPreDraw() {
                  snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                  ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams())
                        .setBehavior(null);// remove the   behaviour
                  return true;
               }
            });
      snackbar.show();
   }

   /**
    * Same styling as showSnackbar, plus an action button whose text uses the same color as the
    * message.
    */
   public void showSnackbarWithAction(CoordinatorLayout coordinatorLayout, String message, int duration, int backgroundColor, int textColor, String action, View.OnClickListener act) {
      Snackbar snackbar = Snackbar.make(coordinatorLayout, "", duration);
      snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);
      final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) snackbar.getView();
      snackView.setBackgroundResource(backgroundColor);
      TextView tv = snackView.findViewById(R.id.snackbar_text);
      tv.setText(message);
      tv.setTextColor(getResources().getColor(textColor));
      snackView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
               @Override
               public boolean onPreDraw() {
                  snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                  ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams())
                        .setBehavior(null);// remove the   behaviour
                  return true;
               }
            });
      snackbar.setAction(action, act);
      snackbar.setActionTextColor(getResources().getColor(textColor));
      snackbar.show();
   }


   /**
    * Unlike the snackbar helpers, color here is a color value, not a resource id; nothing happens
    * when there is no toolbar.
    */
   public void setToolbarBackground(int color) {
      if (getToolbar() != null)
         getToolbar().setBackgroundColor(color);
   }

   /**
    * Rebuilds the dialog with this activity so it shows over the current screen, after dismissing
    * one that another screen may have left open.
    */
   public void checkDeviceAutomaticDateTime() {
      MaterialDialog previousDateDialog = sDateDialog.get();
      if (previousDateDialog != null && previousDateDialog.isShowing())
         previousDateDialog.dismiss();
      sDateDialog = new WeakReference<>(GeneralMessages.dateTimeSettingsDialog(this));
      try {
         // Reading the state or either system setting may throw, for example
         // Settings.SettingNotFoundException when a key is absent; the catch prints it and leaves
         // the dialog hidden.
         EstablishmentSetting setting = getSettingsHelper().getState();
         if (sDateDialog.get().isShowing())
            sDateDialog.get().dismiss();
         // When the establishment allows manual time, the device clock is not checked at all.
         if (!setting.isManualTime()) {
            // Either switch being off is enough: with AUTO_TIME 1, AUTO_TIME_ZONE 0 and no
            // manual-time permission the dialog is shown; with both at 1 it is dismissed.
            if ((Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME) == 0
                  || Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE) == 0) && !mHasManualTimePermission) {
               sDateDialog.get().show();
            } else {
               if (sDateDialog.get().isShowing())
                  sDateDialog.get().dismiss();
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Only stores the flag; it takes effect at the next date check, on the next onStart or a direct
    * call.
    */
   public void setManualTimePermission(boolean hasManualTimePermission) {
      mHasManualTimePermission = hasManualTimePermission;
   }

   /**
    * Starts the printer service when it reports inactive, then asks the helper to reconnect on
    * every onStart, creating the helper the same way getPrinterHelper does.
    */
   private void checkPrinterBlueToothConnectivity() {
      if (!PrinterService.isActive())
         startService(new Intent(this, PrinterService.class));
      if (mPrinterHelper == null)
         mPrinterHelper = new PrinterHelper(this, getUserPreferences().getCurrentEstablishment());

      mPrinterHelper.restartConnectionWithPrinter();
   }

   /**
    * Same dismiss-and-rebuild pattern as the date check, driven by the current establishment's
    * permission value.
    */
   private void checkAppPermission() {
      MaterialDialog previousPermissionDialog = sPermissionDialog.get();
      if (previousPermissionDialog != null && previousPermissionDialog.isShowing())
         previousPermissionDialog.dismiss();
      sPermissionDialog = new WeakReference<>(GeneralMessages.appPermissionDialog(this));
      try {
         int permission = getUserPreferences().getCurrentEstablishment().getAppPermission();
         if (sPermissionDialog.get().isShowing())
            sPermissionDialog.get().dismiss();
         // Only 0 shows the dialog; any other value dismisses it. A failure reading the
         // establishment is printed and leaves the dialog hidden.
         if (permission == 0) {
            sPermissionDialog.get().show();
         } else sPermissionDialog.get().dismiss();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }


}
