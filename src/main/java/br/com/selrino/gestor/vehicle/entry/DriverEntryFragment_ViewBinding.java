/*
 * Binds DriverEntryFragment's view fields to the widgets of an inflated layout and releases them
 * later. The constructor looks up each id in source and assigns the result straight into the
 * fragment's protected fields, so the fragment can use them only after this runs. A missing view,
 * or one of the wrong class, makes the lookup fail with the quoted field name in the message.
 * unbind nulls every field and forgets the target, so a second unbind throws
 * IllegalStateException.
 */
package br.com.selrino.gestor.vehicle.entry;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class DriverEntryFragment_ViewBinding implements Unbinder {
  private DriverEntryFragment target;

  public DriverEntryFragment_ViewBinding(DriverEntryFragment target, View source) {
    this.target = target;

    // Layouts and their EditTexts are bound separately, because the fragment sets errors on the
    // layouts and reads text from the EditTexts.
    target.mTiName = Utils.findRequiredViewAsType(source, R.id.tiName, "field 'mTiName'", TextInputLayout.class);
    target.mTiPhone = Utils.findRequiredViewAsType(source, R.id.tiPhone, "field 'mTiPhone'", TextInputLayout.class);
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'mTiEmail'", TextInputLayout.class);
    target.mTiCnpj = Utils.findRequiredViewAsType(source, R.id.tiCnpj, "field 'mTiCnpj'", TextInputLayout.class);
    target.mTiCpf = Utils.findRequiredViewAsType(source, R.id.tiCpf, "field 'mTiCpf'", TextInputLayout.class);
    target.mTiComments = Utils.findRequiredViewAsType(source, R.id.tiComments, "field 'mTiComments'", TextInputLayout.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.gbrCpfCnpj, "field 'mRadioGroup'", RadioGroup.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mCpf = Utils.findRequiredViewAsType(source, R.id.cpf, "field 'mCpf'", EditText.class);
    target.mCnpj = Utils.findRequiredViewAsType(source, R.id.cnpj, "field 'mCnpj'", EditText.class);
    target.mComments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'mComments'", EditText.class);
  }

  @Override
  public void unbind() {
    DriverEntryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target marks this binding as used, which the null check above relies on.
    this.target = null;

    target.mTiName = null;
    target.mTiPhone = null;
    target.mTiEmail = null;
    target.mTiCnpj = null;
    target.mTiCpf = null;
    target.mTiComments = null;
    target.mRadioGroup = null;
    target.mName = null;
    target.mPhone = null;
    target.mEmail = null;
    target.mCpf = null;
    target.mCnpj = null;
    target.mComments = null;
  }
}
