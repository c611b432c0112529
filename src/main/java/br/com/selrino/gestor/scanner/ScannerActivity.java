/*
 * Hosts the barcode scanner fragment under a toolbar and gets the camera permission it needs
 * through EasyPermissions. onCreate requests the permission, then reuses or adds the fragment in
 * the content frame. When the permission is granted later, the fragment's camera is restarted. If
 * the user has denied it permanently, the app settings dialog opens, and returning from it shows a
 * warning.
 */
package br.com.selrino.gestor.scanner;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.GeneralMessages;

import butterknife.BindView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ScannerActivity extends BaseActivity
    implements EasyPermissions.PermissionCallbacks {

  private static final int RC_CAMERA = 666;
  private static final String TAG = "TAG";

  @BindView(R.id.toolbar)
  protected Toolbar mToolbar;

  private ScannerFragment mScannerFragment;

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_scanner;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the permission is missing, the system prompt is shown, and its answer comes back through
    // onRequestPermissionsResult.
    requireCameraPermissionAndActivate();

    // After a configuration change the fragment manager still holds the fragment, so it is reused
    // instead of being added a second time.
    mScannerFragment = (ScannerFragment) getSupportFragmentManager()
        .findFragmentById(R.id.contentFrame);

    if (mScannerFragment == null) {
      // Create the fragment
      mScannerFragment = ScannerFragment.newInstance();
      ActivityUtils.addFragmentToActivity(
          getSupportFragmentManager(), mScannerFragment, R.id.contentFrame
      );
    }
  }

  @Override
  protected boolean isDisplayHomeAsUpEnabled() {
    return true;
  }

  @Override
  protected Toolbar getToolbar() {
    return mToolbar;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // EasyPermissions turns the result into a call to onPermissionsGranted or onPermissionsDenied,
    // and reruns the AfterPermissionGranted method for RC_CAMERA.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // Stopping before starting resets a camera that onStart may have tried to open before the
    // permission was granted.
    mScannerFragment.stopCamera();
    mScannerFragment.startCamera();
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this).build().show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The warning is shown on any return from the settings screen, whatever the user changed
    // there.
    if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
      GeneralMessages.warningDialog(getString(R.string.camera_permission_warning), this);
    }
  }

  /**
   * EasyPermissions calls this again once RC_CAMERA is granted; when the permission is already
   * held, it does nothing.
   */
  @AfterPermissionGranted(RC_CAMERA)
  private void requireCameraPermissionAndActivate() {
    String[] perms = {Manifest.permission.CAMERA};

    if (!EasyPermissions.hasPermissions(this, perms)) {
      EasyPermissions.requestPermissions(this, getString(R.string.camera_permission_warning), RC_CAMERA,
        perms);
    }
  }

}
