/*
 * Shows one paid invoice and lets the user change its payment method, print the receipt, email it
 * or share it as a PDF. onViewCreated reads the invoice from the arguments and fetches its
 * transaction and client synchronously from the presenter. It then calls bindData, which starts
 * the presenter and selects the stored payment method in the spinner. mPaymentMethodName holds the
 * accepted method's name and decides whether a spinner selection is only recorded or must be
 * confirmed in a dialog. setPresenter has to run before the view is created, because onViewCreated
 * uses the presenter unchecked.
 */
package br.com.selrino.gestor.invoice.lastpaid;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.base.BaseActivity;
import br.com.selrino.gestor.base.BaseFragment;
import br.com.selrino.gestor.budget.CreateAndSharePdf;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.MoneyTextWatcher;
import br.com.selrino.gestor.utils.Validation;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.joda.time.DateTime;

public class LastPaidInvoiceFragment extends BaseFragment implements LastPaidInvoiceContract.View {

    /**
     * Must match the activity's key, because the activity stores the invoice in the arguments
     * under its own constant.
     */
    public static final String EXTRA_LAST_PAID_INVOICE = "EXTRA_LAST_PAID_INVOICE";

    /**
     * Set through setPresenter. onViewCreated and onStop call it without a null check.
     */
    private LastPaidInvoiceContract.Presenter mPresenter;

    @BindView(R.id.invoiceAmount)
    protected TextView mInvoiceAmount;

    @BindView(R.id.titleTransactionAmount)
    protected TextView mTitleTransactionAmount;

    @BindView(R.id.transactionAmount)
    protected TextView mTransactionAmount;

    @BindView(R.id.dueDate)
    protected TextView mDueDate;

    @BindView(R.id.paymentDate)
    protected TextView mPaymentDate;

    @BindView(R.id.titlePaymentType)
    protected TextView mTitlePaymentType;

    @BindView(R.id.paymentType)
    protected Spinner mPaymentType;

    @BindView(R.id.titleObs)
    protected TextView mTitleObs;

    @BindView(R.id.observation)
    protected TextView mEditObs;

    /**
     * Looked up in the activity's layout, not the fragment's, during onViewCreated. Snackbars and
     * the progress indicator go through these two fields.
     */
    private CoordinatorLayout mCoordinatorLayout;

    private ProgressBar mProgressBar;

    private Client mClient;
    private Invoice mInvoice;
    private Transaction mTransaction;
    /**
     * Name of the payment method currently accepted. While it is empty, the next spinner selection
     * is only recorded; otherwise a selection opens the confirmation dialog.
     */
    private String mPaymentMethodName;
    private CreateAndSharePdf mCreateAndSharePdf;
    private EstablishmentSetting mEstablishmentSetting;
    private CurrentUserSharedPreferences mPreferences;

    public static LastPaidInvoiceFragment newInstance() {
        return new LastPaidInvoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the activity's menu items reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When detached, returns before any field is set, leaving the invoice, client, preferences
        // and helpers null.
        if (getActivity() == null) return;

        mCoordinatorLayout = getActivity().findViewById(R.id.mainContent);
        mProgressBar = getActivity().findViewById(R.id.loadingProgress);
        // Starts empty so the first selection event after binding records the name instead of
        // prompting.
        mPaymentMethodName = "";
        mPreferences = ((BaseActivity)getActivity()).getUserPreferences();
        mCreateAndSharePdf = new CreateAndSharePdf(getContext());
        mEstablishmentSetting = ((BaseActivity)getActivity()).getSettingsHelper().getState();

        if (getArguments() != null) {

            mInvoice = (Invoice) getArguments().getSerializable(EXTRA_LAST_PAID_INVOICE);

            if (mInvoice != null) {
                try {
                    // A failure is only printed. mTransaction stays null, and bindData then hides
                    // the transaction views and shows a warning.
                    mTransaction = mPresenter.fetchTransactionById(mInvoice.getTransactionId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // May be null. In that case print does nothing, and the email and WhatsApp actions
                // show the missing-client error.
                mClient = mPresenter.fetchClientByInvoice(mInvoice);
                bindData();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.clearSubscriptions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_print_receipt:
                print();
                return true;
            case R.id.action_send_receipt_by_email:
                createDialogToSendEmail();
                return true;
            case R.id.action_send_receipt_by_whatsapp:
                if (mClient != null) {
                    PaymentMethod paymentMethod = (PaymentMethod) mPaymentType.getSelectedItem();
                    // Builds and shares a PDF using the selected spinner item's name and the
                    // current establishment's name, with null as the second argument.
                    mCreateAndSharePdf.setupPdf(mClient, null, mInvoice, mTransaction, paymentMethod.getPaymentMethodName(), mPreferences.getCurrentEstablishment().getEstablishmentName(), mPreferences, mEstablishmentSetting);
                } else {
                    showErrorMessage(getString(R.string.message_necessary_client));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_last_paid_invoice;
    }

    @Override
    public void setPresenter(LastPaidInvoiceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addItems(List<PaymentMethod> paymentMethodList) {
        if (getActivity() == null) return;

        // ArrayAdapter labels each row with the PaymentMethod's toString.
        ArrayAdapter<PaymentMethod> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, paymentMethodList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPaymentType.setAdapter(adapter);
    }

    @Override
    public void showSuccessMessage(String message) {
        showSnackbar(mCoordinatorLayout, message,Snackbar.LENGTH_LONG,R.drawable.snackbar_background_success,android.R.color.white);
    }

    @Override
    public void showErrorMessage(String message) {
        // A null or empty message falls back to the generic error text; the payment-change dialog
        // relies on this by passing null.
        String error = TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message;
        showSnackbar(mCoordinatorLayout, error,Snackbar.LENGTH_LONG,R.drawable.snackbar_background_error,android.R.color.white);
    }

    private void bindData() {
        if (getActivity() == null) return;

        showProgress(false);
        // The loop below scans only the items already in the spinner's adapter when it runs. Any
        // addItems call caused by start has to have happened by then for a match to be found.
        mPresenter.start();

        // Example: if the transaction's method id is 3 and the item at index 2 has establishment
        // payment method id 3, index 2 is selected. With no match, the selection stays as it is.
        int paymentMethodId = mPresenter.fetchPaymentMethodId(mInvoice.getTransactionId());
        for (int i = 0; i < mPaymentType.getCount(); i++) {
            PaymentMethod paymentMethod = (PaymentMethod) mPaymentType.getAdapter().getItem(i);
            if (paymentMethod.getEstablishmentPaymentMethodId() == paymentMethodId) {
                // The listener is attached further down. The selection event it later receives
                // finds mPaymentMethodName empty and only records the name.
                mPaymentType.setSelection(i);
                break;
            }
        }

        mInvoiceAmount.setText(MoneyTextWatcher.toCurrencyFormatText(mInvoice.getAmount()));

        // Both dates are parsed with the same storage formatter. The due date is shown as a date
        // only and the payment date with its time. A string that doesn't fit the formatter makes
        // Joda throw.
        DateTime dueDate = DateTime.parse(mInvoice.getDueDateTime(), DateTimeUtil.getDateTimeFormatter());
        mDueDate.setText(dueDate.toString(DateTimeUtil.getBrazilDateFormatter()));

        DateTime paymentDate = DateTime.parse(mInvoice.getPaymentDateTime(), DateTimeUtil.getDateTimeFormatter());
        mPaymentDate.setText(paymentDate.toString(DateTimeUtil.getBrazilDateTimeFormatter()));

        // Null or empty observations hide both the title and the value.
        if (!TextUtils.isEmpty(mInvoice.getObservations())) {
            mEditObs.setText(mInvoice.getObservations());
        } else {
            mTitleObs.setVisibility(View.GONE);
            mEditObs.setVisibility(View.GONE);
        }

        if (mTransaction != null) {
            mTransactionAmount.setText(MoneyTextWatcher.toCurrencyFormatText(mTransaction.getAmount()));
            mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    PaymentMethod newPaymentMethod = (PaymentMethod) parent.getSelectedItem();
                    // Example: the first event after binding carries Cash and stores it. When the
                    // user later picks Card, the name is no longer empty, so the dialog asks to
                    // confirm Card while the spinner already shows it.
                    if (TextUtils.isEmpty(mPaymentMethodName)) {
                        mPaymentMethodName = newPaymentMethod.getPaymentMethodName();
                    } else {
                        createDialogToChangePaymentType(mInvoice, newPaymentMethod, newPaymentMethod.getPaymentMethodName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });
        } else {
            // INVISIBLE keeps the amount row's space, while GONE removes the payment type row. No
            // listener is attached, so name tracking never starts.
            mTitleTransactionAmount.setVisibility(View.INVISIBLE);
            mTransactionAmount.setVisibility(View.INVISIBLE);
            mTitlePaymentType.setVisibility(View.GONE);
            mPaymentType.setVisibility(View.GONE);
            showWarningMessage(R.string.invoice_could_not_retreive_transaction);
        }
    }

    private void createDialogToChangePaymentType(Invoice invoice, PaymentMethod paymentMethod, String name) {
        if (getActivity() == null) return;

        // The dialog can't be cancelled, so the user must answer yes or no. Each answer either
        // keeps the new method or restores the previous selection.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_change_payment_title)
                .content(getString(R.string.dialog_change_payment_content, name))
                .negativeText(R.string.confirmation_no)
                .positiveText(R.string.confirmation_yes)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    try {
                        // The new name is recorded only after changePaymentType returns.
                        int result = mPresenter.changePaymentType(invoice, paymentMethod);
                        mPaymentMethodName = name;
                        // A result of zero or less is not treated as failure: the new name stays
                        // recorded and no message is shown.
                        if (result > 0) {
                            Log.d("TAG", "TIPO DE PAGAMENTO ALTERADO COM SUCESSO: " + result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Null selects the generic error text. The spinner is then moved back to
                        // the method that was accepted before.
                        showErrorMessage(null);
                        selectPreviousPaymentType();
                    }
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    selectPreviousPaymentType();
                }).build().show();
    }

    /**
     * The previous method is found by name, and the first match wins. The name is cleared before
     * setSelection so the resulting callback re-records it instead of reopening the dialog.
     */
    private void selectPreviousPaymentType() {
        // If no item carries the stored name, nothing is selected and the name stays as it was.
        for (int i = 0; i < mPaymentType.getAdapter().getCount(); i++) {
            PaymentMethod paymentType = (PaymentMethod) mPaymentType.getAdapter().getItem(i);
            if (paymentType.getPaymentMethodName().equals(mPaymentMethodName)) {
                mPaymentMethodName = "";
                mPaymentType.setSelection(i);
                break;
            }
        }
    }

    private void print() {
        if (getActivity() == null) return;

        // Any printer type other than the plain-text constant goes to printData.
        String printerType = mPreferences.getPrinterSharedPreferences().getPrinterType();
        // Without a client, nothing is printed and no message is shown.
        if (mClient != null) {
            // A missing transaction only produces a warning; printing still proceeds with a null
            // transaction.
            if (mTransaction == null) {
                showWarningMessage(R.string.invoice_could_not_retreive_transaction);
            }
            if (printerType.equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
                mPresenter.printText(mInvoice, mClient, mTransaction, (PaymentMethod) mPaymentType.getSelectedItem());
            } else {
                mPresenter.printData(mInvoice, mClient, mTransaction, (PaymentMethod) mPaymentType.getSelectedItem());
            }
        }
    }

    private void showWarningMessage(int resId) {
        // Warnings use the primary text colour, while success and error messages use white.
        showSnackbar(mCoordinatorLayout, getString(resId), Snackbar.LENGTH_LONG, R.drawable.snackbar_background_warning, R.color.colorPrimaryText);
    }

    private void createDialogToSendEmail() {
        if (getActivity() == null) return;

        // Prefills the input with the client's email, or leaves it empty when there is no client.
        String emailClient = mClient != null ? mClient.getEmail() : "";
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_send_email_title))
                .content(getString(R.string.dialog_send_email_content))
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .negativeText(getString(R.string.confirmation_cancel))
                .positiveText(getString(R.string.confirmation_send))
                .input(getString(R.string.dialog_receipt_email_input_hint), emailClient, (dialog, input) -> {
                    String email = input.toString();
                    // The client is checked only after input, so the dialog opens without a client
                    // but submitting shows the error.
                    if (mClient == null) {
                        showErrorMessage(getString(R.string.message_necessary_client));
                    } else if (Validation.isEmail(email)) {
                        // The progress indicator stays visible until showProgress(false) is
                        // called; within this fragment only bindData does that.
                        showProgress(true);
                        int userId = mPreferences.getCurrentUser().getUserId();
                        int establishmentId = mPreferences.getCurrentEstablishment().getEstablishmentId();
                        mPresenter.sendReceipt(userId, establishmentId, mClient.getClientId(), mInvoice.getInvoiceDateTime(), email);
                    } else {
                        // An address that fails Validation.isEmail sends nothing and only shows a
                        // toast.
                        GeneralMessages.displayToast(getString(R.string.email_format_error), getActivity());
                    }
                })
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }
}
