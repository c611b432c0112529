/*
 * Fills the fragment's view fields from a root view and clears them again. The constructor looks
 * each field up by id under source. A missing view, or one of the wrong type, ends in an exception
 * whose message quotes the field name, so the layout must hold every one of these ids. Most fields
 * are cast to a concrete widget type, and a few are kept as plain View. unbind nulls the same
 * fields in the same order, drops the fragment and refuses a second call.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

public class AddEditRecurringClientFragment_ViewBinding implements Unbinder {
    private AddEditRecurringClientFragment target;

    /**
     * source is the search root, so every id below must sit under it, not just somewhere else in
     * the activity.
     */
    public AddEditRecurringClientFragment_ViewBinding(AddEditRecurringClientFragment target, View source) {
        // target is kept so that unbind can reach the same fragment later; it is the only state
        // this object holds.
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
        target.mTitleRestrictions = Utils.findRequiredViewAsType(source, R.id.titleRestrictions, "field 'mTitleRestrictions'", TextView.class);
        target.mContainerRestrictions = Utils.findRequiredViewAsType(source, R.id.containerRestrictions, "field 'mContainerRestrictions'", ConstraintLayout.class);
        // Bound as a plain View with no type check, so any widget at this id is accepted and only
        // its presence is required.
        target.mRestrictions = Utils.findRequiredView(source, R.id.restrictions, "field 'mRestrictions'");
        // mImageView uses the id iconArrow, which differs from the icArrow id bound to mIcArrow
        // further down, so the two views must stay separate in the layout.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iconArrow, "field 'mImageView'", ImageView.class);
        // Each text input is bound as a pair: the TextInputLayout wrapper, which shows hints and
        // errors, and the EditText holding the text; both ids of a pair must stay in the layout
        // together.
        target.mTiName = Utils.findRequiredViewAsType(source, R.id.tiName, "field 'mTiName'", TextInputLayout.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
        target.mTiPhone = Utils.findRequiredViewAsType(source, R.id.tiPhone, "field 'mTiPhone'", TextInputLayout.class);
        target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
        target.mTiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'mTiEmail'", TextInputLayout.class);
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
        // The CPF and CNPJ pairs are bound side by side, and the radio group below, with id
        // gbrCpfCnpj, is stored as mRadioGroup.
        target.mTiCpf = Utils.findRequiredViewAsType(source, R.id.tiCpf, "field 'mTiCpf'", TextInputLayout.class);
        target.mCpf = Utils.findRequiredViewAsType(source, R.id.cpf, "field 'mCpf'", EditText.class);
        target.mTiCnpj = Utils.findRequiredViewAsType(source, R.id.tiCnpj, "field 'mTiCnpj'", TextInputLayout.class);
        target.mCnpj = Utils.findRequiredViewAsType(source, R.id.cnpj, "field 'mCnpj'", EditText.class);
        target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.gbrCpfCnpj, "field 'mRadioGroup'", RadioGroup.class);
        target.mTiPlate = Utils.findRequiredViewAsType(source, R.id.tiPlate, "field 'mTiPlate'", TextInputLayout.class);
        // The type check demands the project's ClearableAutoCompleteTextView here, so a plain
        // AutoCompleteTextView at this id would fail the binding.
        target.mPlate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'mPlate'", ClearableAutoCompleteTextView.class);
        target.mTiBrand = Utils.findRequiredViewAsType(source, R.id.tiBrand, "field 'mTiBrand'", TextInputLayout.class);
        target.mTiColor = Utils.findRequiredViewAsType(source, R.id.tiColor, "field 'mTiColor'", TextInputLayout.class);
        // Brand and color are bound as AutoCompleteTextView, and any subclass at these ids also
        // passes the cast.
        target.mBrand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'mBrand'", AutoCompleteTextView.class);
        target.mColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'mColor'", AutoCompleteTextView.class);
        target.mAddPlate = Utils.findRequiredViewAsType(source, R.id.addPlate, "field 'mAddPlate'", ImageButton.class);
        // The plate toggle must be a MaterialButtonToggleGroup from the Material library.
        target.mToggleButton = Utils.findRequiredViewAsType(source, R.id.toggleButton, "field 'mToggleButton'", MaterialButtonToggleGroup.class);
        // The plate and card containers must be LinearLayout or a subclass of it.
        target.mContainerPlates = Utils.findRequiredViewAsType(source, R.id.containerPlates, "field 'mContainerPlates'", LinearLayout.class);
        target.mTiCard = Utils.findRequiredViewAsType(source, R.id.tiCard, "field 'mTiCard'", TextInputLayout.class);
        target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", EditText.class);
        target.mAddCard = Utils.findRequiredViewAsType(source, R.id.addCard, "field 'mAddCard'", ImageButton.class);
        target.mContainerCards = Utils.findRequiredViewAsType(source, R.id.containerCards, "field 'mContainerCards'", LinearLayout.class);
        // These invoice fields are plain EditText. mFirstDate is bound to firstInvoiceDate and
        // mValue to invoiceValue, so their ids differ from the field names.
        target.mDueDay = Utils.findRequiredViewAsType(source, R.id.dueDay, "field 'mDueDay'", EditText.class);
        target.mTolerance = Utils.findRequiredViewAsType(source, R.id.tolerance, "field 'mTolerance'", EditText.class);
        target.mFirstDate = Utils.findRequiredViewAsType(source, R.id.firstInvoiceDate, "field 'mFirstDate'", EditText.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.invoiceValue, "field 'mValue'", EditText.class);
        target.mTitlePaymentCharge = Utils.findRequiredViewAsType(source, R.id.titlePaymentCharge, "field 'mTitlePaymentCharge'", TextView.class);
        // The charging type must be a Spinner; a different selector widget at this id fails the
        // cast.
        target.mChargingType = Utils.findRequiredViewAsType(source, R.id.chargingType, "field 'mChargingType'", Spinner.class);
        target.mInitialTime = Utils.findRequiredViewAsType(source, R.id.initialTime, "field 'mInitialTime'", EditText.class);
        target.mFinalTime = Utils.findRequiredViewAsType(source, R.id.finalTime, "field 'mFinalTime'", EditText.class);
        target.mVacancies = Utils.findRequiredViewAsType(source, R.id.vacancies, "field 'mVacancies'", EditText.class);
        // The weekday boxes are bound one by one. Thursday is bound before Wednesday, which makes
        // no difference because each lookup is separate from the others.
        target.mSunday = Utils.findRequiredViewAsType(source, R.id.sunday, "field 'mSunday'", CheckBox.class);
        target.mMonday = Utils.findRequiredViewAsType(source, R.id.monday, "field 'mMonday'", CheckBox.class);
        target.mTuesday = Utils.findRequiredViewAsType(source, R.id.tuesday, "field 'mTuesday'", CheckBox.class);
        target.mThursday = Utils.findRequiredViewAsType(source, R.id.thursday, "field 'mThursday'", CheckBox.class);
        target.mWednesday = Utils.findRequiredViewAsType(source, R.id.wednesday, "field 'mWednesday'", CheckBox.class);
        target.mFriday = Utils.findRequiredViewAsType(source, R.id.friday, "field 'mFriday'", CheckBox.class);
        target.mSaturday = Utils.findRequiredViewAsType(source, R.id.saturday, "field 'mSaturday'", CheckBox.class);
        // These validation messages are separate TextViews, apart from the TextInputLayout
        // wrappers above, and each must exist even if it is hidden.
        target.mValueValidation = Utils.findRequiredViewAsType(source, R.id.valueValidation, "field 'mValueValidation'", TextView.class);
        target.mDayValidation = Utils.findRequiredViewAsType(source, R.id.dayValidation, "field 'mDayValidation'", TextView.class);
        target.mInitialValidation = Utils.findRequiredViewAsType(source, R.id.initialValidation, "field 'mInitialValidation'", TextView.class);
        target.mFinalValidation = Utils.findRequiredViewAsType(source, R.id.finalValidation, "field 'mFinalValidation'", TextView.class);
        target.mChargeValidation = Utils.findRequiredViewAsType(source, R.id.chargeValidation, "field 'mChargeValidation'", TextView.class);
        // The zip code and address inputs follow the same wrapper-and-text pairing as the contact
        // fields.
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
        // mTiState and mState use the ids tiUf and uf, so a search of the layout for a state id
        // will not find them.
        target.mTiState = Utils.findRequiredViewAsType(source, R.id.tiUf, "field 'mTiState'", TextInputLayout.class);
        target.mState = Utils.findRequiredViewAsType(source, R.id.uf, "field 'mState'", EditText.class);
        // The address container and address are bound as plain View with no type check, like
        // mRestrictions.
        target.mAddressContainer = Utils.findRequiredView(source, R.id.addressContainer, "field 'mAddressContainer'");
        target.mAddress = Utils.findRequiredView(source, R.id.address, "field 'mAddress'");
        target.mTitleAddress = Utils.findRequiredViewAsType(source, R.id.titleAddress, "field 'mTitleAddress'", TextView.class);
        // The progress bar is bound from the id loadingProgress.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mProgressBar'", ProgressBar.class);
        target.mIcArrow = Utils.findRequiredViewAsType(source, R.id.icArrow, "field 'mIcArrow'", ImageView.class);
        target.mTitleFirstInvoiceDate = Utils.findRequiredViewAsType(source, R.id.titleFirstInvoiceDate, "field 'mTitleFirstInvoiceDate'", TextView.class);
        target.mTitleInvoiceValue = Utils.findRequiredViewAsType(source, R.id.titleInvoiceValue, "field 'mTitleInvoiceValue'", TextView.class);
        // The vehicle, invoice and restrictions cards must be MaterialCardView.
        target.mCardVehicle = Utils.findRequiredViewAsType(source, R.id.cardVehicle, "field 'mCardVehicle'", MaterialCardView.class);
        target.mCardInvoice = Utils.findRequiredViewAsType(source, R.id.cardInvoice, "field 'mCardInvoice'", MaterialCardView.class);
        target.mCardRestrictions = Utils.findRequiredViewAsType(source, R.id.cardRestrictions, "field 'mCardRestrictions'", MaterialCardView.class);
        // mContainer uses the id mainContent and accepts any ViewGroup subclass.
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mContainer'", ViewGroup.class);
        target.mComments = Utils.findRequiredViewAsType(source, R.id.comments, "field 'mComments'", EditText.class);
    }

    @Override
    public void unbind() {
        // target is read into a local before the field is cleared, so the nulling below can still
        // reach the fragment.
        AddEditRecurringClientFragment target = this.target;
        // A second call throws instead of running again, because the first call set target to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference the constructor set, so the fragment holds none of the old
        // views after unbind.
        target.mScrollView = null;
        target.mTitleRestrictions = null;
        target.mContainerRestrictions = null;
        target.mRestrictions = null;
        target.mImageView = null;
        target.mTiName = null;
        target.mName = null;
        target.mTiPhone = null;
        target.mPhone = null;
        target.mTiEmail = null;
        target.mEmail = null;
        target.mTiCpf = null;
        target.mCpf = null;
        target.mTiCnpj = null;
        target.mCnpj = null;
        target.mRadioGroup = null;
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
        target.mDueDay = null;
        target.mTolerance = null;
        target.mFirstDate = null;
        target.mValue = null;
        target.mTitlePaymentCharge = null;
        target.mChargingType = null;
        target.mInitialTime = null;
        target.mFinalTime = null;
        target.mVacancies = null;
        target.mSunday = null;
        target.mMonday = null;
        target.mTuesday = null;
        target.mThursday = null;
        target.mWednesday = null;
        target.mFriday = null;
        target.mSaturday = null;
        target.mValueValidation = null;
        target.mDayValidation = null;
        target.mInitialValidation = null;
        target.mFinalValidation = null;
        target.mChargeValidation = null;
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
        target.mAddressContainer = null;
        target.mAddress = null;
        target.mTitleAddress = null;
        target.mProgressBar = null;
        target.mIcArrow = null;
        target.mTitleFirstInvoiceDate = null;
        target.mTitleInvoiceValue = null;
        target.mCardVehicle = null;
        target.mCardInvoice = null;
        target.mCardRestrictions = null;
        target.mContainer = null;
        target.mComments = null;
    }
}
