/*
 * Builds the form that creates or edits a rotary client: identity, contact, address, vehicles,
 * access cards, services and price types, checked and then written through the presenter.
 * onViewCreated wires the text watchers, listeners and autocomplete lists, and fills the form from
 * a Client in the arguments when one is given. Vehicles, cards, service ids and price types live
 * in four in-memory lists, and each entry is mirrored by a removable row in its container. save()
 * flushes any pending plate and card input, runs validateFields, writes each vehicle and then the
 * client through the presenter, and finishes the host activity once the client is created or
 * updated. The presenter must be set before the view is created, because onViewCreated already
 * asks it for the plate suggestions.
 */
package br.com.selrino.gestor.client.addeditrotary;

import android.animation.LayoutTransition;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import br.com.concrete.canarinho.validator.Validador;
import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;
import br.com.selrino.gestor.reservation.ReservationActivity;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.CepTextWatcher;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.DriverValidation;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.PhoneTextWatcher;
import br.com.selrino.gestor.utils.PlateTextWatcher;
import br.com.selrino.gestor.utils.Validation;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;
import br.com.selrino.gestor.vehicle.offestablishment.VehicleOffEstablishmentActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import butterknife.BindView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the contract's view and as the callback for the CEP and plate watchers; the four lists
 * below are what save() writes, while the container rows only display them.
 */
public class AddEditRotaryClientFragment extends BaseFragment implements AddEditRotaryClientContract.View, CepTextWatcher.CepCallback, PlateTextWatcher.PlateWatcherCallback {

    /**
     * Argument key for the Client parcelable to edit; when it is absent or null, save() builds a
     * new Client with a fresh id.
     */
    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";
    /**
     * Argument flag, false when absent; when true, the name and email errors are posted after the
     * long animation delay.
     */
    public static final String EXTRA_SHOULD_SHOW_EMAIL_ERROR = "EXTRA_SHOULD_SHOW_EMAIL_ERROR";
    /**
     * Argument flag, false when absent; when true, the name, email and CPF errors are posted after
     * the long animation delay.
     */
    public static final String EXTRA_SHOULD_SHOW_DOCUMENT_ERROR = "EXTRA_SHOULD_SHOW_DOCUMENT_ERROR";

    /**
     * Assigned by setPresenter and used from onViewCreated on, so it has to be set before the view
     * exists.
     */
    private AddEditRotaryClientContract.Presenter mPresenter;
    /**
     * Vehicles of the client, one row each in mContainerPlates; each row's tag is the same Vehicle
     * object, so removePlate can drop it from the list with List.remove.
     */
    private final List<Vehicle> mVehicles = new ArrayList<>();
    /**
     * Card codes as typed, kept as strings; save() serializes them to JSON, and addNewCard rejects
     * any exact string already in the list.
     */
    private final List<String> mCards = new ArrayList<>();
    /**
     * Ids of the chosen services; addServices uses them to spot duplicates, and save() writes them
     * as a JSON array.
     */
    private final List<Integer> mSelectedServicesIds = new ArrayList<>();
    /**
     * Price type strings; each string is also the tag and label of its row, which removePrice and
     * reorder rely on.
     */
    private final List<String> mPrices = new ArrayList<>();
    /**
     * Document type written with the client; in save() it also decides whether the CPF or the CNPJ
     * text becomes the document id.
     */
    private int mDocumentTypeId;
    /**
     * Snackbar anchor, taken from the host activity's view tree rather than from this fragment's
     * layout.
     */
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Activity that started the host for a result; it is null otherwise, and then no
     * caller-specific hiding or validation shortcut applies.
     */
    private ComponentName mComponentName;
    /**
     * Watcher built with the flag false; the format toggle swaps it with mNewPlateTextWatcher on
     * the plate field.
     */
    private PlateTextWatcher mPlateTextWatcher;
    /**
     * Watcher built with the flag true, attached to the plate field only after the new-format
     * toggle button is checked.
     */
    private PlateTextWatcher mNewPlateTextWatcher;

    /**
     * Its LayoutTransition gets the CHANGING type enabled, so sections that appear or vanish
     * animate the layout around them.
     */
    @BindView(R.id.mainContent)
    protected ViewGroup mContainer;
    @BindView(R.id.scrollView)
    protected NestedScrollView mScrollView;
    @BindView(R.id.loadingProgress)
    protected ProgressBar mProgressBar;
    @BindView(R.id.name)
    protected EditText mName;
    @BindView(R.id.email)
    protected EditText mEmail;
    @BindView(R.id.cpf)
    protected EditText mCpf;
    @BindView(R.id.cnpj)
    protected EditText mCnpj;
    @BindView(R.id.phone)
    protected EditText mPhone;
    @BindView(R.id.cep)
    protected EditText mCep;
    @BindView(R.id.street)
    protected EditText mStreet;
    @BindView(R.id.number)
    protected EditText mNumber;
    @BindView(R.id.district)
    protected EditText mDistrict;
    @BindView(R.id.city)
    protected EditText mCity;
    @BindView(R.id.uf)
    protected EditText mState;
    @BindView(R.id.complement)
    protected EditText mComplement;
    @BindView(R.id.plate)
    protected ClearableAutoCompleteTextView mPlate;
    @BindView(R.id.brand)
    protected AutoCompleteTextView mBrand;
    @BindView(R.id.color)
    protected AutoCompleteTextView mColor;
    @BindView(R.id.card)
    protected EditText mCard;
    @BindView(R.id.addPlate)
    protected ImageButton mAddPlate;
    @BindView(R.id.addService)
    protected ImageButton mAddService;
    @BindView(R.id.addPrices)
    protected ImageButton mAddPrices;
    @BindView(R.id.addCard)
    protected ImageButton mAddCard;
    @BindView(R.id.containerPlates)
    protected LinearLayout mContainerPlates;
    @BindView(R.id.containerCards)
    protected LinearLayout mContainerCards;
    @BindView(R.id.containerServices)
    protected LinearLayout mContainerServices;
    @BindView(R.id.containerPrices)
    protected LinearLayout mContainerPrices;
    @BindView(R.id.titleService)
    protected TextView mTitleService;
    @BindView(R.id.titlePriceType)
    protected TextView mTitlePriceType;
    @BindView(R.id.titleAddress)
    protected TextView mTitleAddress;
    @BindView(R.id.addressContainer)
    protected View mAddressContainer;
    @BindView(R.id.address)
    protected View mAddress;
    @BindView(R.id.icArrow)
    protected ImageView mImageView;
    @BindView(R.id.comments)
    protected EditText mComments;
    @BindView(R.id.tiName)
    protected TextInputLayout mTiName;
    @BindView(R.id.toggleButton)
    protected MaterialButtonToggleGroup mToggleButton;
    @BindView(R.id.tiEmail)
    protected TextInputLayout mTiEmail;
    @BindView(R.id.tiCpf)
    protected TextInputLayout mTiCpf;
    @BindView(R.id.tiCnpj)
    protected TextInputLayout mTiCnpj;
    @BindView(R.id.tiPhone)
    protected TextInputLayout mTiPhone;
    @BindView(R.id.tiStreet)
    protected TextInputLayout mTiStreet;
    @BindView(R.id.tiNumber)
    protected TextInputLayout mTiNumber;
    @BindView(R.id.tiCity)
    protected TextInputLayout mTiCity;
    @BindView(R.id.tiDistrict)
    protected TextInputLayout mTiDistrict;
    @BindView(R.id.tiUf)
    protected TextInputLayout mTiState;
    @BindView(R.id.tiComplement)
    protected TextInputLayout mTiComplement;
    @BindView(R.id.tiCard)
    protected TextInputLayout mTiCard;
    @BindView(R.id.tiCep)
    protected TextInputLayout mTiCep;
    @BindView(R.id.tiPlate)
    protected TextInputLayout mTiPlate;
    @BindView(R.id.tiBrand)
    protected TextInputLayout mTiBrand;
    @BindView(R.id.tiColor)
    protected TextInputLayout mTiColor;
    @BindView(R.id.gbrCpfCnpj)
    protected RadioGroup mRadioGroup;
    @BindView(R.id.cardVehicle)
    protected MaterialCardView mCardVehicle;
    @BindView(R.id.cardAutomation)
    protected MaterialCardView mCardAutomation;

    /**
     * Returns a fragment with no arguments; the caller sets arguments to open it in edit or
     * error-prompt mode.
     */
    public static AddEditRotaryClientFragment newInstance() {
        return new AddEditRotaryClientFragment();
    }

    /**
     * Layout resource that BaseFragment inflates for this screen.
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_add_edit_rotary_client;
    }

    /**
     * Wires the form once the view exists: watchers, listeners and adapters come first, so that
     * the setText and check calls in bindData run through them.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everything below needs the activity as a context or for lookups, so nothing is wired
        // while detached.
        if (getActivity() == null) {
            return;
        }

        // The transition tweak is applied only on API 26 and up, and only when the container has a
        // LayoutTransition at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LayoutTransition transitioner = mContainer.getLayoutTransition();
            if (transitioner != null) {
                transitioner.enableTransitionType(LayoutTransition.CHANGING);
            }
        }

        // Raw starting value; the radio listener replaces it with an EnumDocumentType value on any
        // selection change, including the check calls in bindData.
        mDocumentTypeId = 1;
        // Both the snackbar anchor and the submit button are looked up in the host activity, not
        // in this fragment's view.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        final MaterialButton saveButton = getActivity().findViewById(R.id.submitButton);

        // set the AutoCompleteTextViews values
        mPlate.hideClearButton();
        // Hint marks the plate as required from the start.
        mTiPlate.setHint(getString(R.string.create_client_plate_required));
        // Plate suggestions come from the presenter, so a null presenter fails right here.
        setupAutoCompleteTextView(mPlate, mPresenter.fetchAllPlates());
        setupAutoCompleteTextView(mColor, Arrays.asList(getResources().getStringArray(R.array.colors_name)));
        setupAutoCompleteTextView(mBrand, Arrays.asList(getResources().getStringArray(R.array.brands)));

        // Both plate watchers share the plate field and this fragment as callback; only the
        // boolean argument differs.
        mPlateTextWatcher = new PlateTextWatcher(mPlate, getActivity(), false, this);
        mNewPlateTextWatcher = new PlateTextWatcher(mPlate, getActivity(), true, this);

        // These three watchers report an empty field live through showOrHideError.
        mName.addTextChangedListener(validateTextWatcher(mName));
        mEmail.addTextChangedListener(validateTextWatcher(mEmail));
        mNumber.addTextChangedListener(validateTextWatcher(mNumber));
        // The first plate watcher is attached here; the toggle listener then swaps it with the
        // other one.
        mPlate.addTextChangedListener(mPlateTextWatcher);
        // Shows the add-card button only while the card field has text.
        mCard.addTextChangedListener(cardTextWatcher());
        mPhone.addTextChangedListener(new PhoneTextWatcher(mPhone));
        mCep.addTextChangedListener(new CepTextWatcher(getActivity(), mTiCep, this));
        // Canarinho numeric mask for CPF: typing 12345678901 displays 123.456.789-01, and each
        // validation result goes to the DriverValidation callback for mTiCpf.
        mCpf.addTextChangedListener(new MascaraNumericaTextWatcher.Builder()
                .paraMascara("###.###.###-##")
                .comCallbackDeValidacao(new DriverValidation(mTiCpf, getActivity()))
                .comValidador(Validador.CPF)
                .build());
        // Same mask pattern for CNPJ, with 14 digits grouped as ##.###.###/####-## and checked by
        // the CNPJ validator.
        mCnpj.addTextChangedListener(new MascaraNumericaTextWatcher.Builder()
                .paraMascara("##.###.###/####-##")
                .comCallbackDeValidacao(new DriverValidation(mTiCnpj, getActivity()))
                .comValidador(Validador.CNPJ)
                .build());

        // Tapping the address title opens or closes the address section and scrolls down when it
        // opens.
        mTitleAddress.setOnClickListener(v -> showAddressContainer(true));

        // update the clicks for CPF/CNPJ button
        mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // Switching the document type clears the other field, so a leftover value cannot fail
            // the independent CPF and CNPJ checks in validateFields.
            if (i == R.id.rdbCpf) {
                mTiCpf.setVisibility(View.VISIBLE);

                mCnpj.getText().clear();
                mTiCnpj.setVisibility(View.GONE);

                mDocumentTypeId = EnumDocumentType.PHYSICAL.getValue();
            } else {
                mTiCnpj.setVisibility(View.VISIBLE);

                mCpf.getText().clear();
                mTiCpf.setVisibility(View.GONE);

                mDocumentTypeId = EnumDocumentType.LEGAL.getValue();
            }
        });

        // Only the checked event acts; the unchecked event of the previous button returns early,
        // so each switch does one swap.
        mToggleButton.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            // Removes the other watcher before adding this one, so the plate field never keeps
            // both formats at once.
            if (checkedId == R.id.btnNormalFormat) {
                mPlate.removeTextChangedListener(mNewPlateTextWatcher);
                mPlate.addTextChangedListener(mPlateTextWatcher);
            } else if (checkedId == R.id.btnNewFormat) {
                mPlate.removeTextChangedListener(mPlateTextWatcher);
                mPlate.addTextChangedListener(mNewPlateTextWatcher);
            }
        });

        mAddPlate.setOnClickListener(v -> addNewPlate());
        mAddCard.setOnClickListener(v -> addNewCard());
        mAddService.setOnClickListener(v -> createDialogToAddServices());
        mAddPrices.setOnClickListener(v -> createDialogToAddPrices());
        // The submit button lives in the host activity, so saving is driven from outside this
        // fragment's layout.
        saveButton.setOnClickListener(v -> save());

        // The service and price-type sections and their add buttons are shown on every path.
        mTitleService.setVisibility(View.VISIBLE);
        mAddService.setVisibility(View.VISIBLE);
        mTitlePriceType.setVisibility(View.VISIBLE);
        mAddPrices.setVisibility(View.VISIBLE);

        // check if this Fragment has been called from an user's car "flow"
        mComponentName = getActivity().getCallingActivity();
        // When one of these four screens started the host for a result, the vehicle and automation
        // cards are hidden; validateFields skips the plate/card rule for only the first two of
        // them.
        if (mComponentName != null) {
            final String className = mComponentName.getClassName();
            if (className.equals(VehicleOnEstablishmentActivity.class.getName())
                    || className.equals(VehicleOffEstablishmentActivity.class.getName())
                    || className.equals(ReservationActivity.class.getName())
                    || className.equals(VehicleEntryActivity.class.getName())) {
                mCardVehicle.setVisibility(View.GONE);
                mCardAutomation.setVisibility(View.GONE);
            }
        }

        // With arguments the screen is in edit or error-prompt mode; without them it is a new
        // client, and the name and plate errors appear at once.
        if (getArguments() != null) {
            final Client client = getArguments().getParcelable(EXTRA_CLIENT);
            // Errors from the argument flags are posted with the platform long-animation duration
            // as a delay instead of being set at once.
            int longAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

            final boolean shouldShowEmailError = getArguments().getBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR);
            final boolean shouldShowDocumentError = getArguments()
                    .getBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, false);

            // Name and email errors; only the name error passes a field, so focus goes to the
            // name.
            if (shouldShowEmailError) {
                mTiName.postDelayed(() -> showError(mTiName, R.string.name_required, mName), longAnimationDuration);
                mTiEmail.postDelayed(() -> showError(mTiEmail, R.string.email_required, null), longAnimationDuration);
            }

            // Repeats the name and email errors and adds the CPF error on mTiCpf, even when the
            // CNPJ option is selected.
            if (shouldShowDocumentError) {
                mTiName.postDelayed(() -> showError(mTiName, R.string.name_required, mName), longAnimationDuration);
                mTiEmail.postDelayed(() -> showError(mTiEmail, R.string.email_required, null), longAnimationDuration);
                mTiCpf.postDelayed(() -> showError(mTiCpf, R.string.cpf_or_cnpj_required, null), longAnimationDuration);
            }

            // Prefills the form only when the arguments carry a client; flags alone just show
            // errors.
            if (client != null) {
                bindData(client);
            }
        } else {
            // New client: the name field gets the error and the focus, and the plate error shows
            // without taking focus.
            showError(mTiName, R.string.name_required, mTiName.getEditText());
            showError(mTiPlate, R.string.plate_required, null);
        }
        // Leaves the progress bar hidden until a CEP lookup starts.
        showProgress(false);
    }

    /**
     * Presenter subscriptions are cleared on every stop; nothing in this class restarts them
     * afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPresenter.clearSubscriptions();
    }

    @Override
    public void setPresenter(AddEditRotaryClientContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Clears only the four fields a CEP lookup fills; number and complement keep what the user
     * typed.
     */
    @Override
    public void clearAddressFields() {
        mStreet.getText().clear();
        mDistrict.getText().clear();
        mCity.getText().clear();
        mState.getText().clear();
    }

    /**
     * CEP callback: shows the progress bar and hands the code to the presenter for the address
     * lookup.
     */
    @Override
    public void afterZipCodeChanged(final String zipCode) {
        showProgress(true);
        mPresenter.searchZipCode(zipCode);
    }

    /**
     * Plate callback: only hides the soft keyboard.
     */
    @Override
    public void afterPlateChanged(final String plate) {
        if (getActivity() == null) {
            return;
        }

        ActivityUtils.hideKeyboard(getActivity());
    }

    /**
     * Called with the current plate text: any text shows the add button, brand and color and hides
     * the format toggle; empty text reverses that.
     */
    @Override
    public void afterPlateTextChanged(CharSequence plate) {
        mTiPlate.setErrorEnabled(false);
        final boolean shouldShowLayout = plate.toString().length() > 0;
        mAddPlate.setVisibility(shouldShowLayout ? View.VISIBLE : View.GONE);
        mToggleButton.setVisibility(shouldShowLayout ? View.GONE : View.VISIBLE);
        mTiBrand.setVisibility(shouldShowLayout ? View.VISIBLE : View.GONE);
        mTiColor.setVisibility(shouldShowLayout ? View.VISIBLE : View.GONE);

        // Clearing the plate also clears brand and color, so they cannot end up on the next plate
        // entered.
        if (!shouldShowLayout) {
            mBrand.getText().clear();
            mColor.getText().clear();
        }
    }

    /**
     * Clearing the CEP empties the fields filled from it.
     */
    @Override
    public void zipCodeCleared() {
        clearAddressFields();
    }

    @Override
    public void showProgress(boolean shouldDisplay) {
        mProgressBar.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty message falls back to the zipcode error text; the keyboard is hidden so the
     * snackbar is not covered.
     */
    @Override
    public void showErrorMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        ActivityUtils.hideKeyboard(getActivity());
        showSnackbar(mCoordinatorLayout, TextUtils.isEmpty(message) ? getString(R.string.zipcode_error) : message,
                Toast.LENGTH_SHORT, R.drawable.snackbar_background_error, android.R.color.white);
    }

    /**
     * Only non-empty parts of the lookup overwrite a field, so a partial result keeps whatever the
     * user already typed in the rest.
     */
    @Override
    public void setAddress(final AddressViaCep address) {
        if (getActivity() == null) {
            return;
        }

        if (!TextUtils.isEmpty(address.getLogradouro())) {
            mStreet.setText(address.getLogradouro());
        }
        if (!TextUtils.isEmpty(address.getLocalidade())) {
            mCity.setText(address.getLocalidade());
        }
        if (!TextUtils.isEmpty(address.getBairro())) {
            mDistrict.setText(address.getBairro());
        }
        if (!TextUtils.isEmpty(address.getUf())) {
            mState.setText(address.getUf());
        }
    }

    /**
     * Fills every field from an existing client; it runs after the watchers are attached, so the
     * radio check and the setText calls go through the listeners set up in onViewCreated.
     */
    private void bindData(final Client client) {
        if (getActivity() == null) {
            return;
        }

        mName.setText(client.getName());
        if (!TextUtils.isEmpty(client.getEmail())) {
            mEmail.setText(client.getEmail());
        }
        // Only the first stored phone is shown, unmasked; an empty phone list leaves the field
        // empty.
        mPhone.setText(client.getPhonesList().isEmpty() ? "" : Mask.unmask(client.getPhonesList().get(0)));
        // Any document type other than PHYSICAL is treated as CNPJ.
        if (client.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue())) {
            // The check comes before setText because the radio listener clears the other document
            // field and sets mDocumentTypeId.
            mRadioGroup.check(R.id.rdbCpf);
            mCpf.setText(client.getDocumentId());
        } else {
            mRadioGroup.check(R.id.rdbCnpj);
            mCnpj.setText(client.getDocumentId());
        }
        // A stored postal code opens the address section without scrolling.
        if (!TextUtils.isEmpty(client.getPostalCode())) {
            showAddressContainer(false);
        }
        // An empty number is skipped rather than written.
        if (!TextUtils.isEmpty(client.getStreetNumber())) {
            mNumber.setText(client.getStreetNumber());
        }
        // The CEP text goes through the CepTextWatcher attached in onViewCreated.
        mCep.setText(client.getPostalCode());
        mStreet.setText(client.getStreet());
        mCity.setText(client.getCity());
        mDistrict.setText(client.getDistrict());
        mState.setText(client.getState());
        mComplement.setText(client.getStreetComplement());

        // vehicle and card handling
        mVehicles.addAll(client.getVehiclesList());
        // Stored vehicles and cards are copied into the in-memory lists first; rows are then built
        // from those lists.
        mCards.addAll(client.getCardsList());

        // addPlates renders the whole list, so it runs once here; a second call would add
        // duplicate rows.
        if (!mVehicles.isEmpty()) {
            addPlates();
        }
        if (!mCards.isEmpty()) {
            addCards();
        }

        // informing the services (rotary has services)
        String services = !TextUtils.isEmpty(client.getServices()) ? client.getServices() : "";
        // Strips the brackets to see whether the stored JSON array has any items: "[3,5]" becomes
        // "3,5" and is loaded, while "[]" becomes "" and is skipped.
        String listOfServices = services.replaceAll("\\[", "").replaceAll("]", "");

        if (!TextUtils.isEmpty(listOfServices)) {
            // The presenter gets the raw stored string, not the stripped one.
            final List<Service> clientServices = mPresenter.fetchClientServices(client.getServices());
            // Sorted by description, ignoring case, so rows start out in the same order reorder
            // later keeps.
            Collections.sort(clientServices, (o1, o2) ->
                    o1.getDescription().toLowerCase().compareTo(o2.getDescription().toLowerCase()));
            addServices(clientServices);
        }

        // informing the prices types
        if (!TextUtils.isEmpty(client.getTypePrices())) {
            // TypeToken carries the generic List<String> type so Gson can parse a stored value
            // such as ["A","B"] into a list of strings.
            final Type type = new TypeToken<List<String>>() {
            }.getType();
            final List<String> clientPricesTypeId = new Gson().fromJson(client.getTypePrices(), type);
            addPrices(clientPricesTypeId);
        }

        // comments
        mComments.setText(!TextUtils.isEmpty(client.getComments()) ? client.getComments() : "");
    }

    /**
     * Checks CPF, CNPJ, name, email, phone and then the plate/card rule, stopping at the first
     * failure; clientId goes with every duplicate lookup and is empty for a new client.
     */
    private boolean validateFields(final String clientId) {
        final String name = mName.getText().toString();
        final String mail = mEmail.getText().toString();

        final String documentCpf = mCpf.getText().toString();
        final String documentCnpj = mCnpj.getText().toString();

        final String phone = mPhone.getText().toString();

        // The format check sees the masked text, while the duplicate lookup gets the unmasked
        // digits.
        if (!TextUtils.isEmpty(documentCpf)) {
            if (!Validation.isCpf(documentCpf)) {
                showError(mTiCpf, R.string.cpf_format_error, mCpf);
                return false;
            }

            // check if the CPF document provided is already been used
            if (!TextUtils.isEmpty(mPresenter.fetchClientByDocument(Mask.unmask(documentCpf), clientId))) {
                // Duplicate document: reported by snackbar, not as a field error.
                showErrorMessage(getString(R.string.document_cpf_exists));
                return false;
            }

            // Any old CPF error is cleared once the value passes, or when the field is empty.
            mTiCpf.setErrorEnabled(false);
        } else {
            mTiCpf.setErrorEnabled(false);
        }

        if (!TextUtils.isEmpty(documentCnpj)) {
            if (!Validation.isCnpj(documentCnpj)) {
                // Format error on the CNPJ field; the check stops here, as with CPF.
                showError(mTiCnpj, R.string.cnpj_format_error, mCnpj);
                return false;
            }

            // check if the CNPJ document provided is already been used
            if (!TextUtils.isEmpty(mPresenter.fetchClientByDocument(Mask.unmask(documentCnpj), clientId))) {
                showErrorMessage(getString(R.string.document_cnpj_exists));
                return false;
            }

            // Same clearing rule for the CNPJ field.
            mTiCnpj.setErrorEnabled(false);
        } else {
            mTiCnpj.setErrorEnabled(false);
        }

        // verify if name field is blank
        if (TextUtils.isEmpty(name)) {
            // Name is the only text field here that is required.
            showError(mTiName, R.string.name_required, mName);
            return false;
        }

        // if the user inserted a mail, validate it
        if (!TextUtils.isEmpty(mail)) {
            // Email is optional; when present it must match Android's Patterns.EMAIL_ADDRESS and
            // must not belong to another client.
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                showError(mTiEmail, R.string.email_format_error, mEmail);
                return false;
            }

            // check if the email provided is already been used
            if (!TextUtils.isEmpty(mPresenter.fetchClientByEmail(mail, clientId))) {
                showErrorMessage(getString(R.string.email_exists));
                return false;
            }
        }

        // if the user inserted a phone, validate it
        if (!TextUtils.isEmpty(phone) && !Validation.isPhone(phone)) {
            // Phone problems go to a snackbar rather than to mTiPhone.
            showMessage(getString(R.string.phone_required), R.drawable.snackbar_background_error, android.R.color.white);
            return false;
        }
        // Reached when the phone is empty or valid, so any old phone error is cleared.
        mTiPhone.setErrorEnabled(false);

        // if this fragment was called from an user's car "flow" don't validate the plate field
        final String className = mComponentName != null ? mComponentName.getClassName() : "";

        // Only the on- and off-establishment callers return here; the other callers still face the
        // plate/card rule below.
        if (className.equals(VehicleOnEstablishmentActivity.class.getName())
                || className.equals(VehicleOffEstablishmentActivity.class.getName())) {
            return true;
        }

        // At least one vehicle or one card is needed; a card alone passes.
        if (mVehicles.isEmpty() && mCards.isEmpty()) {
            showError(mTiPlate, R.string.plate_required, mPlate);
            showMessage(getString(R.string.plate_required), R.drawable.snackbar_background_error, android.R.color.white);
            return false;
        } else {
            mTiPlate.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sets the error text on the layout; a null editText leaves focus where it is.
     */
    private void showError(TextInputLayout til, int error, EditText editText) {
        til.setErrorEnabled(true);
        til.setError(getString(error));

        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * One watcher class for several fields, chosen by view id; any id other than the three below
     * does nothing.
     */
    private TextWatcher validateTextWatcher(@NonNull final EditText editText) {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                //NoOps
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                //NoOps
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Only onTextChanged acts; it reacts to every edit, including text set by code.
                switch (editText.getId()) {
                    case R.id.name:
                        showOrHideError(s, mTiName, R.string.empty_name);
                        break;
                    case R.id.email:
                        showOrHideError(s, mTiEmail, R.string.empty_email_warning);
                        break;

                    case R.id.number:
                        showOrHideError(s, mTiNumber, R.string.empty_number);
                        break;
                }
            }
        };
    }

    /**
     * Any text, even a single space, clears the error; only empty text shows it and moves focus to
     * that field.
     */
    private void showOrHideError(final CharSequence s, final TextInputLayout textInputLayout, final int resId) {
        if (s.toString().length() > 0) {
            textInputLayout.setErrorEnabled(false);
        } else {
            showError(textInputLayout, resId, textInputLayout.getEditText());
        }
    }

    /**
     * Rotates the arrow down when the section opens and up when it closes.
     */
    private void loadAnimation(final boolean shouldShow) {
        final Animation animation = AnimationUtils.loadAnimation(getActivity(),
                shouldShow ? R.anim.rotate_down : R.anim.rotate_up);
        mImageView.startAnimation(animation);
    }

    /**
     * Opens or closes based on current visibility, so every call flips the state; the flag only
     * matters when opening.
     */
    private void showAddressContainer(final boolean shouldScrollDown) {
        if (getActivity() == null) {
            return;
        }

        // The scroll is posted after the medium animation time, so it runs after the section has
        // started to expand.
        final int longAnimation = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        final boolean shouldShow = mAddressContainer.getVisibility() != View.VISIBLE;

        // rotate the arrow icon up or down
        loadAnimation(shouldShow);

        if (shouldShow) {
            // An open section has no bottom padding on the header.
            mAddress.setPadding(0, 0, 0, 0);
            mAddressContainer.setVisibility(View.VISIBLE);

            // scroll down the page to actually see the option
            if (shouldScrollDown) {
                mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), longAnimation);
            }
        } else {
            // 10 dp turned into pixels with rounding: density 2.0 gives 10 × 2 + 0.5 = 20.5, cast
            // to 20; density 1.5 gives 15.5, cast to 15.
            final int paddingDp = 10;
            final float density = getResources().getDisplayMetrics().density;
            final int paddingPixels = (int)(paddingDp * density + 0.5f);

            mAddress.setPadding(0, 0, 0, paddingPixels);
            mAddressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the add button and by save(); empty plate text returns quietly, so save() can call
     * it unconditionally.
     */
    private void addNewPlate() {
        if (getActivity() == null) {
            return;
        }

        final String primaryText = mPlate.getText().toString();

        if (!TextUtils.isEmpty(primaryText)) {
            final String secondaryText = mBrand.getText().toString().trim();
            final String terciaryText = mColor.getText().toString().trim();
            // Unmasks the plate and strips spaces, commas and plus signs; only a 7-character
            // result is accepted.
            final String replacedPlate = Mask.unmask(primaryText)
                    .replaceAll(" ", "")
                    .replaceAll(",", "")
                    .replaceAll("\\+", "");
            if (replacedPlate.length() == 7) {
                // Duplicate check ignores case and includes vehicles loaded by bindData.
                for (final Vehicle vehicle : mVehicles) {
                    if (vehicle.getPlate().equalsIgnoreCase(replacedPlate)) {
                        ActivityUtils.hideKeyboard(getActivity());
                        showErrorMessage(getString(R.string.plate_already_added));
                        return;
                    }
                }

                // Brand goes into the vehicle's second field, which addPlates reads back through
                // getModel.
                final Vehicle vehicle = new Vehicle(replacedPlate, secondaryText, terciaryText);

                final View layout = inflateLayout(mContainerPlates);
                final TextView textView = layout.findViewById(R.id.text1);
                final ImageView deleteButton = layout.findViewById(R.id.clear);

                // The row shows the plate, " - ", then brand and color, with brand and color in
                // the hint color.
                changeTextViewColor(textView,
                        setupPlateString(replacedPlate + " - ", secondaryText, terciaryText), secondaryText, terciaryText);

                // The list entry and the row tag are the same object, which removePlate relies on.
                mVehicles.add(vehicle);
                layout.setTag(vehicle);
                mContainerPlates.addView(layout);
                // Resets the entry fields so the next plate starts empty.
                mPlate.setText("");
                mBrand.setText("");
                mColor.setText("");

                if (mContainerPlates.getVisibility() == View.GONE) {
                    mContainerPlates.setVisibility(View.VISIBLE);
                }
                // Each row's delete button removes its own parent row.
                deleteButton.setOnClickListener(v -> removePlate(v));
                mPlate.requestFocus();
            } else {
                // Any length other than 7 gets the format error and focus; in save() validation
                // still runs afterwards.
                showError(mTiPlate, R.string.plate_wrong_format_warning, mPlate);
            }
        }
    }

    /**
     * Renders every vehicle already in mVehicles and makes the container visible first.
     */
    private void addPlates() {
        if (mContainerPlates.getVisibility() == View.GONE) {
            mContainerPlates.setVisibility(View.VISIBLE);
        }
        //noinspection Convert2streamapi
        for (final Vehicle plate : mVehicles) {
            final View layout = inflateLayout(mContainerPlates);
            final TextView textView = layout.findViewById(R.id.text1);
            final ImageView deleteButton = layout.findViewById(R.id.clear);

            final String mainPlate = plate.getPlate();
            // A null model or color is shown as empty.
            final String secondaryText = plate.getModel() != null ? plate.getModel().trim() : "";
            final String terciaryText = plate.getColor() != null ? plate.getColor().trim() : "";
            changeTextViewColor(textView,
                    setupPlateString(mainPlate + " - ", secondaryText, terciaryText), secondaryText, terciaryText);

            layout.setTag(plate);
            mContainerPlates.addView(layout);
            deleteButton.setOnClickListener(v -> removePlate(v));
        }
    }

    /**
     * The clicked button's parent is the row, and its tag is the Vehicle to drop from the list.
     */
    private void removePlate(final View v) {
        final View parent = (View) v.getParent();
        final Vehicle plate = (Vehicle) parent.getTag();

        mContainerPlates.removeView(parent);

        if (plate != null) {
            mVehicles.remove(plate);
        }

        // The container is hidden once its child count falls to one.
        if (mContainerPlates.getChildCount() == 1) {
            mContainerPlates.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the add button and by save(); empty card text returns quietly.
     */
    private void addNewCard() {
        if (getActivity() == null) {
            return;
        }

        final String card = mCard.getText().toString();

        if (!TextUtils.isEmpty(card)) {
            // the card is available when no client uses it yet
            final boolean isCardAvailable = mPresenter.searchClientByCode(Integer.valueOf(card)) == null;
            // The text is parsed as an integer for the lookup, and the card is available only when
            // no client has that code.
            if (isCardAvailable) {
                // Duplicates are matched as exact strings, so "007" and "7" count as different
                // entries even though both look up code 7.
                if (!mCards.contains(card)) {
                    final View layout = inflateLayout(mContainerCards);
                    final TextView textView = layout.findViewById(R.id.text1);
                    final ImageView deleteButton = layout.findViewById(R.id.clear);

                    textView.setText(card);
                    mCards.add(card);
                    mContainerCards.addView(layout);
                    // Clearing the field fires cardTextWatcher with empty text, which hides the
                    // add button again.
                    mCard.setText("");

                    if (mContainerCards.getVisibility() == View.GONE) {
                        mContainerCards.setVisibility(View.VISIBLE);
                    }
                    deleteButton.setOnClickListener(v -> removeCard(v));
                } else {
                    showErrorMessage(getString(R.string.card_already_added));
                }
            } else {
                showErrorMessage(getString(R.string.client_card_exists_error));
            }
        }
    }

    /**
     * Renders every card already in mCards, making the container visible first.
     */
    private void addCards() {
        if (mContainerCards.getVisibility() == View.GONE) {
            mContainerCards.setVisibility(View.VISIBLE);
        }
        for (final String card : mCards) {
            final View layout = inflateLayout(mContainerCards);
            final TextView textView = layout.findViewById(R.id.text1);
            final ImageView deleteButton = layout.findViewById(R.id.clear);

            textView.setText(card);
            mContainerCards.addView(layout);
            deleteButton.setOnClickListener(v -> removeCard(v));
        }
    }

    /**
     * Removes the card by the row's displayed text; List.remove drops the first equal string.
     */
    private void removeCard(final View v) {
        final View parent = (View) v.getParent();
        final TextView textView = parent.findViewById(R.id.text1);

        mCards.remove(textView.getText().toString());
        mContainerCards.removeView(parent);

        // Same child-count rule as removePlate for hiding the container.
        if (mContainerCards.getChildCount() == 1) {
            mContainerCards.setVisibility(View.GONE);
        }
    }

    /**
     * Function that change the text color of the plate TextView String
     *
     * @param textView        a textview
     * @param replacedPlate   a string
     * @param secondaryString a string
     * @param terciaryString  a string
     */
    private void changeTextViewColor(final TextView textView,
                                     final String replacedPlate,
                                     final String secondaryString,
                                     final String terciaryString) {
        if (getActivity() == null) {
            return;
        }

        // Spans index into the full row text built by setupPlateString.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(replacedPlate);
        // End of the colored range: for "ABC1234 - Fiat Red", "Red" starts at 15, so this is 15 +
        // 3 = 18.
        final int lengthOfLastString = replacedPlate.indexOf(terciaryString) + terciaryString.length();
        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                R.color.hintColor));
        // With both parts present the span runs from the brand to the end of the color: "Fiat"
        // starts at 10, so indices 10 to 18 are colored.
        if (!TextUtils.isEmpty(secondaryString) && !TextUtils.isEmpty(terciaryString)) {
            spannableStringBuilder.setSpan(foregroundColorSpan,
                    replacedPlate.indexOf(secondaryString), lengthOfLastString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else if (!TextUtils.isEmpty(secondaryString) && TextUtils.isEmpty(terciaryString)) {
            spannableStringBuilder.setSpan(foregroundColorSpan,
                    replacedPlate.indexOf(secondaryString),
                    replacedPlate.indexOf(secondaryString) + secondaryString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else if (TextUtils.isEmpty(secondaryString) && !TextUtils.isEmpty(terciaryString)) {
            spannableStringBuilder.setSpan(foregroundColorSpan,
                    replacedPlate.indexOf(terciaryString), lengthOfLastString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);
        } else {
            // Neither part: every dash is removed, so "ABC1234 - " is shown as "ABC1234" followed
            // by two spaces.
            textView.setText(replacedPlate.replace("-", ""));
        }
    }

    /**
     * Shows the add-card button only while the field is non-empty; the other two callbacks do
     * nothing.
     */
    private TextWatcher cardTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                final boolean shouldShowLayout = charSequence.toString().length() > 0;
                mAddCard.setVisibility(shouldShowLayout ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        };
    }

    /**
     * Reads the client from the arguments again on each save, so edits go onto that Client
     * instance and a new client gets a fresh id every time.
     */
    private void save() {
        if (getActivity() == null) {
            return;
        }
        final Client client;
        String uniqueId = "";

        if ((getArguments() != null)) {
            client = getArguments().getParcelable(AddEditRotaryClientFragment.EXTRA_CLIENT);
        } else {
            client = null;
        }

        final Client clientToBeSaved;
        // A new client gets a generated id and validates with an empty id; an existing one keeps
        // its id and passes it to the duplicate lookups.
        if (client == null) {
            clientToBeSaved = new Client();
            clientToBeSaved.setClientId(createNewClientId());
        } else {
            clientToBeSaved = client;
            uniqueId = client.getClientId();
        }

        // check if something was inserted on the plate and/or card fields
        addNewPlate();
        // Flushing the plate and card fields before validation makes pending entries count toward
        // the plate/card rule.
        addNewCard();

        // Nothing is written unless every check passes.
        if (validateFields(uniqueId)) {
            // Phones are stored as a JSON array string with at most one entry; an empty field
            // stores "[]".
            final JSONArray array = new JSONArray();
            final Gson gson = new Gson();

            // put a phone number if provided
            if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                array.put(Mask.unmask(mPhone.getText().toString()));
            }
            clientToBeSaved.setPhones(array.toString());
            clientToBeSaved.setName(mName.getText().toString());
            clientToBeSaved.setEmail(mEmail.getText().toString());

            final String cpf = mCpf.getText().toString();
            final String cnpj = mCnpj.getText().toString();
            // Only the document that matches the selected type is saved, unmasked.
            final boolean isPhysicalPerson = mDocumentTypeId == EnumDocumentType.PHYSICAL.getValue();
            clientToBeSaved.setDocumentId(isPhysicalPerson ? Mask.unmask(cpf) : Mask.unmask(cnpj));
            clientToBeSaved.setDocumentIdType(mDocumentTypeId);

            // add or update user's vehicles
            clientToBeSaved.setVehicles(gson.toJson(mVehicles));
            // Each vehicle goes through the presenter before the client; the first failure or
            // exception shows an error and returns, and vehicles written before it stay written.
            if (!(mVehicles.isEmpty())) {
                for (final Vehicle vehicle : mVehicles) {
                    try {
                        final Dao.CreateOrUpdateStatus status = mPresenter.createVehicle(vehicle);
                        // Created or updated counts as success; any other status stops the save.
                        if (status.isCreated() || status.isUpdated()) {
                            Log.d("TAG", "VEHICLE DATA SAVED WITH SUCCESS: " + status.toString());
                        } else {
                            showErrorMessage(getString(R.string.generic_error));
                            return;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        showErrorMessage(exception.toString());
                        return;
                    }
                }
            }

            // Cards, service ids and price types are stored as Gson JSON arrays.
            clientToBeSaved.setCards(gson.toJson(mCards));
            clientToBeSaved.setServices(gson.toJson(mSelectedServicesIds));
            clientToBeSaved.setTypePrices(gson.toJson(mPrices));

            clientToBeSaved.setStreet(mStreet.getText().toString());
            clientToBeSaved.setDistrict(mDistrict.getText().toString());
            clientToBeSaved.setCity(mCity.getText().toString());
            clientToBeSaved.setState(mState.getText().toString());
            clientToBeSaved.setStreetNumber(!TextUtils.isEmpty(mNumber.getText().toString()) ?
                    mNumber.getText().toString() : "");
            clientToBeSaved.setStreetComplement(mComplement.getText().toString());
            clientToBeSaved.setPostalCode(mCep.getText().toString());
            // Marks the record as a rotary client.
            clientToBeSaved.setClientTypeId(EnumContract.ROTARY.getValue());

            // Modality is always written as 0 here.
            clientToBeSaved.setModality(0);
            clientToBeSaved.setComments(!TextUtils.isEmpty(mComments.getText().toString()) ?
                    mComments.getText().toString() : "");

            // On success the preferences record the client id with the fixed value 2 before the
            // host activity finishes; any other status leaves the screen open with no message.
            final Dao.CreateOrUpdateStatus status = mPresenter.createClient(clientToBeSaved);
            if (status.isCreated() || status.isUpdated()) {
                // mark the client as created and finish the add/update activity
                ((BaseActivity) getActivity()).getUserPreferences().setClientCreated(clientToBeSaved.getClientId(), 2);
                getActivity().finish();
            }
        }
    }

    /**
     * Plain ArrayAdapter over the given items; an AutoCompleteTextView filters them as the user
     * types.
     */
    private void setupAutoCompleteTextView(final AutoCompleteTextView autoCompleteTextView, final List<?> items) {
        final ArrayAdapter<?> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * Snackbar with the caller's background and text color; the keyboard is hidden first.
     */
    private void showMessage(final String message, final int backgroundDrawable, final int textColor) {
        if (getActivity() == null) {
            return;
        }
        ActivityUtils.hideKeyboard(getActivity());
        showSnackbar(mCoordinatorLayout, message,
                Toast.LENGTH_SHORT, backgroundDrawable, textColor);
    }

    /* Services of a Rotary methods */
    private void createDialogToAddServices() {
        // Needs the activity for the dialog context.
        if (getActivity() == null) {
            return;
        }

        // Labels and check states are parallel arrays indexed like servicesList.
        final List<Service> servicesList = mPresenter.getEstablishmentServices();
        final List<Service> mSelectedItems = new ArrayList<>();
        final String[] charSequenceArray = new String[servicesList.size()];
        // A new all-false array on each open, so services already added are shown unchecked;
        // addServices then warns about any picked again.
        final boolean[] checkedItems = new boolean[servicesList.size()];
        Arrays.fill(checkedItems, false);

        for (int i = 0; i < servicesList.size(); i++) {
            charSequenceArray[i] = servicesList.get(i).getDescription();
        }

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(getActivity(), R.style.AppTheme_AlertDialogCustom);
        builder.setTitle(R.string.choose_services);
        // The dialog updates checkedItems as items are toggled, so the listener rebuilds the
        // selection from the whole array: checking items 0 and 2 gives [s0, s2].
        builder.setMultiChoiceItems(charSequenceArray, checkedItems,
                (dialogInterface, selectedItem, isChecked) -> {
                    mSelectedItems.clear();
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            mSelectedItems.add(servicesList.get(i));
                        }
                    }
                });

        // OK adds the picks and re-sorts every row in the container; there is no cancel button,
        // and dismissing drops the picks.
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            if (!mSelectedItems.isEmpty()) {
                addServices(mSelectedItems);
                reorder(mContainerServices);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used by the dialog and by bindData; the container is shown even when every service passed is
     * a duplicate.
     */
    private void addServices(final List<Service> serviceList) {
        if (getActivity() == null) {
            return;
        }
        mContainerServices.setVisibility(View.VISIBLE);

        for (final Service service : serviceList) {
            // Each duplicate shows its own warning snackbar and adds no row.
            if (mSelectedServicesIds.contains(service.getServiceId())) {
                //service already added
                showMessage(getString(R.string.service_been_added),
                        R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
            } else {
                mSelectedServicesIds.add(service.getServiceId());

                final View layout = inflateLayout(mContainerServices);
                final TextView textView = layout.findViewById(R.id.text1);
                final ImageView deleteButton =  layout.findViewById(R.id.clear);

                textView.setText(service.getDescription());
                // The Service tag is what reorder sorts on and what removeService reads.
                layout.setTag(service);
                mContainerServices.addView(layout);

                deleteButton.setOnClickListener(v -> removeService(v));
            }
        }
    }

    private void removeService(final View v) {
        final View parent = (View) v.getParent();
        final Service service = (Service) parent.getTag();

        mContainerServices.removeView(parent);
        if (service != null) {
            mSelectedServicesIds.remove(service.getServiceId());
        }

        // Unlike plates and cards, this container hides only when it has no children left.
        if (mContainerServices.getChildCount() == 0) {
            mContainerServices.setVisibility(View.GONE);
        }
    }
    /* END OF SERVICES METHODS */

    /* Prices of a Rotary methods */
    private void createDialogToAddPrices() {
        // Same dialog flow as services, over the presenter's price strings.
        if (getActivity() == null) {
            return;
        }
        final List<String> pricesList = mPresenter.getPriceList();
        final List<String> mSelectedItems = new ArrayList<>();
        final String[] charSequenceArray = new String[pricesList.size()];
        final boolean[] checkedItems = new boolean[pricesList.size()];
        // Starts all unchecked on every open, so price types already added appear unchecked.
        Arrays.fill(checkedItems, false);

        for (int i = 0; i < pricesList.size(); i++) {
            charSequenceArray[i] = pricesList.get(i);
        }

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(getActivity(), R.style.AppTheme_AlertDialogCustom);
        builder.setTitle(R.string.choose_prices);
        builder.setMultiChoiceItems(charSequenceArray, checkedItems,
                (dialogInterface, selectedItem, isChecked) -> {
                    // Rebuilds the selection from the whole check array on each toggle, in list
                    // order.
                    mSelectedItems.clear();
                    for (int i = 0; i < checkedItems.length; i++) {
                        if (checkedItems[i]) {
                            mSelectedItems.add(pricesList.get(i));
                        }
                    }
                });

        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            if (!mSelectedItems.isEmpty()) {
                addPrices(mSelectedItems);
                reorder(mContainerPrices);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used by the dialog and by bindData; each string is both the label and the tag of its row.
     */
    private void addPrices(final List<String> pricesList) {
        if (getActivity() == null) {
            return;
        }
        mContainerPrices.setVisibility(View.VISIBLE);
        for (final String pricesId : pricesList) {
            // A duplicate gets a warning snackbar and no row.
            if (mPrices.contains(pricesId)) {
                //price type already added
                showMessage(getString(R.string.price_type_been_added),
                        R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
            } else {
                mPrices.add(pricesId);

                final View layout = inflateLayout(mContainerPrices);
                final TextView textView = layout.findViewById(R.id.text1);
                final ImageView deleteButton =  layout.findViewById(R.id.clear);

                textView.setText(pricesId);
                layout.setTag(pricesId);
                mContainerPrices.addView(layout);

                deleteButton.setOnClickListener(v -> removePrice(v));
            }
        }
    }

    /**
     * The row's tag string is removed from mPrices; an empty tag skips the list but the row is
     * still removed.
     */
    private void removePrice(final View v) {
        final View parent = (View) v.getParent();
        final String price = (String) parent.getTag();
        mContainerPrices.removeView(parent);
        if (!TextUtils.isEmpty(price)) {
            mPrices.remove(price);
        }
        // Hidden once no price rows remain.
        if (mContainerPrices.getChildCount() == 0) {
            mContainerPrices.setVisibility(View.GONE);
        }
    }
    /* END OF PRICE TYPES METHODS */

    private void reorder(final ViewGroup group) {
        // Snapshots the children first, because they are removed from the group before being added
        // back.
        final int childCount = group.getChildCount();
        final List<View> views = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            views.add(group.getChildAt(i));
        }

        // sort by text
        if (group.getId() == R.id.containerServices) {
            // Service rows sort by description ignoring case, which needs every child's tag to be
            // a Service.
            Collections.sort(views, (o1, o2) ->
                    ((Service) o1.getTag()).getDescription().toLowerCase()
                            .compareTo(((Service) o2.getTag()).getDescription().toLowerCase()));
        } else if (group.getId() == R.id.containerPrices) {
            // Price rows sort by their tag string ignoring case.
            Collections.sort(views, (o1, o2) -> ((String) o1.getTag()).toLowerCase()
                    .compareTo(((String) o2.getTag()).toLowerCase()));
        }

        // Views are reattached rather than rebuilt, so their tags and delete listeners stay; a
        // container of any other id keeps its order.
        group.removeAllViews();

        for (int i = 0; i < childCount; i++) {
            group.addView(views.get(i));
        }
    }

    /**
     * Inflates without attaching (attachToRoot false), so callers can set text, tag and listeners
     * and then add the row themselves.
     */
    private View inflateLayout(final ViewGroup container) {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.row_add_item, container, false);
    }

    /**
     * This method will build the unique id of the new rotary client solicited by the user
     *
     * @return uniqueID
     */
    private String createNewClientId() {
        // Returns null when detached from the activity.
        if (getActivity() == null) {
            return null;
        }

        final BaseActivity activity = (BaseActivity) getActivity();
        // The id is the current user's id followed by the current date-time in the blank
        // formatter's format.
        return activity.getUserPreferences().getCurrentUser().getUserId()
                + DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getDateTimeBlankFormatter());
    }

    /**
     * Function that set up the string of a plate as so: {plate - car brand and color}
     *
     * @param plate     a string
     * @param brand     a string
     * @param color     a string
     * @return the plate string
     */
    private String setupPlateString(final String plate, final String brand, final String color) {
        // Appends to a plate that already ends in " - ": "ABC1234 - " with "Fiat" and "Red" gives
        // "ABC1234 - Fiat Red"; with neither, the prefix comes back unchanged.
        String setupPlate = plate;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
            setupPlate += brand + " " + color;
        } else if (!TextUtils.isEmpty(brand) && TextUtils.isEmpty(color)) {
            setupPlate += brand;
        } else if (TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
            setupPlate += color;
        }
        return setupPlate;
    }
}
