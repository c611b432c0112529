/*
 * Turns the create-transaction screen's input into stored financial transactions and prints a
 * receipt for each one that is saved. createTransaction and createCashDrain first run
 * checkRestrictions, which writes the user-facing text into the shared mErrorMessage builder; the
 * callers show that text when it returns false. A credit or debit payment on a bitech flavor goes
 * through PaymentHelper and is saved only in its onTransactionPayment callback. Every other
 * payment is saved at once by createManualTransaction, which also adds a fee transaction when the
 * method has a receiving fee. Printing sends plain text or a formatted transaction, depending on
 * the stored printer type.
 */
package br.com.selrino.gestor.transaction.create;

import android.util.Log;

import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.enums.EnumFinancialSituation;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.enums.EnumTransactionType;
import br.com.selrino.gestor.helpers.CashierHelper;
import br.com.selrino.gestor.helpers.FinancialHelper;
import br.com.selrino.gestor.helpers.OrderManagerHelper;
import br.com.selrino.gestor.helpers.PaymentHelper;
import br.com.selrino.gestor.helpers.PrinterHelper;
import br.com.selrino.gestor.helpers.TransactionHelper;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.single.TotalRevenueDetail;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;

import cielo.orders.domain.Order;
import cielo.sdk.order.payment.PaymentError;

import java.util.List;

import org.joda.time.DateTime;

public class CreateTransactionPresenter implements CreateTransactionContract.Presenter {

    private CreateTransactionContract.View mView;
    private TransactionHelper mTransactionHelper;
    private CurrentUserSharedPreferences mUserPreferences;
    private CashierHelper mCashierHelper;
    private FinancialHelper mFinancialHelper;
    /**
     * Holds the latest validation or failure message. checkRestrictions replaces it on every call
     * and the error paths read it right after, so it only means something straight after the call
     * that set it.
     */
    private StringBuilder mErrorMessage;
    private PrinterHelper mPrinterHelper;
    /**
     * The constructor does not set this; only setOrderManagerHelper assigns it, and
     * createTransaction hands it to PaymentHelper on the card path.
     */
    private OrderManagerHelper mOrderManagerHelper;

    public CreateTransactionPresenter(
            CreateTransactionContract.View view,
            TransactionHelper transactionHelper,
            CurrentUserSharedPreferences userPreferences,
            CashierHelper cashierHelper,
            PrinterHelper printerHelper
    ) {
        mView = view;
        mTransactionHelper = transactionHelper;
        mUserPreferences = userPreferences;
        mCashierHelper = cashierHelper;
        mPrinterHelper = printerHelper;

        // Category, account and payment method lookups and the cashier ID all go through this
        // helper, which is taken from the transaction helper rather than passed in.
        mFinancialHelper = transactionHelper.getFinancialHelper();

        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The category list starts with receipt categories; other types are fetched later through
        // getCategoriesNamesByType.
        mView.setupSelectableItems(
                mFinancialHelper.getCategoriesNamesByType(EnumCreateTransactionType.RECEIPT),
                mFinancialHelper.getFinancialAccountsNames(),
                mFinancialHelper.getPaymentMethodsNames()
        );
    }

    @Override
    public TotalRevenueDetail getCashierTotalRevenueDetail() {
        return mCashierHelper.getTotalRevenueDetails();
    }

    @Override
    public void createTransaction(
            String transactionType,
            String categoryName,
            String description,
            String paymentMethodName,
            double value
    ) throws Exception {
        // A failed check skips all saving and shows the message that checkRestrictions left in
        // mErrorMessage.
        if (checkRestrictions(transactionType, value)) {

            PaymentMethod paymentMethod;
            Category category;
            Account account;
            final double formattedValue;

            // Create Datetime objects
            DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();
            // This rendering of the current time becomes the stored transaction, payment and
            // confirmation date.
            final String expenseDueDateTime = currentDateTime.toString(DateTimeUtil.getDateTimeFormatter());
            // This rendering feeds only the transaction ID, which is user ID, cashier ID, this
            // time and a trailing 1; for user 5 and cashier 3 it begins with 53. The fee
            // transaction reuses the same prefix but ends in 2.
            final String expenseTransactionDateTime = currentDateTime.toString(DateTimeUtil.getDateTimeBlankFormatter());

            // Get cashier ID
            final Integer cashierId = mFinancialHelper.getCashierId();

            // Get current user
            final User currentUser = mUserPreferences.getCurrentUser();

            // Set transaction ID
            final String transactionId = String.valueOf(currentUser.getUserId())
                    + cashierId.toString()
                    + expenseTransactionDateTime
                    + "1";

            paymentMethod = mFinancialHelper.getPaymentMethodByName(paymentMethodName);
            account = mFinancialHelper.getCashierAccount();

            // The prevision date is now plus the method's receiving days, so a method with 2
            // receiving days gets a prevision two days from now.
            final DateTime dateTimeReceivingDays = currentDateTime.plusDays(paymentMethod.getReceivingDays());

            // The type string is compared with the expense description, and any other string falls
            // into the receipt branch. Expenses are stored negative, so an input of 50 is saved as
            // -50.
            if (transactionType.equals(EnumTransactionType.EXPENSE.getDescription())) {
                category = mFinancialHelper.getCategoryByName(categoryName, EnumTransactionType.EXPENSE.getValue());
                formattedValue = value * -1;
            } else {
                category = mFinancialHelper.getCategoryByName(categoryName, EnumTransactionType.RECEIPT.getValue());
                formattedValue = value;
            }

            // Convert to Transaction object
            final Transaction transaction = new Transaction();
            transaction.setTransactionId(transactionId);
            transaction.setDescription(description);
            transaction.setAmount(formattedValue);
            transaction.setTransactionDateTime(expenseDueDateTime);
            transaction.setPaymentDateTime(expenseDueDateTime);
            transaction.setConfirmationDateTime(expenseDueDateTime);
            transaction.setPrevisionDateTime(dateTimeReceivingDays.toString(DateTimeUtil.getDateTimeFormatter()));
            transaction.setStatus(1);
            transaction.setAccountId(account.getAccountId());
            transaction.setCategoryId(category.getCategoryId());
            // The establishment-level payment method ID is what gets stored, while the primitive
            // ID is what decides the card path below.
            transaction.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());
            transaction.setSituationId(EnumFinancialSituation.CONFIRMED.getValue());
            transaction.setUserId(currentUser.getUserId());
            transaction.setCashierId(cashierId);

            int creditCode = EnumPaymentType.CREDIT.getValue();
            int debitCode = EnumPaymentType.DEBIT.getValue();
            // Either flavor value equal to "bitech" enables the card path.
            boolean isBitech = "bitech".equals(App.getLioFlavor()) || "bitech".equals(App.getLioBitechFlavor());

            // Only credit or debit on a bitech build goes through PaymentHelper. In that case the
            // transaction is not saved here but in onTransactionPayment.
            if ((paymentMethod.getPrimitivePaymentMethodId() == creditCode || paymentMethod.getPrimitivePaymentMethodId() == debitCode) && isBitech) {
                new PaymentHelper(mOrderManagerHelper, new PaymentHelper.PaymentCallback() {

                    @Override
                    public void onStart() {
                        Log.d("TAG", "onStart() payment lio");
                    }

                    // The transaction passed back by PaymentHelper shadows the outer one and is
                    // the one saved, with the order ID as its payment code. Exceptions are printed
                    // and an error is shown, so the screen is not finished.
                    @Override
                    public void onTransactionPayment(Order order, Transaction transaction) {
                        try {
                            createManualTransaction(
                                    transaction,
                                    paymentMethod,
                                    currentDateTime,
                                    currentUser.getUserId(),
                                    cashierId,
                                    expenseTransactionDateTime,
                                    transactionType,
                                    category,
                                    account,
                                    description,
                                    order.getId()
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            mErrorMessage = new StringBuilder("Não foi possível gerar transação.");
                            mView.showErrorMessage(mErrorMessage.toString());
                        }
                    }

                    @Override
                    public void onServiceOrderPayment(Order order, ServiceOrder serviceOrder) {
                        // Do nothing
                    }

                    @Override
                    public void onInvoicePayment(Order order, Invoice invoice) {
                        // Do nothing
                    }

                    // Cancel and error only report to the user: nothing is saved and the screen
                    // stays open.
                    @Override
                    public void onCancel() {
                        mView.showPaymentCancelMessage();
                    }

                    @Override
                    public void onError(PaymentError paymentError) {
                        mView.showPaymentErrorMessage(paymentError.getDescription());
                    }
                }).payTransaction(transaction, paymentMethod.getPrimitivePaymentMethodId(), currentUser.getName());
            } else {
                // On the manual path the transaction is saved right away with an empty payment
                // code.
                createManualTransaction(transaction, paymentMethod, currentDateTime, currentUser.getUserId(),
                        cashierId, expenseTransactionDateTime, transactionType, category, account, description, "");
            }

        } else {
            mView.showErrorMessage(mErrorMessage.toString());
        }
    }

    @Override
    public void createCashDrain(String type, String description, String accountName, double amount) {
        // A cash drain is always checked as an expense, so its amount is compared with the cash in
        // the cashier.
        String transactionTypeName = EnumTransactionType.EXPENSE.getDescription();
        Integer currentUserId = mUserPreferences.getCurrentUser().getUserId();

        if (checkRestrictions(transactionTypeName, amount)) {
            PrintOutTransaction printOutTransaction = mTransactionHelper.createCashDrain(
                    type,
                    currentUserId,
                    description,
                    accountName,
                    amount
            );

            // A null result from createCashDrain means failure; only a returned printout is
            // printed and closes the screen.
            if (printOutTransaction != null) {
                formatTransactionAndPrint(printOutTransaction);
                mView.finish();
            } else {
                mErrorMessage = new StringBuilder("Não foi possível gerar transação.");
                mView.showErrorMessage(mErrorMessage.toString());
            }
        } else {
            mView.showErrorMessage(mErrorMessage.toString());
        }
    }

    @Override
    public List<String> getCategoriesNamesByType(EnumCreateTransactionType type) {
        return mFinancialHelper.getCategoriesNamesByType(type);
    }

    @Override
    public void formatTransactionAndPrint(PrintOutTransaction printOutTransaction) {
        // The plain-text printer type gets text built by the transaction helper, and any other
        // type gets the printout object itself.
        if (mUserPreferences.getPrinterSharedPreferences().getPrinterType().equals(PrinterSharedPreferences.PRINTER_TYPE_PLAIN_TEXT)) {
            String textToPrint = mTransactionHelper.formatTransactionToPrintText(printOutTransaction);
            mPrinterHelper.printText(textToPrint);
        } else {
            mPrinterHelper.printTransaction(printOutTransaction);
        }
    }

    private void createManualTransaction(
            Transaction transaction,
            PaymentMethod paymentMethod,
            DateTime currentDateTime,
            int currentUserId, Integer cashierId,
            String expenseTransactionDateTime,
            String transactionType,
            Category category,
            Account account,
            String description,
            String orderNumber
    ) throws Exception {

        // Any positive receiving fee adds a second, fee transaction, written only after the main
        // one is saved.
        boolean hasFee = paymentMethod.getReceivingFee() > 0;

        // Holds the order ID on the card path and an empty string on the manual path.
        transaction.setPaymentCode(orderNumber);
        // The int result counts as success only when above zero.
        int createTransaction = mTransactionHelper.create(transaction);

        // Call print method
        if (createTransaction > 0) {

            // If there is fee, create another transaction for this fee value
            if (hasFee) {
                Category categoryFee = mFinancialHelper.getFeeCategory();
                String paymentName = paymentMethod.getPaymentMethodName();
                String feeTransactionId = currentUserId + cashierId.toString() + expenseTransactionDateTime + "2";
                // For a 100 receipt, or a 100 expense stored as -100, with a 2.5 fee this gives -2.5.
                double formattedFeeValue = Math.abs(transaction.getAmount()) * -1 * paymentMethod.getReceivingFee() / 100;
                // The fee's dates, both the transaction time and the prevision date, are set one
                // second after the main transaction's.
                String feeTransactionDateTime = currentDateTime.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
                String feePrevisionDateTime = currentDateTime.plusDays(paymentMethod.getReceivingDays()).plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());

                // The fee carries the main transaction's ID and the same order number and payment
                // method. It uses the payment method's own account instead of the cashier account.
                Transaction feeTransaction = new Transaction(
                        feeTransactionId,
                        categoryFee.getCategoryId(),
                        transaction.getTransactionId(),
                        formattedFeeValue,
                        feeTransactionDateTime,
                        feeTransactionDateTime,
                        feePrevisionDateTime,
                        feeTransactionDateTime,
                        paymentName,
                        paymentMethod.getEstablishmentPaymentMethodId(),
                        paymentMethod.getAccountId(),
                        orderNumber,
                        EnumFinancialSituation.CONFIRMED.getValue(),
                        currentUserId,
                        cashierId
                );

                int createFeeTransaction = mTransactionHelper.create(feeTransaction);

                // A fee insert that does not return above zero is only missing from the log; the
                // receipt is still printed and the screen is still finished.
                if (createFeeTransaction > 0) {
                    Log.d("TAG", "CREATED FEE TRANSACTION WITH SUCCESS: " + createFeeTransaction);
                }
            }

            // The receipt shows the time in the Brazilian format, separate from the stored format.
            String formattedExpenseDateTime = currentDateTime.toString(DateTimeUtil.getBrazilDateTimeFormatter());
            PrintOutTransaction printOutTransaction = mTransactionHelper
                    .formatTransactionToPrint(
                            transaction,
                            transactionType,
                            paymentMethod,
                            category,
                            account,
                            formattedExpenseDateTime,
                            description
                    );

            formatTransactionAndPrint(printOutTransaction);

            // The screen closes only on this path, after the main transaction is saved and
            // printed.
            mView.finish();
        } else {
            mErrorMessage = new StringBuilder("Não foi possível gerar transação.");
            mView.showErrorMessage(mErrorMessage.toString());
        }
    }

    private boolean checkRestrictions(String transactionType, Double value) {

        boolean hasError = false;
        // Each call starts a fresh message, so text from an earlier failure never carries over.
        mErrorMessage = new StringBuilder("Por favor,");

        // value should not be 0
        if (value == 0) {
            mErrorMessage.append(" valor não pode ser zero");
            // A value of 0 fails for both types. For an expense the cash check still runs
            // afterwards, so both reasons can join with " e ".
            hasError = true;
        }
        // if this transaction is expense and cashier amount is lowest than value it should trigger error visualization
        if (transactionType.equals(EnumTransactionType.EXPENSE.getDescription())) {
            TotalRevenueDetail cashierTransaction = getCashierTotalRevenueDetail();
            // For an expense of 50 with 30 in cash, diff is -20 and the message becomes "Por
            // favor, não existe essa quantia em dinheiro no caixa."
            Double diff = cashierTransaction.getTotalMoney() - value;
            if (diff < 0) {
                if (hasError) {
                    mErrorMessage.append(" e não existe essa quantia em dinheiro no caixa");
                } else {
                    mErrorMessage.append(" não existe essa quantia em dinheiro no caixa");
                    hasError = true;
                }
            }
        }

        // The period is appended even on success, where the message goes unused.
        mErrorMessage.append(".");

        return !hasError;
    }

    /**
     * This must be called before a card payment, since the card path passes this field to
     * PaymentHelper.
     */
    public void setOrderManagerHelper(OrderManagerHelper helper) {
        this.mOrderManagerHelper = helper;
    }
}
