/*
 * Fills the twelve view fields of DriverModuleFragment from its inflated layout: five
 * TextInputLayout wrappers, the CPF/CNPJ RadioGroup and six EditTexts. The lookups happen once, in
 * the constructor, and unbind sets all twelve fields back to null, so the fragment must not use
 * them after unbinding.
 */
package br.com.selrino.gestor.client;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import br.com.selrino.gestor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

public class DriverModuleFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses the null to reject a second
   * call with IllegalStateException.
   */
  private DriverModuleFragment target;

  @UiThread
  public DriverModuleFragment_ViewBinding(DriverModuleFragment target, View source) {
    this.target = target;

    // Each lookup throws when the layout has no view with that id or the view has another type, so
    // a renamed id in fragment_drivers_entry fails here at bind time and does not surface later as
    // a null field.
    target.mTiName = Utils.findRequiredViewAsType(source, R.id.tiName, "field 'mTiName'", TextInputLayout.class);
    target.mTiPhone = Utils.findRequiredViewAsType(source, R.id.tiPhone, "field 'mTiPhone'", TextInputLayout.class);
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'mTiEmail'", TextInputLayout.class);
    target.mTiCnpj = Utils.findRequiredViewAsType(source, R.id.tiCnpj, "field 'mTiCnpj'", TextInputLayout.class);
    target.mTiCpf = Utils.findRequiredViewAsType(source, R.id.tiCpf, "field 'mTiCpf'", TextInputLayout.class);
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
    DriverModuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTiName = null;
    target.mTiPhone = null;
    target.mTiEmail = null;
    target.mTiCnpj = null;
    target.mTiCpf = null;
    target.mRadioGroup = null;
    target.mName = null;
    target.mPhone = null;
    target.mEmail = null;
    target.mCpf = null;
    target.mCnpj = null;
    target.mComments = null;
  }
}
