/*
 * Wires each view field of AddEditRotaryClientFragment to a view under the fragment's root, and
 * releases all of them on unbind. Every lookup uses Butter Knife's required-view helpers. A layout
 * missing any of these ids therefore fails at binding time with an error naming the field, instead
 * of leaving it null. A view of the wrong class fails the same way at its typed lookup. unbind
 * resets the same fields to null and may run only once for each binding.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

public class AddEditRotaryClientFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private AddEditRotaryClientFragment target;

  @UiThread
  public AddEditRotaryClientFragment_ViewBinding(AddEditRotaryClientFragment target,
      View source) {
    this.target = target;

    // Name, phone and email are bound as pairs: the TextInputLayout that shows hints and errors,
    // and the EditText inside it that holds the value.
    target.mTiName = Utils.findRequiredViewAsType(source, R.id.tiName, "field 'mTiName'", TextInputLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mTiPhone = Utils.findRequiredViewAsType(source, R.id.tiPhone, "field 'mTiPhone'", TextInputLayout.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'mTiEmail'", TextInputLayout.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    // CNPJ and CPF inputs are both bound whichever one is in use; the radio group bound further
    // down sits at the gbrCpfCnpj id.
    target.mTiCnpj = Utils.findRequiredViewAsType(source, R.id.tiCnpj, "field 'mTiCnpj'", TextInputLayout.class);
    target.mCnpj = Utils.findRequiredViewAsType(source, R.id.cnpj, "field 'mCnpj'", EditText.class);
    target.mTiCpf = Utils.findRequiredViewAsType(source, R.id.tiCpf, "field 'mTiCpf'", TextInputLayout.class);
    target.mCpf = Utils.findRequiredViewAsType(source, R.id.cpf, "field 'mCpf'", EditText.class);
    // The postal-code input comes first, followed by the address parts: street, number, complement
    // and district, then city and state.
    target.mTiCep = Utils.findRequiredViewAsType(source, R.id.tiCep, "field 'mTiCep'", TextInputLayout.class);
    target.mCep = Utils.findRequiredViewAsType(source, R.id.cep, "field 'mCep'", EditText.class);
    target.mTiStreet = Utils.findRequiredViewAsType(source, R.id.tiStreet, "field 'mTiStreet'", TextInputLayout.class);
    target.mStreet = Utils.findRequiredViewAsType(source, R.id.street, "field 'mStreet'", EditText.class);
    target.mTiNumber = Utils.findRequiredViewAsType(source, R.id.tiNumber, "field 'mTiNumber'", TextInputLayout.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'mNumber'", EditText.class);
    target.mTiComplement = Utils.findRequiredViewAsType(source, R.id.tiComplement, "field 'mTiComplement'", TextInputLayout.class);
    target.mComplement = Utils.findRequiredViewAsType(source, R.id.complement, "field 'mComplement'", EditText.class);
    target.mTiDistrict = Utils.findRequiredViewAsType(source, R.id.tiDistrict, "field 'mTiDistrict'", TextInputLayout.class);
    target.mDistrict = Utils.findRequiredViewAsType(source, R.id.district, "field 'mDistrict'", EditText.class);
    target.mTiCity = Utils.findRequiredViewAsType(source, R.id.tiCity, "field 'mTiCity'", TextInputLayout.class);
    target.mCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'mCity'", EditText.class);
    // The state pair is looked up under the tiUf and uf ids, so here the ids differ from the field
    // names.
    target.mTiState = Utils.findRequiredViewAsType(source, R.id.tiUf, "field 'mTiState'", TextInputLayout.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.uf, "field 'mState'", EditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.gbrCpfCnpj, "field 'mRadioGroup'", RadioGroup.class);
    // Bound as plain Views with no type check, so any widget class may sit at the address and
    // addressContainer ids.
    target.mAddress = Utils.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddressContainer = Utils.findRequiredView(source, R.id.addressContainer, "field 'mAddressContainer'");
    // Progress indicator, scroll container and the address header with its arrow icon, each
    // checked against its expected class.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mTitleAddress = Utils.findRequiredViewAsType(source, R.id.titleAddress, "field 'mTitleAddress'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.icArrow, "field 'mImageView'", ImageView.class);
    // The plate input must be the app's ClearableAutoCompleteTextView; a plain
    // AutoCompleteTextView at this id fails the cast with an error naming mPlate.
    target.mTiPlate = Utils.findRequiredViewAsType(source, R.id.tiPlate, "field 'mTiPlate'", TextInputLayout.class);
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", ClearableAutoCompleteTextView.class);
    target.mTiBrand = Utils.findRequiredViewAsType(source, R.id.tiBrand, "field 'mTiBrand'", TextInputLayout.class);
    target.mTiColor = Utils.findRequiredViewAsType(source, R.id.tiColor, "field 'mTiColor'", TextInputLayout.class);
    // Brand and color are AutoCompleteTextViews, while their TextInputLayouts are bound just above
    // them.
    target.mBrand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'mBrand'", AutoCompleteTextView.class);
    target.mColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'mColor'", AutoCompleteTextView.class);
    // Each list section pairs an add ImageButton with a LinearLayout container: plates here, then
    // cards, services and prices below.
    target.mAddPlate = Utils.findRequiredViewAsType(source, R.id.addPlate, "field 'mAddPlate'", ImageButton.class);
    // The toggle group sits between the plate button and its container in the binding order; the
    // order has no effect, since each lookup is independent.
    target.mToggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'mToggleButton'", MaterialButtonToggleGroup.class);
    target.mContainerPlates = Utils.findRequiredViewAsType(source, R.id.containerPlates, "field 'mContainerPlates'", LinearLayout.class);
    target.mTiCard = Utils.findRequiredViewAsType(source, R.id.tiCard, "field 'mTiCard'", TextInputLayout.class);
    target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", EditText.class);
    target.mAddCard = Utils.findRequiredViewAsType(source, R.id.addCard, "field 'mAddCard'", ImageButton.class);
    target.mContainerCards = Utils.findRequiredViewAsType(source, R.id.containerCards, "field 'mContainerCards'", LinearLayout.class);
    target.mTitleService = Utils.findRequiredViewAsType(source, R.id.titleService, "field 'mTitleService'", TextView.class);
    target.mContainerServices = Utils.findRequiredViewAsType(source, R.id.containerServices, "field 'mContainerServices'", LinearLayout.class);
    target.mAddService = Utils.findRequiredViewAsType(source, R.id.addService, "field 'mAddService'", ImageButton.class);
    target.mTitlePriceType = Utils.findRequiredViewAsType(source, R.id.titlePriceType, "field 'mTitlePriceType'", TextView.class);
    target.mAddPrices = Utils.findRequiredViewAsType(source, R.id.addPrices, "field 'mAddPrices'", ImageButton.class);
    target.mContainerPrices = Utils.findRequiredViewAsType(source, R.id.containerPrices, "field 'mContainerPrices'", LinearLayout.class);
    // The vehicle and automation cards, the mainContent group bound as a ViewGroup, and the
    // comments EditText complete the set.
    target.mCardVehicle = Utils.findRequiredViewAsType(source, R.id.cardVehicle, "field 'mCardVehicle'", MaterialCardView.class);
    target.mCardAutomation = Utils.findRequiredViewAsType(source, R.id.cardAutomation, "field 'mCardAutomation'", MaterialCardView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mContainer'", ViewGroup.class);
    target.mComments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'mComments'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the fields can still be reset after the binding drops its own
    // reference.
    AddEditRotaryClientFragment target = this.target;
    // Guards against unbinding twice: the first call nulls the target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resets exactly the fields the constructor set, in the same order, so the fragment keeps no
    // view references after unbind.
    target.mTiName = null;
    target.mName = null;
    target.mTiPhone = null;
    target.mPhone = null;
    target.mTiEmail = null;
    target.mEmail = null;
    target.mTiCnpj = null;
    target.mCnpj = null;
    target.mTiCpf = null;
    target.mCpf = null;
    target.mTiCep = null;
    target.mCep = null;
    target.mTiStreet = null;
    target.mStreet = null;
    target.mTiNumber = null;
    target.mNumber = null;
    target.mTiComplement = null;
    target.mComplement = null;
    target.mTiDistrict = null;
    target.mDistrict = null;
    target.mTiCity = null;
    target.mCity = null;
    target.mTiState = null;
    target.mState = null;
    target.mRadioGroup = null;
    // The untyped address views are cleared along with the typed ones.
    target.mAddress = null;
    target.mAddressContainer = null;
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mTitleAddress = null;
    target.mImageView = null;
    target.mTiPlate = null;
    target.mPlate = null;
    target.mTiBrand = null;
    target.mTiColor = null;
    target.mBrand = null;
    target.mColor = null;
    target.mAddPlate = null;
    target.mToggleButton = null;
    target.mContainerPlates = null;
    target.mTiCard = null;
    target.mCard = null;
    target.mAddCard = null;
    target.mContainerCards = null;
    target.mTitleService = null;
    target.mContainerServices = null;
    target.mAddService = null;
    target.mTitlePriceType = null;
    target.mAddPrices = null;
    target.mContainerPrices = null;
    target.mCardVehicle = null;
    target.mCardAutomation = null;
    target.mContainer = null;
    // The last field set in the constructor is also the last one cleared, leaving every bound
    // field null.
    target.mComments = null;
  }
}
