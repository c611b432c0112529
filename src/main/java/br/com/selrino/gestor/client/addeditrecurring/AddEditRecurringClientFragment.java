/*
 * Drives the form that creates or edits a recurring client who is billed monthly and pre-paid. It
 * collects contact data, a CPF or CNPJ document, an address filled from a postal code lookup,
 * vehicles, access cards, invoice settings and access restrictions. onViewCreated wires the
 * watchers, pickers, spinner and toggles, then either binds a Client passed in the arguments or
 * marks the required fields of a blank form. The lists mVehicles and mCards mirror the rows shown
 * in the plate and card containers. save() flushes pending plate and card input, validates the
 * form, stores each vehicle and then the client through the presenter, and finishes the activity
 * on success. setPresenter must run before the view is created, because onViewCreated calls the
 * presenter directly.
 */
package br.com.selrino.gestor.client.addeditrecurring;

import android.animation.LayoutTransition;
import android.content.ComponentName;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import br.com.concrete.canarinho.validator.Validador;
import br.com.concrete.canarinho.watcher.MascaraNumericaTextWatcher;
import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.DatePickerFragment;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.TimePickerFragment;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.enums.EnumFrequency;
import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.invoice.payment.InvoicePaymentActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.model.single.AddressViaCep;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.ActivityUtils;
import br.com.selrino.gestor.utils.CepTextWatcher;
import br.com.selrino.gestor.utils.CharFilter;
import br.com.selrino.gestor.utils.ClearableAutoCompleteTextView;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.DriverValidation;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.PhoneTextWatcher;
import br.com.selrino.gestor.utils.PlateTextWatcher;
import br.com.selrino.gestor.utils.Validation;
import br.com.selrino.gestor.vehicle.entry.VehicleEntryActivity;
import br.com.selrino.gestor.vehicle.offestablishment.VehicleOffEstablishmentActivity;
import br.com.selrino.gestor.vehicle.onestablishment.VehicleOnEstablishmentActivity;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as the View of the add/edit recurring client contract. It also receives callbacks from the
 * plate watchers and the postal code watcher.
 */
public class AddEditRecurringClientFragment extends BaseFragment implements AddEditRecurringClientContract.View,
    PlateTextWatcher.PlateWatcherCallback, CepTextWatcher.CepCallback {

  /**
   * Lower bound of the number picker that createNumberPickerDialog opens for the due day and
   * tolerance fields.
   */
  private static final int NUMBER_MIN_VALUE = 1;
  /**
   * Upper bound of the same picker, so both fields can only be picked in the range 1 to 30.
   */
  private static final int NUMBER_MAX_VALUE = 30;

  /**
   * Assigned through setPresenter. It is dereferenced inside onViewCreated, so it must be set
   * before the view is created.
   */
  private AddEditRecurringClientContract.Presenter mPresenter;
  /**
   * Looked up in the host activity rather than bound by ButterKnife. It is the anchor for every
   * snackbar that showErrorMessage shows.
   */
  private CoordinatorLayout mCoordinatorLayout;

  // Informações do cliente
  @BindView(R.id.scrollView) protected NestedScrollView mScrollView;
  @BindView(R.id.mainContent) protected ViewGroup mContainer;
  @BindView(R.id.tiName) protected TextInputLayout mTiName;
  @BindView(R.id.name) protected EditText mName;
  @BindView(R.id.tiEmail) protected TextInputLayout mTiEmail;
  @BindView(R.id.email) protected EditText mEmail;
  @BindView(R.id.tiPhone) protected TextInputLayout mTiPhone;
  @BindView(R.id.phone) protected EditText mPhone;
  @BindView(R.id.gbrCpfCnpj) protected RadioGroup mRadioGroup;
  @BindView(R.id.tiCpf) protected TextInputLayout mTiCpf;
  @BindView(R.id.cpf) protected EditText mCpf;
  @BindView(R.id.tiCnpj) protected TextInputLayout mTiCnpj;
  @BindView(R.id.cnpj) protected EditText mCnpj;

  // Endereço
  @BindView(R.id.address) protected View mAddress;
  @BindView(R.id.titleAddress) protected TextView mTitleAddress;
  @BindView(R.id.addressContainer) protected View mAddressContainer;
  @BindView(R.id.icArrow) protected ImageView mIcArrow;
  @BindView(R.id.tiCep) protected TextInputLayout mTiCep;
  @BindView(R.id.cep) protected EditText mCep;
  @BindView(R.id.tiStreet) protected TextInputLayout mTiStreet;
  @BindView(R.id.street) protected EditText mStreet;
  @BindView(R.id.tiNumber) protected TextInputLayout mTiNumber;
  @BindView(R.id.number) protected EditText mNumber;
  @BindView(R.id.tiComplement) protected TextInputLayout mTiComplement;
  @BindView(R.id.complement) protected EditText mComplement;
  @BindView(R.id.tiDistrict) protected TextInputLayout mTiDistrict;
  @BindView(R.id.district) protected EditText mDistrict;
  @BindView(R.id.tiCity) protected TextInputLayout mTiCity;
  @BindView(R.id.city) protected EditText mCity;
  @BindView(R.id.tiUf) protected TextInputLayout mTiState;
  @BindView(R.id.uf) protected EditText mState;

  // Cards e Plates Container
  @BindView(R.id.containerPlates) protected LinearLayout mContainerPlates;
  @BindView(R.id.containerCards) protected LinearLayout mContainerCards;
  @BindView(R.id.addPlate) protected ImageButton mAddPlate;
  @BindView(R.id.plate) protected ClearableAutoCompleteTextView mPlate;
  @BindView(R.id.addCard) protected ImageButton mAddCard;
  @BindView(R.id.card) protected EditText mCard;
  @BindView(R.id.tiCard) protected TextInputLayout mTiCard;
  @BindView(R.id.tiColor) protected TextInputLayout mTiColor;
  @BindView(R.id.color) protected AutoCompleteTextView mColor;
  @BindView(R.id.tiBrand) protected TextInputLayout mTiBrand;
  @BindView(R.id.brand) protected AutoCompleteTextView mBrand;
  @BindView(R.id.tiPlate) protected TextInputLayout mTiPlate;

  // Card Invoice
  @BindView(R.id.cardInvoice) protected MaterialCardView mCardInvoice;
  @BindView(R.id.titleInvoiceValue) protected TextView mTitleInvoiceValue;
  @BindView(R.id.invoiceValue) protected EditText mValue;
  @BindView(R.id.dueDay) protected EditText mDueDay;
  @BindView(R.id.tolerance) protected EditText mTolerance;
  @BindView(R.id.titleFirstInvoiceDate) protected TextView mTitleFirstInvoiceDate;
  @BindView(R.id.firstInvoiceDate) protected EditText mFirstDate;
  @BindView(R.id.valueValidation) protected TextView mValueValidation;
  @BindView(R.id.dayValidation) protected TextView mDayValidation;

  // Card Restrictions
  @BindView(R.id.cardRestrictions) protected MaterialCardView mCardRestrictions;
  @BindView(R.id.initialTime) protected EditText mInitialTime;
  @BindView(R.id.finalTime) protected EditText mFinalTime;
  @BindView(R.id.initialValidation) protected TextView mInitialValidation;
  @BindView(R.id.finalValidation) protected TextView mFinalValidation;
  @BindView(R.id.restrictions) protected View mRestrictions;
  @BindView(R.id.toggleButton) protected MaterialButtonToggleGroup mToggleButton;
  @BindView(R.id.containerRestrictions) protected ConstraintLayout mContainerRestrictions;
  @BindView(R.id.monday) protected CheckBox mMonday;
  @BindView(R.id.tuesday) protected CheckBox mTuesday;
  @BindView(R.id.wednesday) protected CheckBox mWednesday;
  @BindView(R.id.thursday) protected CheckBox mThursday;
  @BindView(R.id.friday) protected CheckBox mFriday;
  @BindView(R.id.saturday) protected CheckBox mSaturday;
  @BindView(R.id.sunday) protected CheckBox mSunday;
  @BindView(R.id.vacancies) protected EditText mVacancies;
  @BindView(R.id.comments) protected EditText mComments;
  @BindView(R.id.iconArrow) protected ImageView mImageView;
  @BindView(R.id.titleRestrictions) protected TextView mTitleRestrictions;
  @BindView(R.id.cardVehicle) protected MaterialCardView mCardVehicle;
  @BindView(R.id.chargingType) protected Spinner mChargingType;
  @BindView(R.id.titlePaymentCharge) protected TextView mTitlePaymentCharge;
  @BindView(R.id.chargeValidation) protected TextView mChargeValidation;
  @BindView(R.id.loadingProgress) protected ProgressBar mProgressBar;

  /**
   * Attached to mPlate by default. The toggle group swaps it with mNewPlateTextWatcher, so only
   * one plate watcher is active at a time.
   */
  private PlateTextWatcher mPlateTextWatcher;
  /**
   * The same watcher with its format flag set to true, used when the new-format toggle button is
   * checked.
   */
  private PlateTextWatcher mNewPlateTextWatcher;
  /**
   * The card field's background as it was at view creation, before any red tint is applied.
   * backToOriginalBackground copies it to restore any tinted EditText.
   */
  private Drawable mOriginalBackground;
  /**
   * Holds the listener added in onResume so onPause can remove that exact instance.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

  /**
   * Flipped by every showRestrictions call. Because onViewCreated calls it once, the restrictions
   * section starts expanded.
   */
  private boolean mIsRestrictionExpanded;

  /**
   * Holds one Vehicle per row in mContainerPlates. Each row is tagged with its Vehicle so
   * removePlate can drop the matching entry.
   */
  private final List<Vehicle> mVehicles = new ArrayList<>();
  /**
   * Holds one card code per row in mContainerCards. Entries are unique, because addNewCard checks
   * contains before adding.
   */
  private final List<String> mCards = new ArrayList<>();

  /**
   * Set by the CPF/CNPJ radio listener. save() compares it with the PHYSICAL value to decide which
   * field supplies the document.
   */
  private int mDocumentType = 1;

  /**
   * Inserted at index 0 of the price spinner. validateFields and save both treat it as no
   * selection.
   */
  private static final String NOTHING_SELECTED = "--";
  static final String EXTRA_SHOULD_SHOW_EMAIL_ERROR = "EXTRA_SHOULD_SHOW_EMAIL_ERROR";
  static final String EXTRA_SHOULD_SHOW_DOCUMENT_ERROR = "EXTRA_SHOULD_SHOW_DOCUMENT_ERROR";
  public static final String EXTRA_CLIENT = "EXTRA_CLIENT";

  /**
   * Creates a fragment without arguments. Edit mode needs a Bundle holding EXTRA_CLIENT to be set
   * by the caller.
   */
  public static AddEditRecurringClientFragment newInstance() {
    return new AddEditRecurringClientFragment();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Every setup step below needs the activity, for its views, context and the calling component.
    if (getActivity() == null) return;

    // From API 26 onward this also animates size changes of the container, not only children being
    // added or removed, so collapsing sections animate smoothly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      LayoutTransition lt = mContainer.getLayoutTransition();
      if (lt != null) lt.enableTransitionType(LayoutTransition.CHANGING);
    }
    // The submit button and the snackbar anchor live in the activity layout, not in this
    // fragment's layout.
    mCoordinatorLayout = this.getActivity().findViewById(R.id.mainContent);
    MaterialButton btnSubmit = this.getActivity()
        .findViewById(R.id.submitButton);

    // Must be read before changeEditBackground runs further down, because the mutated tint would
    // otherwise be captured as the "original".
    mOriginalBackground = mCard.getBackground();

    // Remover botão limpar do auto complete plate
    mPlate.hideClearButton();

    // Setup Auto Complete Plate, Color and Brand
    setupAutoCompleteTextView(mPlate, mPresenter.fetchAllPlates());
    // Brands and colors come from static resource arrays, while plate suggestions come from the
    // presenter.
    setupAutoCompleteTextView(mBrand, Arrays.asList(this.getResources()
        .getStringArray(R.array.brands)));
    setupAutoCompleteTextView(mColor, Arrays.asList(this.getResources()
        .getStringArray(R.array.colors_name)));

    // Both watchers are built up front so the toggle listener can swap them without creating new
    // instances.
    mPlateTextWatcher = new PlateTextWatcher(mPlate, this.getActivity(), false, this);
    mNewPlateTextWatcher = new PlateTextWatcher(mPlate, this.getActivity(), true, this);

    // Name, email and street number show or clear an error on each keystroke; see
    // validateTextWatcher.
    mName.addTextChangedListener(validateTextWatcher(mName));
    mEmail.addTextChangedListener(validateTextWatcher(mEmail));
    mNumber.addTextChangedListener(validateTextWatcher(mNumber));

    mPlate.addTextChangedListener(mPlateTextWatcher);
    mCard.addTextChangedListener(cardTextWatcher());
    mPhone.addTextChangedListener(new PhoneTextWatcher(mPhone));
    mCep.addTextChangedListener(new CepTextWatcher(this.getActivity(), mTiCep, this));
    // Formats the invoice value as currency with the real symbol and keeps the zeros when cleared.
    // MoneyTextWatcher.unText parses the value back later.
    mValue.addTextChangedListener(new ValorMonetarioWatcher.Builder()
        .comSimboloReal()
        .comMantemZerosAoLimpar()
        .build());

    // Masks input as a CPF, checks it with the library's CPF validator, and reports the result on
    // mTiCpf.
    mCpf.addTextChangedListener(
        new MascaraNumericaTextWatcher.Builder().paraMascara("###.###.###-##")
            .comCallbackDeValidacao(new DriverValidation(mTiCpf, this.getActivity()))
            .comValidador(Validador.CPF)
            .build());
    // The same setup for CNPJ, with its own mask and validator, reporting on mTiCnpj.
    mCnpj.addTextChangedListener(
        new MascaraNumericaTextWatcher.Builder().paraMascara("##.###.###/####-##")
            .comCallbackDeValidacao(new DriverValidation(mTiCnpj, this.getActivity()))
            .comValidador(Validador.CNPJ)
            .build());

    // Configuração do spinner de valores
    List<String> priceList = mPresenter.getAllPricesList();
    // The charge spinner appears only when prices exist. Putting the placeholder first makes a
    // fresh form start with nothing selected.
    if (!priceList.isEmpty()) {
      priceList.add(0, NOTHING_SELECTED);
      ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.getActivity(),
          android.R.layout.simple_spinner_item, priceList);
      arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mChargingType.setAdapter(arrayAdapter);
      // Any selection, the placeholder included, hides the "charge required" message that
      // validateFields may have shown.
      mChargingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          if (mChargeValidation.getVisibility() == View.VISIBLE) {
            mChargeValidation.setVisibility(View.GONE);
          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
      });
    } else {
      // With no prices, the spinner stays hidden. validateFields then skips the charge check and
      // save stores an empty charge type.
      mTitlePaymentCharge.setVisibility(View.GONE);
      mChargingType.setVisibility(View.GONE);
    }

    // Clicking the title toggles the restrictions and scrolls down so the expanded content can be
    // seen.
    mTitleRestrictions.setOnClickListener(view1 -> showRestrictions(true));

    // Toggles the address section without scrolling. It is replaced below when the fragment is
    // opened from one of the listed activities.
    mTitleAddress.setOnClickListener(view1 -> showAddressContainer(false));

    // The toggle group also reports buttons being unchecked, so those events are ignored. The old
    // watcher is removed before the new one is added, so the plate is never formatted twice.
    mToggleButton.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
      if (!isChecked) return;
      if (checkedId == R.id.btnNormalFormat) {
        mPlate.removeTextChangedListener(mNewPlateTextWatcher);
        mPlate.addTextChangedListener(mPlateTextWatcher);
      } else if (checkedId == R.id.btnNewFormat) {
        mPlate.removeTextChangedListener(mPlateTextWatcher);
        mPlate.addTextChangedListener(mNewPlateTextWatcher);
      }
    });

    // Switching document type clears the hidden field, and mDocumentType tells save which field to
    // read. bindData relies on this when it checks a radio button.
    mRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
      if (id == R.id.rdbCpf) {
        // show cpf
        mTiCpf.setVisibility(View.VISIBLE);
        mCnpj.getText()
            .clear();
        mTiCnpj.setVisibility(View.GONE);
        mDocumentType = EnumDocumentType.PHYSICAL.getValue();
      } else {
        // show cnpj
        mTiCnpj.setVisibility(View.VISIBLE);
        mCpf.getText()
            .clear();
        mTiCpf.setVisibility(View.GONE);
        mDocumentType = EnumDocumentType.LEGAL.getValue();
      }
    });

    // The date picker writes its result straight into mFirstDate, which save parses as
    // day/month/year.
    mFirstDate.setOnClickListener(view1 -> {
      DatePickerFragment newFragment = new DatePickerFragment(mFirstDate);
      newFragment.show(this.getChildFragmentManager(), "datePicker");
    });

    // The time pickers fill HH:mm text, which bindData produces and save extends with seconds.
    mInitialTime.setOnClickListener(view1 -> {
      TimePickerFragment newFragment = new TimePickerFragment(mInitialTime);
      newFragment.show(this.getChildFragmentManager(), "timePickerInitial");
    });

    mFinalTime.setOnClickListener(view1 -> {
      TimePickerFragment newFragment = new TimePickerFragment(mFinalTime);
      newFragment.show(this.getChildFragmentManager(), "timePickerFinal");
    });

    // Due day and tolerance are set only through the number picker dialog, never typed.
    mDueDay.setOnClickListener(view1 -> createNumberPickerDialog(mDueDay, R.string.title_choose_due_day));
    mTolerance.setOnClickListener(view1 -> createNumberPickerDialog(mTolerance, R.string.title_choose_tolerance));
    mAddPlate.setOnClickListener(view1 -> addNewPlate());
    mAddCard.setOnClickListener(view1 -> addNewCard());

    // The submit button lives in the activity layout, so its click handler is set here.
    btnSubmit.setOnClickListener(view1 -> save());

    // getCallingActivity is non-null only when the activity was started for a result. That is how
    // a caller that wants a quick registration is detected.
    ComponentName componentName = this.getActivity()
        .getCallingActivity();
    if (componentName != null) {
      String originClass = componentName.getClassName();
      // For these callers the vehicle, invoice and restrictions cards are hidden. validateFields
      // checks visibility, so it then skips the invoice and restriction rules.
      if (originClass.equals(InvoicePaymentActivity.class.getName()) ||
          originClass.equals(VehicleOnEstablishmentActivity.class.getName()) ||
          originClass.equals(VehicleOffEstablishmentActivity.class.getName()) ||
          originClass.equals(VehicleEntryActivity.class.getName())) {
        mCardVehicle.setVisibility(View.GONE);
        mCardInvoice.setVisibility(View.GONE);
        mCardRestrictions.setVisibility(View.GONE);
        // In this reduced form the address is at the bottom, so opening it also scrolls down.
        mTitleAddress.setOnClickListener(view1 -> showAddressContainer(true));

        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Converts 10dp to pixels with rounding. For example, density 2.0 gives 20.5, which
        // truncates to 20 px.
        int topPadding = (int) (getResources().getDisplayMetrics().density * 10f + 0.5f);
        mContainer.setPadding(0, topPadding, 0, bottomPadding);
      }
    }

    // The presence of arguments is what marks edit mode, and save() applies the same test.
    if (getArguments() != null) {
      Client mClient = getArguments().getParcelable(EXTRA_CLIENT);
      boolean shouldShowEmailError = getArguments().getBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR);
      boolean shouldShowDocumentError = getArguments().getBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, false);
      if (shouldShowEmailError) {
        // Posted so the error is set after the layout is attached and laid out.
        mTiEmail.post(() -> showError(mTiEmail, R.string.email_format_error));
      }
      if (shouldShowDocumentError) {
        // The document type is not known here yet, so the error is placed on both document inputs.
        mTiCpf.post(() -> showError(mTiCpf, R.string.cpf_format_error));
        mTiCnpj.post(() -> showError(mTiCnpj, R.string.cnpj_format_error));
      }
      if (mClient != null) bindData(mClient);
    } else {
      // For a new client, the name, due day and value markers appear at once, flagging the
      // required fields before any input.
      showError(mTiName, R.string.empty_name);
      mDayValidation.setVisibility(View.VISIBLE);
      mValueValidation.setVisibility(View.VISIBLE);
      changeEditBackground(mDueDay);
      changeEditBackground(mValue);
    }

    // Hides the spinner that afterZipCodeChanged shows.
    showProgress(false);
    // Flips mIsRestrictionExpanded from false to true, so the section starts open, without
    // scrolling.
    showRestrictions(false);

    // This second watcher on mValue removes the red tint and message as soon as the user types a
    // value after a failed validation.
    mValue.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mValueValidation.getVisibility() == View.VISIBLE) {
          backToOriginalBackground(mValue);
          mValueValidation.setVisibility(View.GONE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * Re-registers the keyboard detection listener each time the fragment resumes. onPause removes
   * it.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (this.getActivity() == null) return;

    Window window = this.getActivity()
        .getWindow();
    View decorView = window.getDecorView();
    decorView.getViewTreeObserver()
        .addOnGlobalLayoutListener(mGlobalLayoutListener = () -> {
          Rect r = new Rect();
          decorView.getWindowVisibleDisplayFrame(r);

          // The gap between the root height and the visible frame approximates the keyboard
          // height. For example, a 2000 px root with a 1100 px visible frame gives 900.
          int heightDiff = decorView.getRootView()
              .getHeight() - (r.bottom - r.top);
          // Over 500 px is taken as the keyboard being open. The window then switches to pan mode,
          // and the keyboard state is set to hidden for later window entries.
          if (heightDiff > 500) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          }
        });
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removes the same listener instance stored in onResume, so listeners do not pile up across
    // resume/pause cycles.
    if (this.getActivity() != null && mGlobalLayoutListener != null) {
      this.getActivity().getWindow().getDecorView().getViewTreeObserver()
          .removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }
    mGlobalLayoutListener = null;
  }

  @Override
  public void onStop() {
    super.onStop();
    // Lets the presenter drop its pending work, such as a postal code lookup, while the fragment
    // is stopped.
    mPresenter.clearSubscriptions();
  }

  @Override
  public void setPresenter(AddEditRecurringClientContract.Presenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public void afterPlateChanged(String plate) {
    if (this.getActivity() == null) return;
    ActivityUtils.hideKeyboard(this.getActivity());
  }

  @Override
  public void afterPlateTextChanged(CharSequence s) {
    mTiPlate.setErrorEnabled(false);

    boolean hasChildren = s.toString()
        .length() > 0;

    mAddPlate.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
    mToggleButton.setVisibility(hasChildren ? View.GONE : View.VISIBLE);
    mTiBrand.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
    mTiColor.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showErrorMessage(String message) {
    if (this.getActivity() == null) return;
    ActivityUtils.hideKeyboard(this.getActivity());
    showSnackbar(mCoordinatorLayout,
        TextUtils.isEmpty(message) ? getString(R.string.zipcode_error) : message, Snackbar.LENGTH_LONG,
        R.drawable.snackbar_background_error, android.R.color.white);
  }

  @Override
  public void showProgress(boolean isShowing) {
    mProgressBar.setVisibility(isShowing ? View.VISIBLE : View.GONE);
  }

  @Override
  public void clearAddressFields() {
    mStreet.getText()
        .clear();
    mDistrict.getText()
        .clear();
    mCity.getText()
        .clear();
    mState.getText()
        .clear();
  }

  @Override
  public void setAddress(@NonNull AddressViaCep address) {
    if (this.getActivity() == null) return;

    if (!TextUtils.isEmpty(address.getLogradouro())) mStreet.setText(address.getLogradouro());
    if (!TextUtils.isEmpty(address.getLocalidade())) mCity.setText(address.getLocalidade());
    if (!TextUtils.isEmpty(address.getBairro())) mDistrict.setText(address.getBairro());
    if (!TextUtils.isEmpty(address.getUf())) mState.setText(address.getUf());
  }

  /**
   * Rotates the arrow down when a section expands and up when it collapses.
   */
  private void loadAnimation(ImageView imageView, boolean shouldExpand) {
    imageView.startAnimation(
        AnimationUtils.loadAnimation(this.getActivity(),
            shouldExpand ? R.anim.rotate_down : R.anim.rotate_up));
  }

  @Override
  public void afterZipCodeChanged(String zipCode) {
    showProgress(true);
    mPresenter.searchZipCode(zipCode);
  }

  @Override
  public void zipCodeCleared() {
    clearAddressFields();
  }

  /**
   * Turns the typed plate and the optional brand/color into a row and a Vehicle. Empty plate text
   * is a silent no-op, which lets save() call this on every submit.
   */
  private void addNewPlate() {
    if (this.getActivity() == null) return;
    String plate = mPlate.getText()
        .toString();

    if (!TextUtils.isEmpty(plate)) {
      String brand = mBrand.getText()
          .toString()
          .trim();
      String color = mColor.getText()
          .toString()
          .trim();

      // After unmasking, spaces, commas and plus signs are stripped. For example, "ABC 1234"
      // becomes "ABC1234", which passes the length-7 check.
      plate = Mask.unmask(plate);
      String newPlate = plate.replaceAll(" ", "")
          .replaceAll(",", "")
          .replaceAll("\\+", "");
      if (newPlate.length() == 7) {

        // Verificar se placa já foi incluída no cliente
        boolean roundPlate = false;
        // Duplicate plates are detected case-insensitively, so "abc1234" matches an existing
        // "ABC1234".
        for (Vehicle vehicle : mVehicles) {
          if (vehicle.getPlate()
              .equalsIgnoreCase(newPlate)) {
            roundPlate = true;
            break;
          }
        }

        if (roundPlate) {
          showErrorMessage(getString(R.string.plate_already_added));
        } else {
          Vehicle vehicle = new Vehicle(newPlate, brand, color);

          View rowView = LayoutInflater.from(this.getActivity())
              .inflate(R.layout.row_add_item, mContainerPlates, false);
          TextView textView = rowView.findViewById(R.id.text1);
          ImageView imageClear = rowView.findViewById(R.id.clear);

          // Builds text such as "ABC1234 - Fiat Red"; with no brand or color it stays "ABC1234 -
          // ".
          String description = setupPlateString(newPlate + " - ", brand, color);
          changeTextViewColor(textView, description, brand, color);
          mVehicles.add(vehicle);

          // The tag links the row to its Vehicle, so removePlate can find it.
          rowView.setTag(vehicle);
          mContainerPlates.addView(rowView);

          // The inputs are cleared and focus returns to the plate field, ready for the next
          // vehicle.
          mPlate.setText("");
          mBrand.setText("");
          mColor.setText("");

          if (mContainerPlates.getVisibility() == View.GONE) mContainerPlates.setVisibility(
              View.VISIBLE);
          imageClear.setOnClickListener(view -> removePlate(view));
          mPlate.requestFocus();
        }
      } else {
        // Any cleaned length other than 7 is rejected without adding a vehicle.
        showError(mTiPlate, R.string.plate_wrong_format_warning);
      }
    }
  }

  private void removePlate(View view) {
    // The clear icon is a direct child of the row inflated from row_add_item, so its parent is the
    // whole row.
    View parent = (View) view.getParent();
    Vehicle vehicle = (Vehicle) parent.getTag();
    mContainerPlates.removeView(parent);

    // Removal uses Vehicle.equals against the list, matching the tagged instance.
    if (vehicle != null) mVehicles.remove(vehicle);

    // The container is hidden once its child count drops to one.
    if (mContainerPlates.getChildCount() == 1) mContainerPlates.setVisibility(View.GONE);
  }

  /**
   * Rebuilds the plate rows from mVehicles when an existing client is bound. Null model or color
   * values are shown as empty strings.
   */
  private void addPlates() {
    if (mContainerPlates.getVisibility() == View.GONE) mContainerPlates.setVisibility(View.VISIBLE);

    for (Vehicle item : mVehicles) {
      View rowView = LayoutInflater.from(this.getActivity())
          .inflate(R.layout.row_add_item, mContainerPlates, false);
      TextView textView = rowView.findViewById(R.id.text1);
      ImageView imageClear = rowView.findViewById(R.id.clear);
      String brand = "";
      String color = "";
      String plate = item.getPlate();

      if (item.getModel() != null) brand = item.getModel()
          .trim();
      if (item.getColor() != null) color = item.getColor()
          .trim();

      String description = setupPlateString(plate + " - ", brand, color);

      changeTextViewColor(textView, description, brand, color);
      rowView.setTag(item);
      mContainerPlates.addView(rowView);

      imageClear.setOnClickListener(view -> removePlate(view));
    }
  }

  /**
   * Greys out the brand/color part of a plate description with hintColor. With neither present,
   * dashes are removed so no dangling separator remains.
   */
  private void changeTextViewColor(TextView textView, String description, String brand,
      String color) {
    if (this.getActivity() == null) return;

    Spannable replacedText = new SpannableStringBuilder(description);
    // The end of the grey span. For "ABC1234 - Fiat Red" with color "Red", it is the index of
    // "Red" plus 3, the end of the text.
    int finalPosition = description.indexOf(color) + color.length();
    ForegroundColorSpan fcs = new ForegroundColorSpan(
        ContextCompat.getColor(this.getActivity(), R.color.hintColor));

    if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
      // With both parts present, the span runs from the first occurrence of the brand to the end
      // of the color, covering the space between them.
      replacedText.setSpan(fcs, description.indexOf(brand), finalPosition,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(replacedText);
    } else if (!TextUtils.isEmpty(brand) && TextUtils.isEmpty(color)) {
      replacedText.setSpan(fcs, description.indexOf(brand),
          description.indexOf(brand) + brand.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(replacedText);
    } else if (TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
      replacedText.setSpan(fcs, description.indexOf(color), finalPosition,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(replacedText);
    } else {
      textView.setText(description.replace("-", ""));
    }
  }

  /**
   * Rebuilds the card rows from mCards when binding an existing client. Unlike addNewCard, no
   * lookup or duplicate check is done.
   */
  private void addCards() {
    if (mContainerCards.getVisibility() == View.GONE) mContainerCards.setVisibility(View.VISIBLE);

    for (String item : mCards) {
      View rowView = LayoutInflater.from(this.getActivity())
          .inflate(R.layout.row_add_item, mContainerCards, false);
      TextView textView = rowView.findViewById(R.id.text1);
      ImageView imageClear = rowView.findViewById(R.id.clear);
      textView.setText(item);

      mContainerCards.addView(rowView);
      imageClear.setOnClickListener(view -> removeCard(view));
    }
  }

  /**
   * Fills the form from an existing client. The first invoice date is hidden, because save only
   * uses it for new clients.
   */
  private void bindData(Client client) {
    if (this.getActivity() == null) return;

    mTitleFirstInvoiceDate.setVisibility(View.GONE);
    mFirstDate.setVisibility(View.GONE);

    // With the date field gone, the value title and input are re-anchored under the due day on the
    // left half, up to guideline2, to fill the gap.
    ConstraintLayout.LayoutParams titleParam =
        (ConstraintLayout.LayoutParams) mTitleInvoiceValue.getLayoutParams();
    int addMarge = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
    titleParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
    titleParam.endToStart = R.id.guideline2;
    titleParam.topToBottom = R.id.dueDay;
    titleParam.leftMargin = addMarge;
    titleParam.topMargin = addMarge;

    ConstraintLayout.LayoutParams valueParam =
        (ConstraintLayout.LayoutParams) mValue.getLayoutParams();
    valueParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
    valueParam.endToStart = R.id.guideline2;
    valueParam.topToBottom = R.id.titleInvoiceValue;
    valueParam.leftMargin = addMarge;

    mName.setText(client.getName());
    if (!TextUtils.isEmpty(client.getEmail())) mEmail.setText(client.getEmail());
    // Only the first stored phone is shown, unmasked so PhoneTextWatcher can reformat it.
    mPhone.setText(
        client.getPhonesList()
            .isEmpty() ? ""
            : Mask.unmask(client.getPhonesList()
                .get(0)));
    if (client.getDocumentIdType()
        .equals(EnumDocumentType.PHYSICAL.getValue())) {
      // Checking the radio first fires its listener, which sets mDocumentType and clears the other
      // field before the document text is set.
      mRadioGroup.check(R.id.rdbCpf);
      mCpf.setText(client.getDocumentId());
    } else {
      mRadioGroup.check(R.id.rdbCnpj);
      mCnpj.setText(client.getDocumentId());
    }

    // showAddressContainer toggles, so this expands the address section from its current state
    // when a postal code exists.
    if (!TextUtils.isEmpty(client.getPostalCode())) showAddressContainer(false);
    if (!TextUtils.isEmpty(client.getStreetNumber())) mNumber.setText(client.getStreetNumber());

    mCep.setText(client.getPostalCode());
    mStreet.setText(client.getStreet());
    mCity.setText(client.getCity());
    mDistrict.setText(client.getDistrict());
    mComplement.setText(client.getStreetComplement());
    mState.setText(client.getState());

    // Adding plates
    mVehicles.addAll(client.getVehiclesList());

    // Adding cards
    mCards.addAll(client.getCardsList());

    // Set contents
    if (!mVehicles.isEmpty()) addPlates();
    if (!mCards.isEmpty()) addCards();

    // Due day and tolerance are shown as plain integers, matching what the number picker writes.
    mDueDay.setText(String.valueOf(client.getInvoiceDueDay()));
    mTolerance.setText(String.valueOf(client.getToleranceDays()));
    // Formatted with a pt-BR locale, so 150.5 becomes "150,50" before the currency watcher
    // reformats it.
    mValue.setText(String.format(new Locale("pt", "BR"), "%.2f", client.getAmount()));
    if (mChargingType.getVisibility() == View.VISIBLE) {
      // Picks the spinner entry equal to the stored charge type; with no match the placeholder
      // stays selected.
      setSpinnerSelection(mChargingType, client.getRestrictionTypePrice());
    }

    // Stored times such as "08:30:00" are shown as "08:30"; save appends ":00" again.
    mInitialTime.setText(TextUtils.isEmpty(client.getStartTime()) ? ""
        : formatDate(client.getStartTime(), "HH:mm:ss", "HH:mm"));
    mFinalTime.setText(TextUtils.isEmpty(client.getEndTime()) ? ""
        : formatDate(client.getEndTime(), "HH:mm:ss", "HH:mm"));
    // A zero or negative vacancy count leaves the field blank.
    mVacancies.setText(
        client.getVacanciesCount() > 0 ? String.valueOf(client.getVacanciesCount()) : "");

    if (!TextUtils.isEmpty(client.getWeekDaysPermissionString())) {
      // Spaces are removed and the string is split on commas. For example, "A, B" yields ["A",
      // "B"], each matched against the checkbox labels.
      String[] listDays = client.getWeekDaysPermissionString()
          .replaceAll(" ", "")
          .split(",");
      setCheckedDays(listDays);
    }

    mComments.setText(TextUtils.isEmpty(client.getComments()) ? "" : client.getComments());
  }

  /**
   * Besides showing the message, the field receives focus so the user lands on the error.
   */
  private void showError(TextInputLayout textInput, int message) {
    textInput.setErrorEnabled(true);
    textInput.setError(getString(message));
    if (textInput.getEditText() != null) textInput.getEditText()
        .requestFocus();
  }

  /**
   * Adds the typed card code as a row. Empty input does nothing, which lets save() call this
   * unconditionally.
   */
  private void addNewCard() {
    if (this.getActivity() == null) return;
    String card = mCard.getText()
        .toString();
    if (!TextUtils.isEmpty(card)) {

      // Verificando se já existe cliente com mesmo código
      Client client = mPresenter.searchClientByCode(Integer.valueOf(card));
      if (client != null) {
        ActivityUtils.hideKeyboard(this.getActivity());
        showErrorMessage(getString(R.string.client_card_exists_error));
        return;
      }

      // Codes already in this form's list are rejected, which keeps mCards free of duplicates.
      if (!mCards.contains(card)) {
        View rowView = LayoutInflater.from(this.getActivity())
            .inflate(R.layout.row_add_item, mContainerCards, false);
        TextView textView = rowView.findViewById(R.id.text1);
        ImageView imageClear = rowView.findViewById(R.id.clear);
        textView.setText(card);
        mCards.add(card);

        mContainerCards.addView(rowView);
        mCard.setText("");

        if (mContainerCards.getVisibility() == View.GONE) mContainerCards.setVisibility(
            View.VISIBLE);
        imageClear.setOnClickListener(view -> removeCard(view));
      } else {
        ActivityUtils.hideKeyboard(this.getActivity());
        showErrorMessage(getString(R.string.card_already_added));
      }
    }
  }

  /**
   * Removes the card whose row was clicked, finding it by the row's text, since card rows carry no
   * tag.
   */
  private void removeCard(View view) {
    View parent = (View) view.getParent();
    TextView textView = parent.findViewById(R.id.text1);
    String description = textView.getText()
        .toString();
    mCards.remove(description);

    mContainerCards.removeView(parent);

    // As with plates, the container is hidden once one child remains.
    if (mContainerCards.getChildCount() == 1) mContainerCards.setVisibility(View.GONE);
  }

  /**
   * Shows the add-card button only while the card field has text.
   */
  private TextWatcher cardTextWatcher() {
    return new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mAddCard.setVisibility(s.toString()
            .length() > 0 ? View.VISIBLE : View.GONE);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
  }

  /**
   * Checks the fields in a fixed order and stops at the first failure. A failing field gets an
   * error and focus, while fields that pass have earlier errors cleared. clientId is passed to the
   * email uniqueness lookup.
   */
  private boolean validateFields(String clientId) {
    if (TextUtils.isEmpty(mName.getText()
        .toString())) {
      showError(mTiName, R.string.name_required);
      return false;
    } else {
      mTiName.setErrorEnabled(false);
    }

    // Invoice rules apply only while the invoice card is visible: the value must parse above zero,
    // then a due day is required.
    if (mCardInvoice.getVisibility() == View.VISIBLE) {
      if (TextUtils.isEmpty(mValue.getText()
          .toString()) || MoneyTextWatcher.unText(mValue.getText()
          .toString()) <= 0) {
        changeEditBackground(mValue);
        mValueValidation.setVisibility(View.VISIBLE);
        mValue.requestFocus();
        return false;
      } else {
        backToOriginalBackground(mValue);
        mValueValidation.setVisibility(View.GONE);

        if (TextUtils.isEmpty(mDueDay.getText()
            .toString())) {
          changeEditBackground(mDueDay);
          mDayValidation.setVisibility(View.VISIBLE);
          return false;
        } else {
          backToOriginalBackground(mDueDay);
          mDayValidation.setVisibility(View.GONE);
        }
      }
    }

    String cpf = TextUtils.isEmpty(mCpf.getText()
        .toString()) ? "" : mCpf.getText()
        .toString();
    String cnpj = TextUtils.isEmpty(mCnpj.getText()
        .toString()) ? "" : mCnpj.getText()
        .toString();

    final int SHORT_DELAY = getResources().getInteger(android.R.integer.config_mediumAnimTime);

    // CPF and CNPJ are optional, but any text present must pass full validation.
    if (!cpf.isEmpty() && !Validation.isCpf(cpf)) {
      showError(mTiCpf, R.string.cpf_format_error);
      return false;
    } else {
      mTiCpf.setErrorEnabled(false);
    }

    if (!cnpj.isEmpty() && !Validation.isCnpj(cnpj)) {
      showError(mTiCnpj, R.string.cnpj_format_error);
      return false;
    } else {
      mTiCnpj.setErrorEnabled(false);
    }

    String email = mEmail.getText()
        .toString()
        .trim();
    // A non-empty email must be well-formed and not already held by another client. The lookup
    // returns a non-empty string when a match exists.
    if (!TextUtils.isEmpty(email)) {
      if (!Validation.isEmail(email)) {
        showError(mTiEmail, R.string.email_required);
        return false;
      }

      // Verificando se cliente tem email repetido
      String fetchedClient = mPresenter.fetchClientByEmail(email, clientId);

      if (!TextUtils.isEmpty(fetchedClient)) {
        showErrorMessage(getString(R.string.email_exists));
        return false;
      } else {
        mTiEmail.setErrorEnabled(false);
      }
    }

    // An empty phone is accepted; a non-empty one must pass Validation.isPhone.
    if (!TextUtils.isEmpty(mPhone.getText()
        .toString()) && !Validation.isPhone(mPhone.getText()
        .toString())) {
      showError(mTiPhone, R.string.phone_required);
      return false;
    } else {
      mTiPhone.setErrorEnabled(false);
    }

    // Start and end times must be given together. A single one flags the missing side.
    if (mCardRestrictions.getVisibility() == View.VISIBLE) {

      if (TextUtils.isEmpty(mInitialTime.getText()
          .toString()) && !TextUtils.isEmpty(mFinalTime.getText()
          .toString())) {
        changeEditBackground(mInitialTime);
        mInitialValidation.setVisibility(View.VISIBLE);
        mInitialTime.requestFocus();
        return false;
      } else {
        backToOriginalBackground(mInitialTime);
        mInitialValidation.setVisibility(View.GONE);

        if (TextUtils.isEmpty(mFinalTime.getText()
            .toString()) && !TextUtils.isEmpty(mInitialTime.getText()
            .toString())) {
          changeEditBackground(mFinalTime);
          mFinalValidation.setVisibility(View.VISIBLE);
          mFinalTime.requestFocus();
          return false;
        } else {
          backToOriginalBackground(mFinalTime);
          mFinalValidation.setVisibility(View.GONE);

          // When prices exist, a charge type is required. A collapsed restrictions section is
          // expanded first, and the message appears after the medium animation delay, once the
          // section is laid out.
          if (!mPresenter.getAllPricesList()
              .isEmpty()) {

            if (mChargingType.getSelectedItem()
                .toString()
                .equals(NOTHING_SELECTED)) {
              if (mContainerRestrictions.getVisibility() == View.GONE) mTitleRestrictions.performClick();
              mChargeValidation.postDelayed(() -> mChargeValidation.setVisibility(View.VISIBLE),
                  SHORT_DELAY);
              showErrorMessage(getString(R.string.charge_required));
              return false;
            } else {
              mChargeValidation.setVisibility(View.GONE);
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * mutate() keeps the red tint on this field's drawable instead of spreading it through shared
   * drawable state.
   */
  private void changeEditBackground(EditText edit) {
    //noinspection deprecation
    edit.getBackground()
        .mutate()
        .setColorFilter(this.getResources()
            .getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * A copy from the constant state gives each field its own drawable instead of sharing mCard's.
   * Without a constant state, the original instance itself is reused.
   */
  private void backToOriginalBackground(EditText edit) {
    Drawable background = mOriginalBackground.getConstantState() != null
        ? mOriginalBackground.getConstantState().newDrawable() : mOriginalBackground;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      edit.setBackground(background);
    } else {
      //noinspection deprecation
      edit.setBackgroundDrawable(background);
    }
  }

  /**
   * Opens a 1-30 picker dialog whose OK writes the value into editText and clears the red tint.
   * Cancel empties the field.
   */
  private void createNumberPickerDialog(final EditText editText, @StringRes int title) {
    if (this.getActivity() == null) return;

    MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getActivity()).title(title)
        .customView(R.layout.item_number_picker_dialog, false)
        .positiveText(android.R.string.ok)
        .negativeText(R.string.confirmation_cancel)
        .onPositive((dialog, which) -> {
          dialog.dismiss();
          View dialogView = dialog.getCustomView();
          if (dialogView != null) {
            NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker1);
            int value = numberPicker.getValue();
            editText.setText(String.valueOf(value));
            backToOriginalBackground(editText);
            // The due-day message is hidden even when the dialog was opened for tolerance.
            if (mDayValidation.getVisibility() == View.VISIBLE) {
              mDayValidation.setVisibility(View.GONE);
            }
          }
        })
        .onNegative((dialog, which) -> {
          dialog.dismiss();
          editText.getText()
              .clear();
        });

    // The range is set after show(), once the custom view exists. The positive callback reads the
    // same picker.
    MaterialDialog materialDialog = builder.show();
    View dialogView = materialDialog.getCustomView();
    if (dialogView != null) {
      NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker1);
      numberPicker.setMinValue(NUMBER_MIN_VALUE);
      numberPicker.setMaxValue(NUMBER_MAX_VALUE);
    }
  }

  /**
   * Maps the checked weekday boxes to numbers, Monday 1 through Sunday 7, in the order the boxes
   * appear in mContainerRestrictions. Children that are not checkboxes are skipped.
   */
  private List<Integer> getCheckedDays() {
    List<Integer> listDays = new ArrayList<>();
    for (int index = 0; index < mContainerRestrictions.getChildCount(); index++) {
      View view = mContainerRestrictions.getChildAt(index);
      if (view instanceof CheckBox) {
        CheckBox checkBox = (CheckBox) view;
        if (checkBox.isChecked()) {
          switch (checkBox.getId()) {
            case R.id.monday:
              listDays.add(1);
              break;
            case R.id.tuesday:
              listDays.add(2);
              break;
            case R.id.wednesday:
              listDays.add(3);
              break;
            case R.id.thursday:
              listDays.add(4);
              break;
            case R.id.friday:
              listDays.add(5);
              break;
            case R.id.saturday:
              listDays.add(6);
              break;
            case R.id.sunday:
              listDays.add(7);
              break;
          }
        }
      }
    }
    return listDays;
  }

  /**
   * For each stored day, checks the first checkbox whose filtered label contains the day in upper
   * case. Only the day is upper-cased, so the comparison against the label is case-sensitive.
   */
  private void setCheckedDays(String... listDays) {
    for (String day : listDays) {
      for (int index = 0; index < mContainerRestrictions.getChildCount(); index++) {
        View view = mContainerRestrictions.getChildAt(index);
        if (view instanceof CheckBox) {
          CheckBox checkBox = (CheckBox) view;
          String valueDay =
              CharFilter.removeSpecialCharacters(checkBox.getText()
                  .toString());
          if (valueDay.contains(day.toUpperCase())) {
            checkBox.setChecked(true);
            break;
          }
        }
      }
    }
  }

  /**
   * Builds a Client from the form and persists it. Pending plate and card input is flushed first,
   * then fields are validated, vehicles saved, the client saved, and for a new client an invoice
   * created.
   */
  private void save() {
    if (this.getActivity() == null) return;

    boolean isEditingClient = getArguments() != null;
    Client newClient = isEditingClient ? (Client) getArguments().getParcelable(EXTRA_CLIENT)
        : null;
    String clientId;

    int invoiceId = 0;

    if (newClient == null) {
      newClient = new Client();
      // The new id is stored on the client, but an empty id goes to the email check, so no
      // existing client is excluded from the uniqueness lookup.
      clientId = createNewClientId();
      newClient.setClientId(clientId);
      clientId = "";
    } else {
      clientId = newClient.getClientId();
    }

    // Flushes typed but not yet added plate and card input so it is saved too. These calls return
    // nothing, so a badly formatted plate shows its error while validation still runs.
    addNewPlate();
    addNewCard();

    if (validateFields(clientId)) {

      CurrentUserSharedPreferences preferences = ((BaseActivity) this.getActivity()).getUserPreferences();
      // A hidden spinner or the placeholder both give an empty charge type.
      String chargeType = mChargingType.getVisibility() == View.VISIBLE ? mChargingType.getSelectedItem()
          .toString() : "";

      chargeType = chargeType.equals(NOTHING_SELECTED) ? "" : chargeType;

      //Phones
      JSONArray phones = new JSONArray();
      if (!TextUtils.isEmpty(mPhone.getText()
          .toString())) {
        phones.put(Mask.unmask(mPhone.getText()
            .toString()));
      }

      // Setting data
      newClient.setPhones(phones.toString());
      newClient.setName(mName.getText()
          .toString());
      newClient.setEmail(mEmail.getText()
          .toString());

      // The document comes from whichever field mDocumentType selects, with type 1 for CPF and 2
      // for CNPJ.
      if (mDocumentType == EnumDocumentType.PHYSICAL.getValue()) {
        newClient.setDocumentId(mCpf.getText()
            .toString());
        newClient.setDocumentIdType(1);
      } else {
        newClient.setDocumentId(mCnpj.getText()
            .toString());
        newClient.setDocumentIdType(2);
      }

      // Set Plates
      Gson gson = new Gson();
      // Vehicles are kept on the client as a Gson JSON array and also saved as separate rows
      // below.
      newClient.setVehicles(gson.toJson(mVehicles));

      // Saving vehicles
      if (!mVehicles.isEmpty()) {
        // Each vehicle is saved on its own. A failure is shown and stops the client from being
        // saved.
        for (Vehicle vehicle : mVehicles) {
          try {
            Dao.CreateOrUpdateStatus vehicleStatus = mPresenter.createVehicle(vehicle);
            if (vehicleStatus.isCreated() || vehicleStatus.isUpdated()) {
              Log.d("TAG", "VEHICLE DATA SAVED WITH SUCCESS!");
            } else {
              showErrorMessage(getString(R.string.generic_error));
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage(getString(R.string.generic_error));
            return;
          }
        }
      }

      // Set Cards
      newClient.setCards(gson.toJson(mCards));

      // The currency text is parsed back to a number by MoneyTextWatcher.unText.
      newClient.setAmount(MoneyTextWatcher.unText(mValue.getText()
          .toString()));
      if (!TextUtils.isEmpty(mDueDay.getText()
          .toString())) {
        newClient.setInvoiceDueDay(Integer.parseInt(mDueDay.getText()
            .toString()));
      }

      if (!TextUtils.isEmpty(mTolerance.getText()
          .toString())) {
        newClient.setToleranceDays(Integer.valueOf(mTolerance.getText()
            .toString()));
      }

      // Set first date
      if (!isEditingClient) {
        if (!TextUtils.isEmpty(mFirstDate.getText()
            .toString())) {
          String fmtFirstDate = formatDate(mFirstDate.getText()
              .toString(), "dd/MM/yyyy", "yyyy-MM-dd");
          newClient.setFirstPaymentDate(fmtFirstDate);
        }
      }

      newClient.setContractDueDate("0001-01-01");
      // Clients saved here are always recurrent, monthly and, below, pre-paid.
      newClient.setClientTypeId(EnumClientType.RECURRENT.getValue());
      newClient.setFrequencyId(EnumFrequency.MONTHLY.getValue());

      String initialHour = mInitialTime.getText()
          .toString();
      String endTime = mFinalTime.getText()
          .toString();
      // Times gain seconds, so "08:30" is stored as "08:30:00", and empty stays empty.
      initialHour = !TextUtils.isEmpty(initialHour) ? (initialHour + ":00") : "";
      endTime = !TextUtils.isEmpty(endTime) ? (endTime + ":00") : "";

      newClient.setStartTime(initialHour);
      newClient.setEndTime(endTime);
      newClient.setRestrictionTypePrice(chargeType);
      newClient.setModality(EnumModality.PRE_PAID.getValue());
      // Week days are stored as a JSON array of numbers, for example [1,3,5] for Monday, Wednesday
      // and Friday.
      newClient.setWeekDaysPermission(new JSONArray(getCheckedDays()).toString());
      newClient.setPostalCode(mCep.getText()
          .toString());
      newClient.setStreet(mStreet.getText()
          .toString());
      newClient.setDistrict(mDistrict.getText()
          .toString());
      newClient.setCity(mCity.getText()
          .toString());
      newClient.setState(mState.getText()
          .toString());
      newClient.setStreetComplement(mComplement.getText()
          .toString());
      String number =
          TextUtils.isEmpty(mNumber.getText().toString()) ? "" : mNumber.getText().toString();
      newClient.setStreetNumber(number);
      // An empty vacancies field is stored as 0, which bindData shows as blank.
      int vacancies =
          TextUtils.isEmpty(mVacancies.getText().toString()) ? 0 : Integer.parseInt(mVacancies.getText().toString());
      newClient.setVacancies(vacancies);
      String comments =
          TextUtils.isEmpty(mComments.getText().toString()) ? "" : mComments.getText().toString();
      newClient.setComments(comments);

      // The client is saved before the invoice is requested. For a new client the invoice is
      // created with the current user's id whatever the save status.
      Dao.CreateOrUpdateStatus status = mPresenter.createRecurringClient(newClient);

      if (!isEditingClient) {
        invoiceId = mPresenter.createClientInvoice(newClient, preferences.getCurrentUser()
            .getUserId());
      }

      // On creation or update the client id is recorded in the user preferences and the activity
      // closes. Any other status leaves the form open.
      if (status.isCreated() || status.isUpdated()) {
        Log.d("TAG", "CLIENTE SALVO COM SUCESSO!" + status.toString() + " " + invoiceId);
        preferences.setClientCreated(newClient.getClientId(), 2);
        this.getActivity()
            .finish();
      }
    }
  }

  /**
   * Builds an id by joining the current user's id with the current date-time, formatted by
   * DateTimeUtil's blank formatter. It returns null when the fragment is detached.
   */
  private String createNewClientId() {
    if (this.getActivity() == null) return null;
    CurrentUserSharedPreferences preferences = ((BaseActivity) this.getActivity()).getUserPreferences();
    return preferences.getCurrentUser()
        .getUserId() + DateTimeUtil.getCurrentDateTime()
        .toString(DateTimeUtil.getDateTimeBlankFormatter());
  }

  /**
   * Re-formats a date or time string from one pattern to another. Parsing uses the default locale
   * and output uses pt-BR, e.g. "08:30:00" with HH:mm:ss to HH:mm gives "08:30".
   */
  private String formatDate(String date, String inputPattern, String outputPattern) {

    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, new Locale("pt", "br"));

    Date mDate = null;

    try {
      mDate = inputFormat.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return outputFormat.format(mDate);
  }

  private void showAddressContainer(boolean transferScroll) {
    // isVisible means "about to become visible", so the method toggles from the section's current
    // state.
    boolean isVisible = mAddressContainer.getVisibility() != View.VISIBLE;
    loadAnimation(mIcArrow, isVisible);
    mAddressContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    if (isVisible) {
      mAddress.setPadding(0, 0, 0, 0);
    } else {
      // A collapsed section gets a 10dp bottom padding, converted to pixels with rounding.
      int bottomPadding = (int) (getResources().getDisplayMetrics().density * 10f + 0.5f);
      mAddress.setPadding(0, 0, 0, bottomPadding);
    }

    if (transferScroll) {
      final int SHORT_DELAY = getResources().getInteger(android.R.integer.config_mediumAnimTime);
      // The scroll is delayed by the medium animation time so the expanded content is laid out
      // before scrolling to the bottom.
      mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), SHORT_DELAY);
    }
  }

  /**
   * Toggles the restrictions section, rotates its arrow and adjusts padding as
   * showAddressContainer does. It scrolls down only when asked and only when expanding.
   */
  private void showRestrictions(boolean scrollDown) {
    mIsRestrictionExpanded = !mIsRestrictionExpanded;
    loadAnimation(mImageView, mIsRestrictionExpanded);

    mContainerRestrictions.setVisibility(mIsRestrictionExpanded ? View.VISIBLE : View.GONE);

    if (mIsRestrictionExpanded) {
      mRestrictions.setPadding(0, 0, 0, 0);
      if (scrollDown) {
        final int SHORT_DELAY = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        mScrollView.postDelayed(() -> mScrollView.fullScroll(View.FOCUS_DOWN), SHORT_DELAY);
      }
    } else {
      int bottomPadding = (int) (getResources().getDisplayMetrics().density * 10f + 0.5f);
      mRestrictions.setPadding(0, 0, 0, bottomPadding);
    }
  }

  /**
   * A single watcher factory that picks its error message by the id of the wrapped field. Fields
   * other than name, email and number get a watcher that does nothing.
   */
  private TextWatcher validateTextWatcher(final EditText editText) {
    return new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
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

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
  }

  /**
   * Any text clears the field's error. Empty text shows the given message and moves focus to the
   * field.
   */
  private void showOrHideError(CharSequence s, TextInputLayout textInputLayout, int message) {
    if (s.toString()
        .length() > 0) {
      textInputLayout.setErrorEnabled(false);
    } else {
      showError(textInputLayout, message);
    }
  }

  /**
   * Selects the first adapter item equal to item and leaves the selection unchanged when none
   * matches.
   */
  private void setSpinnerSelection(Spinner spinner, Object item) {
    for (int index = 0; index < spinner.getCount(); index++) {
      if (spinner.getItemAtPosition(index)
          .equals(item)) {
        spinner.setSelection(index);
        break;
      }
    }
  }

  /**
   * Backs the field's suggestions with the given list, so plates, brands and colors are suggested
   * from fixed data.
   */
  private void setupAutoCompleteTextView(
      AutoCompleteTextView autoCompleteTextView, List<?> list) {
    ArrayAdapter<?> adapter =
        new ArrayAdapter<>(this.getActivity(),
            android.R.layout.simple_list_item_1, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    autoCompleteTextView.setAdapter(adapter);
  }

  /**
   * Appends brand and color to the "plate - " prefix, joined by a space when both are present. For
   * example, "ABC1234 - " with "Fiat" and "Red" gives "ABC1234 - Fiat Red".
   */
  private String setupPlateString(String description, String brand, String color) {
    String finalResult = description;

    if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
      finalResult = description + brand + " " + color;
    } else if (!TextUtils.isEmpty(brand) && TextUtils.isEmpty(color)) {
      finalResult = description + brand;
    } else if (TextUtils.isEmpty(brand) && !TextUtils.isEmpty(color)) {
      finalResult = description + color;
    }

    return finalResult;
  }

  /**
   * Supplies the layout that BaseFragment inflates and binds the views into.
   */
  @Override
  protected int getFragmentLayout() {
    return R.layout.fragment_add_edit_recurring_client;
  }
}
