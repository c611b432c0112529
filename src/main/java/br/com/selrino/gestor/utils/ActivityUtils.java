package br.com.selrino.gestor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Static helpers for fragments and the soft keyboard.
 */
public class ActivityUtils {

    /**
     * Adds a {@link androidx.fragment.app.Fragment} to this activity's layout.
     *
     * @param fragmentManager The fragment manager which will manage the transaction.
     * @param fragment        The fragment to be added.
     * @param frameId         The view id in which the fragment will be added.
     */
    public static void addFragmentToActivity(
            FragmentManager fragmentManager,
            Fragment fragment,
            int frameId
    ) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() only schedules the add; the fragment attaches when the manager runs pending
        // transactions.
        transaction.commit();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so call this from a thread
     * with a looper, normally the main thread. Null view or context is checked only when the delay
     * expires, and then nothing happens.
     */
    public static void showKeyboard(Context context, View view, long millis) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (view != null && context != null) {
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, millis);
    }
}
