/*
 * Runs a camera barcode scanner and, as an alternative, a dialog for typing a code. Either way the
 * code is saved to the user preferences and the host activity finishes. The camera starts in
 * onStart and stops in onStop, and the floating button stops it before opening the dialog.
 * Cancelling or dismissing the dialog restarts the camera. When reserve activation is 1, typed
 * input is limited to upper-case letters and digits.
 */
package br.com.selrino.gestor.scanner;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.utils.ActivityUtils;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends BaseFragment
    implements ZXingScannerView.ResultHandler {

  private static final int DELAY_TIME = 2000;

  @BindView(R.id.scannerView)
  protected ZXingScannerView mScannerView;

  /**
   * Set each time the dialog is built and read by its positive button.
   */
  private EditText mEditCode;

  public ScannerFragment() { }

  public static ScannerFragment newInstance() {
    return new ScannerFragment();
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_scanner;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getActivity() == null) {
      return;
    }

    FloatingActionButton fab = getActivity().findViewById(R.id.fab);

    fab.setOnClickListener(view1 -> {
      stopCamera();
      // Posted to the scanner view's queue, so the dialog opens after this click handler has
      // returned.
      mScannerView.post(() -> createDialogToEnterCode());
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    startCamera();
  }

  @Override
  public void onStop() {
    super.onStop();
    stopCamera();
  }

  @Override
  public void handleResult(Result rawResult) {
    if (getActivity() == null) {
      return;
    }

    String scanResult = rawResult.getText().trim();

    saveScannerResult(scanResult);

    // Resumes the preview with this fragment as handler after DELAY_TIME, which is 2000 ms.
    mScannerView.postDelayed(() -> mScannerView.resumeCameraPreview(ScannerFragment.this), DELAY_TIME);

    getActivity().finish();
  }

  /**
   * Called from onStart, after the permission is granted, and when the dialog closes without a
   * code. Decoding is limited to QR codes and four linear formats.
   */
  void startCamera() {
    List<BarcodeFormat> formats = new ArrayList<>();
    formats.add(BarcodeFormat.QR_CODE);
    formats.add(BarcodeFormat.CODE_39);
    formats.add(BarcodeFormat.CODE_93);
    formats.add(BarcodeFormat.CODE_128);
    formats.add(BarcodeFormat.ITF);

    mScannerView.setResultHandler(this);
    mScannerView.setFormats(formats);
    mScannerView.startCamera();
  }

  void stopCamera() {
    mScannerView.stopCamera();
  }

  private void createDialogToEnterCode() {
    if (getActivity() == null) {
      return;
    }

    // Read once per dialog; only the value 1 turns on the input type and filters below.
    int isAp = ((BaseActivity) getActivity())
        .getSettingsHelper().getState().getReserveActivation();

    MaterialDialog materialDialog;
    materialDialog = new MaterialDialog.Builder(getActivity())
      .title(getString(R.string.dialog_code_title))
      .customView(R.layout.item_dialog_code, true)
      .positiveText(getString(R.string.confirmation_ok))
      .negativeText(getString(R.string.confirmation_cancel))
      .onPositive((dialog, which) -> {
        dialog.dismiss();

        String code = mEditCode.getText().toString().trim();
        saveScannerResult(code);

        getActivity().finish();
      })
      .onNegative((dialog, which) -> {
        dialog.dismiss();
        startCamera();
      })
      .canceledOnTouchOutside(false)
      .cancelListener(dialog -> startCamera())
      .build();

    // The custom view is cast directly to EditText, so the dialog layout's root must be one; the
    // null check covers the case of no custom view.
    mEditCode = (EditText) materialDialog.getCustomView();

    if (mEditCode != null) {

      if (isAp == 1) {
        mEditCode.setInputType(InputType.TYPE_CLASS_TEXT |
                               InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        mEditCode.setFilters(new InputFilter[]{
          (source, start, end, dest, dstart, dend) -> {
            // Checks only the first character of each inserted chunk and drops the whole chunk if
            // that character is not a letter or digit, while returning null keeps the input.
            // Typing "a" is kept and then upper-cased by AllCaps; typing "-" is removed.
            if (source.length() > 0 && !Character.isLetterOrDigit(source.charAt(0))) {
              return "";
            }

            return null;
          },
          new InputFilter.AllCaps()
        });
      }

      ActivityUtils.showKeyboard(getContext(), mEditCode, 600);
    }

    materialDialog.show();
  }

  /**
   * Does nothing once the fragment is detached from its activity.
   */
  private void saveScannerResult(String code) {
    if (getActivity() == null) {
      return;
    }

    ((BaseActivity) getActivity())
        .getUserPreferences().setScannerResult(code);
  }

}
