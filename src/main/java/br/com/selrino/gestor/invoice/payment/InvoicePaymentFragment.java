/*
 * Shows one client's invoice and lets the user pay it, with the actual payment carried out by the
 * presenter. onViewCreated fills the payment-method spinner. onStart loads the invoice named by
 * the fragment arguments, warns about contract or tolerance problems, and calls bindData, which
 * fills the screen, works out mPaymentAmount (a manual amount, or the invoice amount plus any late
 * penalty) and wires the submit button to the confirmation dialog. That dialog checks that a
 * receipt has a valid email and an invoice has a name and a CPF/CNPJ, then calls payClientInvoice.
 * If a check fails, a snackbar offers to edit the client, and the receipt/invoice choices travel
 * through mArguments and mSnackbar so the next onStart can reopen the dialog. setPresenter must
 * run before onViewCreated.
 */
package br.com.selrino.gestor.invoice.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.concrete.canarinho.watcher.ValorMonetarioWatcher;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.client.addeditrecurring.AddEditRecurringClientActivity;
import br.com.selrino.gestor.enums.EnumDocumentType;
import br.com.selrino.gestor.enums.EnumPenaltyType;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.invoice.lastpaid.LastPaidInvoiceActivity;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.Validation;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class InvoicePaymentFragment extends BaseFragment implements InvoicePaymentContract.View {

    /**
     * Argument key for the invoice id that onStart reads from the fragment arguments.
     */
    public static final String EXTRA_INVOICE_ID = "EXTRA_INVOICE_ID";
    /**
     * Keys for the extras sent to AddEditRecurringClientActivity. The two error flags are also
     * read back from mArguments in onStart.
     */
    public static final String EXTRA_CLIENT = "EXTRA_CLIENT";
    public static final String EXTRA_SHOULD_SHOW_EMAIL_ERROR = "EXTRA_SHOULD_SHOW_EMAIL_ERROR";
    public static final String EXTRA_SHOULD_SHOW_DOCUMENT_ERROR = "EXTRA_SHOULD_SHOW_DOCUMENT_ERROR";

    /**
     * These views are ButterKnife-bound in the fragment's own layout. The views assigned in
     * onViewCreated are looked up in the host activity instead.
     */
    @BindView(R.id.name) protected TextView mName;
    @BindView(R.id.titlePlates) protected TextView mTitlePlates;
    @BindView(R.id.plates) protected TextView mPlates;
    @BindView(R.id.titleShelfLife) protected TextView mTitleShelfLife;
    @BindView(R.id.shelfLife) protected TextView mShelfLife;
    @BindView(R.id.situation) protected TextView mSituation;
    @BindView(R.id.days) protected TextView mDays;
    @BindView(R.id.titleVacancies) protected TextView mTitleVacancies;
    @BindView(R.id.vacancies) protected TextView mVacancies;
    @BindView(R.id.tolerance) protected TextView mTolerance;
    @BindView(R.id.titlePeriod) protected TextView mTitlePeriod;
    @BindView(R.id.observation) protected EditText mEditObs;
    @BindView(R.id.paymentType) protected Spinner mPaymentType;
    @BindView(R.id.titleTypePrice) protected TextView mTitleTypePrice;
    @BindView(R.id.typePrice) protected TextView mTypePrice;

    /**
     * Set by the seven-argument showSnackbar. onStart treats a non-null value as a sign that a
     * warning was shown before leaving, and nulls it after use.
     */
    private Snackbar mSnackbar;
    private CoordinatorLayout mCoordinatorLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private TextView mDueDate;
    private TextView mTitlePenalty;
    private TextView mPenalty;
    private TextView mAmount;
    private ProgressBar mProgressBar;
    private MaterialButton mButton;

    /**
     * Loaded in onStart. bindData and createDialogToConfirmPayment dereference it without a null
     * check.
     */
    private Invoice mInvoice;

    /**
     * Amount passed to payClientInvoice and used by the change calculator. It stays null until
     * bindData or the change-amount dialog sets it.
     */
    private Double mPaymentAmount;
    /**
     * Manual override from the change-amount dialog. Once it is set, bindData reuses it on every
     * rebind instead of recomputing the penalty.
     */
    private Double mChangedPaymentAmount;
    /**
     * Mirror the receipt and invoice checkboxes of the open confirmation dialog. They are read in
     * its positive handler and reset to false after a failed check.
     */
    private boolean mIsReceipt;
    private boolean mIsInvoice;

    private InvoicePaymentContract.Presenter mPresenter;
    private CurrentUserSharedPreferences mUserPreferences;
    private EstablishmentSetting mEstablishmentSetting;

    /**
     * A private bundle, separate from getArguments(). It holds the flags set by the snackbar
     * action until the following onStart reads them.
     */
    private final Bundle mArguments = new Bundle();

    /**
     * No arguments are set here, so the caller must supply EXTRA_INVOICE_ID through setArguments
     * or onStart loads nothing.
     */
    public static InvoicePaymentFragment newInstance() {
        return new InvoicePaymentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the change_invoice, recent_invoice and
        // calculator items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookups below need the host activity, so nothing is set up while the fragment is
        // detached.
        if (getActivity() == null) return;

        // These views belong to the activity's layout (toolbar, amount, button), not to the
        // fragment's layout.
        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        mCollapsingToolbarLayout = getActivity().findViewById(R.id.collapsingToolbar);
        mTitlePenalty = getActivity().findViewById(R.id.titlePenalty);
        mDueDate = getActivity().findViewById(R.id.dueDate);
        mAmount = getActivity().findViewById(R.id.transaction_amount);
        mProgressBar = getActivity().findViewById(R.id.loadingProgress);
        mButton = getActivity().findViewById(R.id.submitButton);
        mPenalty = getActivity().findViewById(R.id.penalty);

        // The host must be a BaseActivity, or these casts throw ClassCastException.
        mUserPreferences = ((BaseActivity) getActivity()).getUserPreferences();
        mEstablishmentSetting = ((BaseActivity) getActivity()).getSettingsHelper().getState();

        // The returned list must be mutable, because a placeholder may be inserted at index 0.
        List<String> paymentMethods = mPresenter.fetchPaymentMethodsNames();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            // With automatic money payment turned off, "--" becomes the first, preselected entry,
            // so the user has to pick a method. createDialogToConfirmPayment rejects "--".
            if(mUserPreferences.isDeactivateAutoMoneyPayment()) {
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setPaymentMethodName("--");
                paymentMethods.add(0, "--");
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, paymentMethods);
            arrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            mPaymentType.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) return;

        // onStart also runs when the user comes back from the client edit screen, so the invoice
        // and client are fetched and rebound each time and edited client data shows up.
        if (getArguments() != null) {
            String invoiceId = getArguments().getString(EXTRA_INVOICE_ID);
            if (!TextUtils.isEmpty(invoiceId)) {
                mInvoice = mPresenter.fetchInvoiceById(invoiceId);
                if (mInvoice != null) {
                    Client client = mPresenter.fetchClientByInvoice(mInvoice);

                    // A contract problem only produces an error snackbar and does not stop the
                    // rest of the binding.
                    if (!mPresenter.checkClientInvoiceContract(mInvoice)) {
                        showErrorMessage(R.string.invalid_contract);
                    }

                    // The out-of-tolerance dialog still lets the user go on to payment, with
                    // receipt and invoice unchecked.
                    if (!mPresenter.checkClientInvoiceTolerance(mInvoice) && client != null) {
                        createDialogOutOfTolerance(client);
                    }

                    if (client != null) {
                        bindData(client);
                    }

                    // Both flags default to false unless the snackbar action stored them before
                    // opening the client edit screen.
                    boolean shouldShowEmailDialog = mArguments.getBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR, false);
                    boolean shouldShowDocumentIdDialog = mArguments.getBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, false);

                    // When the client-created preference is set and a warning snackbar led here,
                    // the confirmation dialog is reopened with the earlier receipt/invoice
                    // choices. The preference is reset in either case, so this fires only once.
                    if (mUserPreferences.thereIsClientCreated()) {
                        if (mSnackbar != null) {
                            mSnackbar = null;
                            createDialogToConfirmPayment(client, shouldShowEmailDialog, shouldShowDocumentIdDialog);
                        }
                        mUserPreferences.setClientCreated(null, 0);
                    }
                }
                else {
                    showErrorMessage(R.string.invoice_could_not_retreive_error);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.change_invoice:
                createDialogToChangePaymentAmount();
                return true;

            case R.id.recent_invoice:
                try {
                    // Any exception from the lookup, including one from a null mInvoice, is only
                    // logged, and the item is still reported as handled.
                    Invoice invoice = mPresenter.fetchLastPaidInvoice(mInvoice.getClientId());
                    if (invoice != null) {
                        // The invoice travels under the literal key "EXTRA_LAST_PAID_INVOICE",
                        // which the target activity has to read with the same key.
                        startActivity(new Intent(getActivity(), LastPaidInvoiceActivity.class)
                                .putExtra("EXTRA_LAST_PAID_INVOICE", invoice));
                    } else {
                        showSnackbar(mCoordinatorLayout, getString(R.string.last_paid_invoice_not_found),
                                Snackbar.LENGTH_LONG, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.calculator:
                createDialogToCalculate();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPresenter(InvoicePaymentContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the bar takes no space when hidden.
        mProgressBar.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorMessage(int resourceId) {
        // Error variant, with white text on the error background.
        showSnackbar(mCoordinatorLayout, getString(resourceId), Snackbar.LENGTH_LONG,
                R.drawable.snackbar_background_error, android.R.color.white);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_invoice_payment;
    }

    @Override
    public void goToInitialActivity(String clientId, String clientName) {
        if (getActivity() == null) return;
        // The clientId is stored in preferences before leaving; the clientName argument is not used.
        mUserPreferences.setClient(clientId);
        Intent intent = new Intent(getActivity(), InitialActivity.class);
        // CLEAR_TOP reuses an InitialActivity already in the task and removes the activities above
        // it. finish() then closes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Change calculator. The typed amount received, parsed by MoneyTextWatcher.unText, minus
     * mPaymentAmount is shown as change: receiving 200.00 on 150.00 gives 50.00, and receiving
     * 100.00 gives -50.00.
     */
    private void createDialogToCalculate() {

        if (getActivity () == null) return;

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_calculate_change_title)
                .content(R.string.dialog_calculate_change_content)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(R.string.confirmation_cancel)
                .positiveText(R.string.confirmation_ok)
                .input(getString(R.string.dialog_calculate_change_input_hint), null, (dialog, input) ->
                        createDialogToChangeMoney(MoneyTextWatcher.unText(input.toString()) - mPaymentAmount))
                .show();

        // The watcher formats the digits as a currency value while the user types, so unText has
        // to parse that formatted text.
        EditText inputText = materialDialog.getInputEditText();

        if(inputText != null) {
            ValorMonetarioWatcher valorMonetarioWatcher = new ValorMonetarioWatcher.Builder()
                    .comSimboloReal()
                    .comMantemZerosAoLimpar()
                    .build();

            inputText.addTextChangedListener(valorMonetarioWatcher);
        }
    }

    private void createDialogToChangeMoney(double value) {
        if (getActivity() == null) return;

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_change_title)
                .customView(R.layout.dialog_change_money, true)
                .positiveText(R.string.dialog_change_positive_button)
                .show();

        View dialogView = dialog.getCustomView();

        if (dialogView != null) {
            TextView change = dialogView.findViewById(R.id.change);
            // Uses the device locale for the decimal separator: 50 shows as "R$ 50,00" under pt-BR
            // and "R$ 50.00" under en-US.
            String amount = "R$ " + String.format(Locale.getDefault(), "%.2f", value);
            change.setText(amount);
        }
    }

    private void createDialogOutOfTolerance(Client client) {

        if (getActivity() == null) return;

        // The positive button leads to payment confirmation. The negative button, labelled ok,
        // just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_warning_title)
                .content(R.string.client_out_of_tolerance_warning)
                .positiveText(R.string.client_invoice_confirm_button_label)
                .negativeText(R.string.confirmation_ok)
                .onPositive((dialog, which) -> createDialogToConfirmPayment(client, false, false))
                .show();
    }

    /**
     * isReceipt and isInvoice give the starting state of the dialog's checkboxes. Choosing a
     * receipt requires a valid client email, and choosing an invoice requires a name and a
     * document matching its type.
     */
    private void createDialogToConfirmPayment(Client client, final boolean isReceipt, final boolean isInvoice) {

        if (getActivity() == null) return;

        // These changes are made to mInvoice before the user confirms, so they stay in memory even
        // if the dialog is cancelled. The payment date is copied from the invoice date, not taken
        // from the clock.
        mInvoice.setObservations(mEditObs.getText().toString().trim());
        mInvoice.setPaymentDateTime(mInvoice.getInvoiceDateTime());

        // The spinner holds only names. The PaymentMethod object is looked up by this name after
        // confirmation.
        String paymentMethodName = (String) mPaymentType.getSelectedItem();

        final boolean deactivateAutoMoneyPayment = mUserPreferences.isDeactivateAutoMoneyPayment();
        // A mandatory printer only pre-checks the print box. The user can still clear it.
        final boolean hasToPrintInvoice = (mEstablishmentSetting.getPrintEnum() == EnumPrinter.MANDATORY);
        final boolean hasToGenerateRps = (mEstablishmentSetting.getRpsAutomaticGenerateObject() != null
                && mEstablishmentSetting.getRpsAutomaticGenerateObject().isActivated());
        final boolean isBitech = ("bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor()));

        // This check runs before the dialog is built, so no dialog opens for the placeholder.
        if(deactivateAutoMoneyPayment && paymentMethodName.equals("--")) {
            showErrorMessage(R.string.payment_not_selected);
            return;
        }

        // Dismiss will be called programmatically.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_you_desire_pay_invoice)
                .customView(R.layout.dialog_email_receipt_new, true)
                .cancelable(false)
                .autoDismiss(false)
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .onPositive((materialDialog, dialogAction) -> {

                    // Checkbox states are read when the button is pressed, not when the dialog is
                    // built.
                    View customView = materialDialog.getCustomView();

                    boolean printInvoice = false;
                    boolean shareReceipt = false;

                    if (customView != null) {
                        CheckBox willPrint = customView.findViewById(R.id.checkPrintedReceipt);
                        CheckBox receiptByShare = customView.findViewById(R.id.checkSendReceiptByShare);
                        printInvoice = willPrint.isChecked();
                        shareReceipt = receiptByShare.isChecked();
                    }

                    boolean isAllowedToPayClientInvoice = true;

                    // With neither option checked, payment is allowed. With a receipt, the email
                    // must be non-empty and pass Validation.isEmail, e.g. an empty email blocks
                    // it. client.getName() must not be null here.
                    if (mIsReceipt || mIsInvoice) {
                        String email = client.getEmail() != null ? client.getEmail().trim() : "";
                        String documentId = client.getDocumentId() != null ? client.getDocumentId().trim() : "";
                        String name = client.getName().trim();

                        // If only an invoice is checked, this starts as true, and the document
                        // checks below can still clear it.
                        isAllowedToPayClientInvoice = !mIsReceipt || (!email.isEmpty() && Validation.isEmail(email));

                        if (mIsInvoice) {
                            if (!TextUtils.isEmpty(documentId)) {
                                if (!TextUtils.isEmpty(name)) {
                                    // A CPF is required for PHYSICAL and a CNPJ for LEGAL. Any
                                    // other document type passes without a format check.
                                    if ((client.getDocumentIdType().equals(EnumDocumentType.PHYSICAL.getValue()) && !Validation.isCpf(documentId))
                                            || (client.getDocumentIdType().equals(EnumDocumentType.LEGAL.getValue()) && !Validation.isCnpj(documentId))) {
                                        isAllowedToPayClientInvoice = false;
                                    }
                                } else {
                                    // A missing name also gets a toast, on top of the snackbar
                                    // shown afterwards.
                                    GeneralMessages.displayToast(getString(R.string.client_receipt_document_with_no_name_warning), getActivity());
                                    isAllowedToPayClientInvoice = false;
                                }
                            } else {
                                isAllowedToPayClientInvoice = false;
                            }
                        }
                    }

                    if (isAllowedToPayClientInvoice) {
                        RpsAutomaticGenerate rpsAutomaticGenerateObject = mEstablishmentSetting.getRpsAutomaticGenerateObject();
                        User user = mUserPreferences.getCurrentUser();
                        String printerType = mUserPreferences.getPrinterSharedPreferences().getPrinterType();
                        PaymentMethod paymentMethod = mPresenter.fetchPaymentMethodName(paymentMethodName);

                        // The receipt choice goes on the invoice as 1/0. The invoice choice is
                        // passed to the presenter as numFlag.
                        mInvoice.setEmailGenerate(mIsReceipt ? 1 : 0);

                        int numFlag = mIsInvoice ? 1 : 0;
                        try {
                            // The shared flag is saved before the payment call, so it stays set
                            // even if payClientInvoice throws.
                            if (shareReceipt) mUserPreferences.setReceiptShared(true);

                            // mPaymentAmount can differ from the invoice amount because of a
                            // penalty or a manual change.
                            mPresenter.payClientInvoice(client, mInvoice, paymentMethod, mPaymentAmount, user,
                                    rpsAutomaticGenerateObject, numFlag, printerType, printInvoice);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorMessage(R.string.invoice_closing_error);
                        }
                        // autoDismiss is off, so the dialog is closed here whether the payment
                        // succeeded or threw.
                        materialDialog.dismiss();
                    } else {
                        // showMessage receives the choices before they are reset. Its snackbar
                        // action can carry them to the client edit screen.
                        materialDialog.dismiss();
                        showMessage(client, mIsReceipt, mIsInvoice);
                        mIsReceipt = false;
                        mIsInvoice = false;
                    }
                })
                .onNegative((materialDialog, dialogAction) -> materialDialog.dismiss())
                .build();

        View customView = dialog.getCustomView();

        if(customView != null) {
            // Reset to the requested starting values on every opening, because the listeners below
            // only fire on a change.
            mIsReceipt = isReceipt;
            mIsInvoice = isInvoice;

            CheckBox willPrint = customView.findViewById(R.id.checkPrintedReceipt);
            CheckBox checkInvoice = customView.findViewById(R.id.checkInvoice);
            CheckBox checkReceipt = customView.findViewById(R.id.checkReceipt);

            willPrint.setChecked(hasToPrintInvoice);
            checkReceipt.setChecked(isReceipt);
            checkInvoice.setChecked(isInvoice);

            checkReceipt.setOnCheckedChangeListener((buttonView, isChecked) -> mIsReceipt = isChecked);
            checkInvoice.setOnCheckedChangeListener((buttonView, isChecked) -> mIsInvoice = isChecked);

            // Without automatic RPS generation, the invoice option is hidden.
            if(!hasToGenerateRps) {
                checkInvoice.setVisibility(View.GONE);
            }

            // Visibility is only changed for flavors other than bitech. Otherwise the checkbox
            // keeps its visibility from the layout.
            if(!isBitech) {
                ((CheckBox) customView.findViewById(R.id.checkSendReceiptByShare)).setVisibility(View.VISIBLE);
            }
        }

        dialog.show();
    }

    /**
     * Fills the client and invoice views, sets mPaymentAmount and the amount text, and wires the
     * pay button according to the user's permission.
     */
    private void bindData(final Client client) {
        if (getActivity() == null) return;

        showProgress(false);

        mName.setText(client.getName());

        if (TextUtils.isEmpty(client.getVehiclesString())) {
            mTitlePlates.setVisibility(View.GONE);
            mPlates.setVisibility(View.GONE);
        } else {
            mPlates.setText(client.getVehiclesString());
        }

        // "0001-01-01" counts as having no contract due date, the same as empty. A parse failure
        // is only logged, and the shelf-life views stay as they were.
        if (!Validation.isNullOrEmpty(client.getContractDueDate()) && !client.getContractDueDate().equals("0001-01-01")) {
            try {
                DateTime dueDate = DateTime.parse(client.getContractDueDate(), DateTimeUtil.getDateFormatter());
                mTitleShelfLife.setVisibility(View.VISIBLE);
                mShelfLife.setVisibility(View.VISIBLE);
                mShelfLife.setText(dueDate.toString(DateTimeUtil.getBrazilMonthYearFormatter()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (client.getWeekDaysPermissionArray().length() > 0) {
            mDays.setText(client.getWeekDaysPermissionString());

            // True when there are no vacancies and the start and end times are empty or
            // "00:00:00". In that case the days view is pinned to the top of its constraints.
            boolean isInvoiceAvailableForAllPeriod = client.getVacanciesCount() == 0 &&
                    (TextUtils.isEmpty(client.getStartTime()) || client.getStartTime().equals("00:00:00")) &&
                    (TextUtils.isEmpty(client.getEndTime()) || client.getEndTime().equals("00:00:00"));

            if(isInvoiceAvailableForAllPeriod) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mDays.getLayoutParams();
                params.verticalBias = 0; // Aligns the 'days' text view to the top.
            }

        } else {
            mDays.setText(R.string.none);
        }

        if (client.getVacanciesCount() > 0) {
            mTitleVacancies.setVisibility(View.VISIBLE);
            mVacancies.setVisibility(View.VISIBLE);
            mVacancies.setText(String.valueOf(client.getVacanciesCount()));
        }

        if (!Validation.isNullOrEmpty(client.getRestrictionTypePrice())) {
            mTitleTypePrice.setVisibility(View.VISIBLE);
            mTypePrice.setVisibility(View.VISIBLE);
            mTypePrice.setText(client.getRestrictionTypePrice());
        }

        // Both times must be set and not midnight. substring(0, 5) keeps the "HH:mm" part, so
        // "08:30:00" becomes "08:30", and each time must have at least five characters.
        if(!Validation.isNullOrEmpty(client.getStartTime()) && !client.getStartTime().equals("00:00:00") &&
                !Validation.isNullOrEmpty(client.getEndTime()) && !client.getEndTime().equals("00:00:00")) {
            String start = client.getStartTime().substring(0, 5);
            String end = client.getEndTime().substring(0, 5);
            mTolerance.setText(getString(R.string.tolerance, start, end));
            mTitlePeriod.setVisibility(View.VISIBLE);
            mTolerance.setVisibility(View.VISIBLE);
        }

        // The toolbar and the situation text are coloured green when the invoice is on date and
        // red when it is late.
        if (mPresenter.checkInvoiceDueDate(mInvoice)) {
            setupCollapsingToolbarBackground(R.color.colorGreen);
            setupSituation(R.string.client_agreement_tab_on_date, getResources().getColor(R.color.colorGreen));
        } else {
            setupCollapsingToolbarBackground(R.color.colorRed);
            setupSituation(R.string.client_agreement_tab_late, getResources().getColor(R.color.colorRed));
        }

        // Only overwrites the field when the invoice has observations, so an empty value doesn't
        // clear what the user typed.
        if (!TextUtils.isEmpty(mInvoice.getObservations())) {
            mEditObs.setText(mInvoice.getObservations());
        }

        // Converts the stored date-time text into the Brazilian date format for display.
        mDueDate.setText(DateTime.parse(mInvoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter())
                .toString(DateTimeUtil.getBrazilDateFormatter()));

        // A manual amount always wins. Otherwise the penalty is applied only when the due date
        // plus the client's tolerance days has passed and the penalty is positive. A fixed 15 on
        // 200 gives 215.
        if(mChangedPaymentAmount != null) {
            this.mPaymentAmount = mChangedPaymentAmount;
        } else {
            this.mPaymentAmount = mInvoice.getAmount();

            if (!mPresenter.checkInvoiceDueDateWithTolerance(mInvoice, client.getToleranceDays())) {
                if (client.getPenalty() > 0.0) {
                    final boolean isFixedValue = client.getPenaltyType() == EnumPenaltyType.ABSOLUTE_VALUE.getValue();
                    final boolean isPercentageValue = client.getPenaltyType() == EnumPenaltyType.PERCENTAGE_VALUE.getValue();
                    if (isFixedValue) {
                        this.mPaymentAmount = mInvoice.getAmount() + client.getPenalty();
                    } else if (isPercentageValue) {
                        // Amount 200 with penalty 5 gives 200 * 5 / 100 = 10, for a total of 210.
                        double percentage = (mInvoice.getAmount() * client.getPenalty()) / 100.0;
                        this.mPaymentAmount = mInvoice.getAmount() + percentage;
                    }
                    // With a penalty type that is neither fixed nor percentage, the amount stays
                    // unchanged, but the penalty is still shown in percentage format.
                    mTitlePenalty.setVisibility(View.VISIBLE);
                    mPenalty.setVisibility(View.VISIBLE);
                    mPenalty.setText(getPenaltyFormatted(isFixedValue, client));
                }
            }
        }

        mAmount.setText(MoneyTextWatcher.toCurrencyFormatText(mPaymentAmount));

        // Users without PAY_ACTION don't get the button at all, so they can only reach payment
        // through the out-of-tolerance dialog.
        if (mUserPreferences.checkUserPermission(CurrentUserSharedPreferences.PAY_ACTION)) {
            mButton.setOnClickListener(v -> createDialogToConfirmPayment(client, false, false));
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both amount fields, so a later bindData keeps the manual value. An empty input leaves
     * both unchanged and only shows a toast.
     */
    private void createDialogToChangePaymentAmount() {
        if (getActivity() == null) return;

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.change_invoice)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .negativeText(R.string.confirmation_cancel)
                .positiveText(R.string.confirmation_ok)
                .input(getString(R.string.enter_new_value), null, (dialog, input) -> {
                    if(!TextUtils.isEmpty(input.toString())) {
                        mChangedPaymentAmount = MoneyTextWatcher.unText(input.toString());
                        mPaymentAmount = MoneyTextWatcher.unText(input.toString());
                        // Formatted here with the device locale, while bindData uses
                        // MoneyTextWatcher.toCurrencyFormatText.
                        String amount = "R$ " + String.format(Locale.getDefault(), "%.2f", mPaymentAmount);
                        mAmount.setText(amount);
                    }
                    else {
                        GeneralMessages.displayToast("Preencha algum valor.", getContext());
                    }
                })
                .show();

        EditText inputText = materialDialog.getInputEditText();

        if(inputText != null) {
            ValorMonetarioWatcher valorMonetarioWatcher = new ValorMonetarioWatcher.Builder()
                    .comSimboloReal()
                    .comMantemZerosAoLimpar()
                    .build();


            inputText.addTextChangedListener(valorMonetarioWatcher);
        }
    }

    private void setupSituation(int description, int color) {
        mSituation.setText(description);
        mSituation.setTextColor(color);
    }

    /**
     * The same colour goes on the background and both scrims, so the toolbar looks the same
     * expanded and collapsed.
     */
    private void setupCollapsingToolbarBackground(int color) {
        mCollapsingToolbarLayout.setBackgroundResource(color);
        mCollapsingToolbarLayout.setContentScrimResource(color);
        mCollapsingToolbarLayout.setStatusBarScrimResource(color);
    }

    /**
     * Warning snackbar whose "continue" action leads to the client edit screen. It is stored in
     * mSnackbar, which onStart checks later.
     */
    public void showSnackbar(CoordinatorLayout layout, String message, int duration, int backgroundResId, final Client client,
                             final boolean isReceipt, final boolean isInvoice) {
        if (getActivity() == null) return;
        mSnackbar = Snackbar.make(layout, message, duration);
        mSnackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
        final Snackbar.SnackbarLayout snackView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        snackView.setBackgroundResource(backgroundResId);
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        int textColor = getResources().getColor(R.color.colorPrimaryText);
        mSnackbar.setTextColor(textColor);
        mSnackbar.setActionTextColor(textColor);
        mSnackbar.setAction(R.string.title_continue, v -> mSnackbar.dismiss());
        ViewTreeObserver vto = snackView.getViewTreeObserver();
        // Once, before the first draw, this removes the CoordinatorLayout behavior attached to the
        // snackbar, then unregisters itself so it doesn't run on every frame.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                snackView.getViewTreeObserver().removeOnPreDrawListener(this);
                ((CoordinatorLayout.LayoutParams) snackView.getLayoutParams()).setBehavior(null);
                return true;
            }
        });
        mSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Only a dismissal through the action button opens the edit screen. A timeout or
                // any other dismissal does nothing.
                if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    // Cleared first so flags from an earlier snackbar don't carry over.
                    mArguments.clear();
                    if (isReceipt) {
                        mArguments.putBoolean(EXTRA_SHOULD_SHOW_EMAIL_ERROR, true);
                    }
                    if (isInvoice) {
                        mArguments.putBoolean(EXTRA_SHOULD_SHOW_DOCUMENT_ERROR, true);
                    }
                    // Without a client, the flags are stored but no screen is launched.
                    if (client != null) {
                        mArguments.putParcelable(EXTRA_CLIENT, client);
                        // Request code 1. The return is handled in onStart, not in a result
                        // callback here.
                        startActivityForResult(new Intent(getActivity(), AddEditRecurringClientActivity.class)
                                .putExtras(mArguments), 1);
                    }
                }
            }
        });
        if(!mSnackbar.isShown()) mSnackbar.show();
    }

    /**
     * Message priority: both options chosen; then a receipt with an empty email; then an invoice
     * with an empty document; otherwise the generic message. A receipt with a non-empty but
     * invalid email therefore gets the generic text.
     */
    private void showMessage(Client client, boolean isReceipt, boolean isInvoice) {
        String message;
        if (isReceipt && isInvoice && client != null) {
            message = getString(R.string.message_receipt_invoice);
        } else if (client != null && TextUtils.isEmpty(client.getEmail()) && isReceipt) {
            message = getString(R.string.message_receipt);
        } else if (client != null && TextUtils.isEmpty(client.getDocumentId()) && isInvoice) {
            message = getString(R.string.message_invoice);
        } else {
            message = getString(R.string.message_necessary_client);
        }
        // 8000 is a custom duration in milliseconds instead of one of the LENGTH constants.
        showSnackbar(mCoordinatorLayout, message, 8000,
                R.drawable.snackbar_background_warning, client, isReceipt, isInvoice);
    }

    /**
     * A fixed penalty is shown as currency. A percentage uses pt-BR with no decimals, rounded half
     * up, so 5.0 shows as "5%" and 2.5 as "3%".
     */
    private String getPenaltyFormatted(boolean isFixedValue, Client client) {
        return  isFixedValue ?
                br.com.selrino.gestor.utils.MoneyTextWatcher.toCurrencyFormatText(client.getPenalty()) :
                String.format(new Locale("pt", "BR"), "%.0f%%", client.getPenalty());
    }
}
