/*
 * Binds the fragment's ZXingScannerView field to the view with id scannerView under the given
 * root, and sets it back to null on unbind; unbinding twice throws.
 */
package br.com.selrino.gestor.scanner;

import android.view.View;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment_ViewBinding implements Unbinder {
  private ScannerFragment target;

  public ScannerFragment_ViewBinding(ScannerFragment target, View source) {
    this.target = target;

    // Throws if the root has no scannerView of this type, so the fragment layout must contain one.
    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scannerView, "field 'mScannerView'", ZXingScannerView.class);
  }

  @Override
  public void unbind() {
    ScannerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
  }
}
