/*
 * Records financial transactions in the local database through DatabaseHelper's DAOs, using
 * FinancialHelper for the cashier id, categories, accounts and the money payment method. A paid
 * service order or invoice becomes a confirmed main row plus, when the payment method charges a
 * receiving fee, a negative fee row linked to it by id; a cash drain becomes a debit and credit
 * pair linked the same way. RPS numbers are allocated per user series by moving the user's stored
 * counter past numbers already held by transactions. Other methods query rows, rework a row's
 * payment type and its fee row, and build printable text.
 */
package br.com.selrino.gestor.helpers;

import android.text.TextUtils;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumCategorySource;
import br.com.selrino.gestor.enums.EnumCreateTransactionType;
import br.com.selrino.gestor.enums.EnumFinancialSituation;
import br.com.selrino.gestor.enums.EnumPaymentType;
import br.com.selrino.gestor.model.Account;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.User;
import br.com.selrino.gestor.model.dto.RpsAutomaticGenerate;
import br.com.selrino.gestor.model.single.Rps;
import br.com.selrino.gestor.model.single.TotalTransactionCategoryPayment;
import br.com.selrino.gestor.model.single.TransactionCategoryPayment;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;
import br.com.selrino.gestor.utils.DateTimeUtil;

import com.j256.ormlite.dao.DatabaseResultsMapper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TransactionHelper {

	private DatabaseHelper mDbHelper;
	/**
	 * Source of the current cashier id, the fee, service-order, invoice and cash-drain categories,
	 * the accounts and the money payment method read by the creation methods.
	 */
	private FinancialHelper mFinancialHelper;
	
	public TransactionHelper(DatabaseHelper dbHelper, FinancialHelper financialHelper) {
		mDbHelper = dbHelper;
		mFinancialHelper = financialHelper;
	}

	/**
	 * Stores the confirmed service-order row, then a linked negative fee row when the payment
	 * method has a receiving fee. If the main row cannot be stored, no fee row is written and
	 * null is returned.
	 */
	public Transaction createPaidServiceOrderTransaction(ServiceOrder serviceOrder, PaymentMethod paymentMethod, int userId, Rps rps, String rpsUserCode) {
		// now is read once, so every date string and both row ids built in this call come from the
		// same instant.
		DateTime now = DateTimeUtil.getCurrentDateTime();
		DateTime receiving = now.plusDays(paymentMethod.getReceivingDays());
		String dateNow = now.toString(DateTimeUtil.getDateTimeBlankFormatter());
		
		Integer cashierId = mFinancialHelper.getCashierId();
		
		Category serviceOrderCategory = mFinancialHelper.getServiceOrderCategory();
		String linkedTransactionId = null;
		String serviceOrderDescription = serviceOrder.getServiceOrderCode() + " " + serviceOrder.getPlate();
		Integer categoryId = serviceOrderCategory.getCategoryId();
		String serviceOrderId = serviceOrder.getServiceOrderId();
		// cashierId.toString() makes this string concatenation, not addition: userId 7 and
		// cashierId 3 give "73", then the blank-formatted timestamp, then "1". The fee row below
		// reuses the same prefix with "2".
		String transactionId = userId + cashierId.toString() + dateNow + "1";
		Double amount = serviceOrder.getAmount() + serviceOrder.getAmountServices();
		String transactionDateTime = now.toString(DateTimeUtil.getDateTimeFormatter());
		String paymentDateTime = transactionDateTime;
		// The prevision date is now plus the method's receiving days, so a method with 30
		// receiving days expects the money 30 days after the sale.
		String previsionDateTime = receiving.toString(DateTimeUtil.getDateTimeFormatter());
		String confirmationDateTime = transactionDateTime;
		String description = serviceOrderDescription;
		Integer paymentMethodId = paymentMethod.getEstablishmentPaymentMethodId();
		Integer accountId = paymentMethod.getAccountId();	
		String referenceCode = rpsUserCode;	
		
		Transaction transactionServiceOrder = 
				new Transaction(transactionId, categoryId, serviceOrderId, amount, paymentDateTime, transactionDateTime,
						previsionDateTime, confirmationDateTime, description, paymentMethodId, accountId,
						referenceCode, EnumFinancialSituation.CONFIRMED.getValue(), userId, cashierId);

		// RPS fields are set only when the caller passed an allocated Rps; the reference code is
		// stored either way.
		if (rps != null) {
			transactionServiceOrder.setRpsSeries(rps.getSeries());
			transactionServiceOrder.setRpsNumber(rps.getNumber());
			transactionServiceOrder.setRpsGenerate(1);
		}
		
		try {
			mDbHelper.getTransactionDao().create(transactionServiceOrder);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		// fee is a percentage: an amount of 200.0 with fee 2.5 gives the fee row -200.0 * 0.025 =
		// -5.0. A fee of 0 or less writes no fee row.
		Double fee = paymentMethod.getReceivingFee();
		if (fee > 0) {
			Category feeCategory = mFinancialHelper.getFeeCategory();
			description = paymentMethod.getPaymentMethodName();
			linkedTransactionId = transactionId;
			categoryId = feeCategory.getCategoryId();
			transactionId = userId + cashierId.toString() + dateNow + "2";
			Double feeAmount = ((serviceOrder.getAmount() + serviceOrder.getAmountServices()) * -1) * (fee/100);
			amount = feeAmount;
			// One second is added to the fee row's times, so it gets its own timestamp, ordered
			// just after the main row.
			transactionDateTime = now.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
			paymentDateTime = transactionDateTime;
			previsionDateTime = receiving.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
			confirmationDateTime = transactionDateTime;
			
			Transaction transactionFee = 
					new Transaction(transactionId, categoryId, serviceOrderId, amount, paymentDateTime, transactionDateTime,
							previsionDateTime, confirmationDateTime, description, paymentMethodId, accountId,
							referenceCode, EnumFinancialSituation.CONFIRMED.getValue(), userId, cashierId);
			
			// The link lets changePaymentType find this row later through
			// getByLinkedTransactionId.
			transactionFee.setLinkedTransactionId(linkedTransactionId);
			
			// A failure here is only printed; the main row is already stored and is still
			// returned.
			try {
				mDbHelper.getTransactionDao().create(transactionFee);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return transactionServiceOrder;
	}

	/**
	 * Same two-row flow as createPaidServiceOrderTransaction, with the invoice category, the
	 * caller's amount and description, and invoiceId passed where the service-order id goes.
	 */
	public Transaction createPaidInvoiceTransaction(String invoiceId, PaymentMethod paymentMethod, double invoiceAmount, String invoiceDescription, int userId, Rps rps, String rpsUserCode) {
		DateTime now = DateTimeUtil.getCurrentDateTime();
		DateTime receiving = now.plusDays(paymentMethod.getReceivingDays());
		String dateNow = now.toString(DateTimeUtil.getDateTimeBlankFormatter());
		
		Integer cashierId = mFinancialHelper.getCashierId();
		
		Category invoiceCategory = mFinancialHelper.getInvoiceCategory();
		String linkedTransactionId = null;
		String description = invoiceDescription;
		Integer categoryId = invoiceCategory.getCategoryId();
		String transactionId = userId + cashierId.toString() + dateNow + "1";
		Double amount = invoiceAmount;
		String transactionDateTime = now.toString(DateTimeUtil.getDateTimeFormatter());
		String paymentDateTime = transactionDateTime;
		String previsionDateTime = receiving.toString(DateTimeUtil.getDateTimeFormatter());
		String confirmationDateTime = transactionDateTime;
		Integer paymentMethodId = paymentMethod.getEstablishmentPaymentMethodId();
		Integer accountId = paymentMethod.getAccountId();	
		String referenceCode = rpsUserCode;	
		
		Transaction transactionInvoice = 
				new Transaction(transactionId, categoryId, invoiceId, amount, paymentDateTime, transactionDateTime,
						previsionDateTime, confirmationDateTime, description, paymentMethodId, accountId,
						referenceCode, EnumFinancialSituation.CONFIRMED.getValue(), userId, cashierId);

		if (rps != null) {
			transactionInvoice.setRpsSeries(rps.getSeries());
			transactionInvoice.setRpsNumber(rps.getNumber());
			transactionInvoice.setRpsGenerate(1);
		}
		
		try {
			mDbHelper.getTransactionDao().create(transactionInvoice);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		Double fee = paymentMethod.getReceivingFee();
		if (fee > 0) {
			Category feeCategory = mFinancialHelper.getFeeCategory();
			description = paymentMethod.getPaymentMethodName();
			linkedTransactionId = transactionId;
			categoryId = feeCategory.getCategoryId();
			transactionId = userId + cashierId.toString() + dateNow + "2";
			// For example, invoiceAmount 80.0 with fee 5 gives a fee row of -4.0.
			Double feeAmount = (invoiceAmount * -1) * (fee/100);
			amount = feeAmount;
			transactionDateTime = now.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
			paymentDateTime = transactionDateTime;
			previsionDateTime = receiving.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
			confirmationDateTime = transactionDateTime;
			
			Transaction transactionFee = 
					new Transaction(transactionId, categoryId, invoiceId, amount, paymentDateTime, transactionDateTime,
							previsionDateTime, confirmationDateTime, description, paymentMethodId, accountId,
							referenceCode, EnumFinancialSituation.CONFIRMED.getValue(), userId, cashierId);
			
			transactionFee.setLinkedTransactionId(linkedTransactionId);
			
			try {
				mDbHelper.getTransactionDao().create(transactionFee);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return transactionInvoice;
	}
	
	/**
	 * Marks the row as not synced before writing it, so every change made through this method is
	 * flagged; returns the DAO's updated-row count.
	 */
	public int update(Transaction transaction) throws Exception {
		transaction.setNotSynced();
		return mDbHelper.getTransactionDao().update(transaction);
	}
	
	/**
	 * Flags the row as not synced the same way before inserting it; returns the DAO's created-row
	 * count.
	 */
	public int create(Transaction transaction) throws Exception {
		transaction.setNotSynced();
		return mDbHelper.getTransactionDao().create(transaction);		
	}
	
	/**
	 * Returns the deleted-row count, or 0 when the DAO throws.
	 */
	public int delete(Transaction transaction) {
		try {
			return mDbHelper.getTransactionDao().delete(transaction);
		} catch (Exception e) {
			return 0;
		} 
	}
	
	/**
	 * Newest first by transactionDateTime; returns null, not an empty list, when the query throws.
	 */
	public List<Transaction> getAllTransactions() {
		try {
			QueryBuilder<Transaction, Integer> queryBuilder = mDbHelper.getTransactionDao().queryBuilder();
			queryBuilder.orderBy("transactionDateTime", false);
			return queryBuilder.query();
		} catch (Exception e) {
			return null;
		} 
	}
	
	/**
	 * The inner joins leave out any transaction whose category or payment method row is missing.
	 * Each result holds only the date-time and amount on a fresh Transaction, plus the two names.
	 * On error the empty list is returned.
	 */
	public List<TransactionCategoryPayment> getAllTransactionsWithCategoryAndPayment() {
		List<TransactionCategoryPayment> transactionCategoryPaymentList = new ArrayList<TransactionCategoryPayment>();
		try {
		    String statement =
		    		" select transactions.transactionDateTime, transactions.amount, categories.categoryName, payment_methods.paymentMethodName from transactions " + 
		    		"join categories on categories.categoryId = transactions.categoryId " + 
		    		"join payment_methods on payment_methods.establishmentPaymentMethodId = transactions.paymentMethodId " + 
		    		"order by transactions.transactionDateTime desc ";

		    GenericRawResults<TransactionCategoryPayment> results = null;	    
		    results = mDbHelper.getTransactionDao().queryRaw(statement, new DatabaseResultsMapper<TransactionCategoryPayment>() {

				@Override
				public TransactionCategoryPayment mapRow(DatabaseResults resultsRaw)
						throws SQLException {
					Transaction transaction = new Transaction();
					String categoryName = resultsRaw.getString(resultsRaw.findColumn("categoryName"));
			    	String paymentMethodName = resultsRaw.getString(resultsRaw.findColumn("paymentMethodName"));
			    	transaction.setTransactionDateTime(resultsRaw.getString(resultsRaw.findColumn("transactionDateTime")));
			    	transaction.setAmount(resultsRaw.getDouble(resultsRaw.findColumn("amount")));
					return new TransactionCategoryPayment(transaction, categoryName, paymentMethodName);
				}
            }); 

            transactionCategoryPaymentList = results.getResults();
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transactionCategoryPaymentList;
	}	

	public TotalTransactionCategoryPayment getTransactionsNoFeeTypeTransaction() {
		// One-element arrays let the anonymous mapper, which can only capture effectively final
		// locals, add to the count and sum while getResults maps each row.
		final int[] count = new int[1];
		final double[] total = new double[1];
		count[0] = 0;
		total[0] = 0;
		
		TotalTransactionCategoryPayment totalTransactionCategoryPayment = 
				new TotalTransactionCategoryPayment();
		
		try {
		    // Rows whose category source is FEE are left out, so fee rows do not count toward the
		    // total: a 200.0 sale with its -5.0 fee gives count 1 and total 200.0.
		    String statement =
		    		" select transactions.transactionDateTime, transactions.amount, categories.categoryName, payment_methods.paymentMethodName from transactions " + 
		    		"join categories on categories.categoryId = transactions.categoryId " + 
		    		"join payment_methods on payment_methods.establishmentPaymentMethodId = transactions.paymentMethodId " + 
		    		"where categories.categorySourceId != " + EnumCategorySource.FEE.getValue() +
		    		" order by transactions.transactionDateTime desc ";

		    List<TransactionCategoryPayment> transactionCategoryPaymentList = null;
		    GenericRawResults<TransactionCategoryPayment> results = null;	    
		    results = mDbHelper.getTransactionDao().queryRaw(statement, new DatabaseResultsMapper<TransactionCategoryPayment>() {

				@Override
				public TransactionCategoryPayment mapRow(DatabaseResults resultsRaw)
						throws SQLException {
					Transaction transaction = new Transaction();
					String categoryName = resultsRaw.getString(resultsRaw.findColumn("categoryName"));
			    	String paymentMethodName = resultsRaw.getString(resultsRaw.findColumn("paymentMethodName"));
			    	Double amount = resultsRaw.getDouble(resultsRaw.findColumn("amount"));
			    	transaction.setTransactionDateTime(resultsRaw.getString(resultsRaw.findColumn("transactionDateTime")));
			    	transaction.setAmount(amount);
			    	count[0]++;
			    	total[0] += amount;
					return new TransactionCategoryPayment(transaction, categoryName, paymentMethodName);
				}
            }); 

            // count and total are read only after getResults, because the mapper runs while the
            // results are being fetched.
            transactionCategoryPaymentList = results.getResults();
            totalTransactionCategoryPayment.setTransactions(transactionCategoryPaymentList);
            totalTransactionCategoryPayment.setCount(count[0]);
            totalTransactionCategoryPayment.setTotal(total[0]);
            
		} catch (Exception e) {
		}
		
		// If the query throws, the object is returned without any of its setters having been
		// called.
		return totalTransactionCategoryPayment;
	}
	
	/**
	 * Returns the first match, or null when there is none or the query throws.
	 */
	public Transaction getById(String transactionId) {
		Transaction transaction = null;
		try {
			transaction = mDbHelper.getTransactionDao().queryBuilder().where().eq("transactionId", transactionId).queryForFirst();
		} catch (Exception e) {			
		} 
		return transaction;		
	}
	
	/**
	 * Finds the fee or credit row whose linkedTransactionId points at the given id; a query error
	 * gives null, the same as no match.
	 */
	public Transaction getByLinkedTransactionId(String transactionId) throws Exception {
		Transaction transaction = null;
		try {
			transaction = mDbHelper.getTransactionDao().queryBuilder().where().eq("linkedTransactionId", transactionId).queryForFirst();
		} catch (Exception e) {			
		} 
		return transaction;		
	}
	
	/**
	 * The raw mapper takes the first column of each row, which is the only one selected; the empty
	 * list is returned on error.
	 */
	public List<String> getAllTransactionsIds() {
		List<String> transactionIdList = new ArrayList<String>();
		try {
		    String statement =
		    		" select transactionId from transactions";

		    GenericRawResults<String> results = null;	    
		    results = mDbHelper.getTransactionDao().queryRaw(statement, new RawRowMapper<String>() {

				@Override
				public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					return resultColumns[0];
				}
            }); 
            transactionIdList = results.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transactionIdList;
	}	
	
	/**
	 * The type, account and description lines are skipped when empty; the other lines always
	 * appear. NFD splits accented letters into a base letter plus a combining mark, and the ASCII
	 * filter then drops the marks, so "Descrição" ends up as "DESCRICAO" after upper-casing. The
	 * blank lines at the end are added after filtering.
	 */
	public String formatTransactionToPrintText(PrintOutTransaction pot) {
    	String text = "";
    	if (!TextUtils.isEmpty(pot.getType())) {
        	text += pot.getType() + "\n";
    	}
		text += pot.getDate() + "\n";
    	if (!TextUtils.isEmpty(pot.getAccount())) {
		    text += pot.getAccount() + "\n";
    	}
		text += pot.getCategory() + "\n";
    	if (!TextUtils.isEmpty(pot.getDescription())) {
    		text += pot.getDescription() + "\n";
    	}		
		text += pot.getPaymentMethod() + "\n";
		text += pot.getValue() + "\n";
		text = Normalizer.normalize(text, Normalizer.Form.NFD);
		text = text.replaceAll("[^\\p{ASCII}]", "");
		text += "\r\n\r\n";		
		return text.toUpperCase();
	}
	
	/**
	 * The account line is added only when name equals the cash-drain description exactly; in every
	 * other case account is never read. An amount of -150.5 prints as "Valor: R$ -150,50" because
	 * the pt-BR locale uses a decimal comma.
	 */
	public PrintOutTransaction formatTransactionToPrint(Transaction transaction, String name, PaymentMethod paymentMethod, Category category, Account account, String dateTime, String description) {
		PrintOutTransaction pot = new PrintOutTransaction();
		pot.setType(name);
		pot.setDate("Data: " + dateTime);
		if (name.equals(EnumCreateTransactionType.CASH_DRAIN.getDescription())) {
			pot.setAccount("Conta: " + account.getAccountName());
		}
		pot.setCategory("Categoria: " + category.getCategoryName());
		pot.setDescription(!TextUtils.isEmpty(description) ? "Descrição: " + description : "");
		pot.setPaymentMethod("Pagamento: " + paymentMethod.getPaymentMethodName());
		pot.setValue("Valor: R$ " + String.format(new Locale("pt", "BR"), "%.2f", transaction.getAmount()));
		return pot;
	}
	
	public FinancialHelper getFinancialHelper() {
		return mFinancialHelper;
	}
	
	/**
	 * Returns null for a missing or inactive configuration or a non-positive amount. Otherwise a
	 * number is allocated unless all three hold: service orders are not enabled, the payment
	 * method is not listed, and rpsConfigurationType is not 1.
	 */
	public Rps generateServiceOrderRpsCode(RpsAutomaticGenerate rpsAutomaticGenerate, PaymentMethod paymentMethod, Double amount, User user, int rpsConfigurationType) {
		if (rpsAutomaticGenerate == null
				|| !rpsAutomaticGenerate.isActivated()
				|| amount <= 0) {
    		return null;
    	}
    	
    	List<Integer> rpsPaymentMethodsList = rpsAutomaticGenerate.getPaymentMethods();
    	if (!rpsAutomaticGenerate.isServiceOrders() && 
    			!rpsPaymentMethodsList.contains(paymentMethod.getEstablishmentPaymentMethodId())
    			&& rpsConfigurationType != 1) {
    		return null;
    	}
    	
		int rpsCount = 0;
		
		String userCode = user.getUserCode();
		int lastRpsNumber = user.getRpsCount();
		// Starts one past the user's stored counter: with a stored count of 41 and numbers 42 and
		// 43 already on transactions in the user's series, the loop stops at 44.
		int gettedRpsNumber = lastRpsNumber + 1;
		// skip numbers already used by a transaction in this series
		while ((fetchTransactionByNumberAndSeries(userCode, gettedRpsNumber)) != null) {
			gettedRpsNumber++;
		}		
		
		rpsCount = gettedRpsNumber;
		
    	if (rpsCount == 0) {
    		return null;
    	}

    	// The counter is saved on the user so the next call starts after this number; a failed
    	// save is only printed, and the Rps is still returned.
    	try {
			user.setRpsCount(rpsCount);
			mDbHelper.getUserDao().update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return new Rps(userCode, rpsCount);
	}
	
	/**
	 * Allocates numbers the same way as generateServiceOrderRpsCode, but only when invoices are
	 * enabled, the payment method is listed, or rpsConfigurationType is 1; otherwise rpsCount
	 * stays 0 and null is returned.
	 */
	public Rps generateInvoiceRpsCode(RpsAutomaticGenerate rpsAutomaticGenerate, PaymentMethod paymentMethod, Double amount, User user, int rpsConfigurationType) {
		if (rpsAutomaticGenerate == null
				|| !rpsAutomaticGenerate.isActivated()
				|| amount <= 0) {
    		return null;
    	}
    	
    	List<Integer> rpsPaymentMethodsList = rpsAutomaticGenerate.getPaymentMethods();
    	
    	int rpsCount = 0;
    	String userCode = "";
    	
    	if (rpsAutomaticGenerate.isInvoices() || 
    			rpsPaymentMethodsList.contains(paymentMethod.getEstablishmentPaymentMethodId())
    			|| rpsConfigurationType == 1) {
    		userCode = user.getUserCode();
			int lastRpsNumber = user.getRpsCount();
			int gettedRpsNumber = lastRpsNumber + 1;
			while ((fetchTransactionByNumberAndSeries(userCode, gettedRpsNumber)) != null) {
				gettedRpsNumber++;
			}	    		
			rpsCount = gettedRpsNumber;
    	}

		if (rpsCount == 0) {
			return null;
		}
		
		try {
			user.setRpsCount(rpsCount);
			mDbHelper.getUserDao().update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return new Rps(userCode, rpsCount);
	}	
	
	/**
	 * Rewrites a stored transaction for a new payment method, keeps its linked fee row in step,
	 * then saves the transaction. The amount argument is used as the fee row's amount exactly as
	 * given, not as a percentage.
	 */
	public int changePaymentType(Transaction transaction, PaymentMethod paymentMethod, double amount) throws Exception {
		
		int moneyId = EnumPaymentType.MONEY.getValue();
		int paidId = EnumFinancialSituation.PAID.getValue();
		int confirmedId = EnumFinancialSituation.CONFIRMED.getValue();
		
		// Money payments settle at once: the row is confirmed, its prevision and confirmation
		// equal its transaction time, and any linked fee row is switched to status 0 rather than
		// deleted.
		if (paymentMethod.getPrimitivePaymentMethodId() == moneyId) {
			transaction.setSituationId(confirmedId);
			transaction.setPrevisionDateTime(transaction.getTransactionDateTime());
			transaction.setConfirmationDateTime(transaction.getTransactionDateTime());
			transaction.setAccountId(paymentMethod.getAccountId());
			
			Transaction taxaTransaction = getByLinkedTransactionId(transaction.getTransactionId());
			if (taxaTransaction != null) {
				taxaTransaction.setStatus(0);
				update(taxaTransaction);
			}
			
		} else {
			// Other methods make the row paid but unconfirmed: prevision is the original
			// transaction time plus the receiving days plus one second, so a row at 10:00:00 with
			// 30 receiving days gets 10:00:01 thirty days later.
			DateTime transactionDateTime = DateTime.parse(transaction.getTransactionDateTime(), DateTimeUtil.getDateTimeFormatter());
			DateTime previsionDateTime = transactionDateTime.plusDays(paymentMethod.getReceivingDays());
			transaction.setSituationId(paidId);
			transaction.setPrevisionDateTime(previsionDateTime.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter()));
			transaction.setConfirmationDateTime("0001-01-01 00:00:00");
			transaction.setAccountId(paymentMethod.getAccountId());
			String paymentMethodName = paymentMethod.getPaymentMethodName();

			if (paymentMethod.getReceivingFee() > 0) {
				// An existing fee row is reactivated with status 1 and moved to the new method,
				// account, prevision and amount, so repeated changes reuse the same row.
				Transaction taxaTransaction = getByLinkedTransactionId(transaction.getTransactionId());
				if (taxaTransaction != null) {
					taxaTransaction.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());
					taxaTransaction.setDescription(paymentMethodName);
					taxaTransaction.setStatus(1);
					taxaTransaction.setPrevisionDateTime(previsionDateTime.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter()));
					taxaTransaction.setConfirmationDateTime("0001-01-01 00:00:00");
					taxaTransaction.setAmount(amount);
					taxaTransaction.setLinkedTransactionId(transaction.getTransactionId());
					taxaTransaction.setAccountId(paymentMethod.getAccountId());
					update(taxaTransaction);
				} else { // no linked fee transaction yet: create one
					// The new fee row's id is built from the original row's user, the current
					// cashier and the original transaction time with suffix "2", the same pattern
					// the creation methods use when the cashier has not changed. It is written
					// through create, so it is flagged as not synced.
					Integer cashierId = mFinancialHelper.getCashierId();
					Category feeCategory = mFinancialHelper.getFeeCategory();
					String dateNow = transactionDateTime.toString(DateTimeUtil.getDateTimeBlankFormatter());
					String description = paymentMethodName;
					Integer categoryId = feeCategory.getCategoryId();
					String serviceOrderId = "";
					String transactionId = transaction.getUserId() + cashierId.toString() + dateNow + "2";
					Double feeAmount = amount;
					String transactionDateTimeString = transactionDateTime.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
					String paymentDateTime = transactionDateTimeString;
					String previsionDateTimeString = previsionDateTime.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
					String confirmationDateTime = "0001-01-01 00:00:00";
					Integer paymentMethodId = paymentMethod.getEstablishmentPaymentMethodId();
					Integer accountId = paymentMethod.getAccountId();	
					String referenceCode = "";
					Transaction transactionFee = 
							new Transaction(transactionId, categoryId, serviceOrderId, feeAmount, paymentDateTime, transactionDateTimeString,
									previsionDateTimeString, confirmationDateTime, description, paymentMethodId, accountId,
									referenceCode, EnumFinancialSituation.PAID.getValue(), transaction.getUserId(), cashierId);
					transactionFee.setLinkedTransactionId(transaction.getTransactionId());
					create(transactionFee);
				}
			} else {
				// A method without a fee switches any existing fee row to status 0.
				Transaction taxaTransaction = getByLinkedTransactionId(transaction.getTransactionId());
				if (taxaTransaction != null) {
					taxaTransaction.setStatus(0);
					update(taxaTransaction);
				}				
			}
		}

		// The transaction itself is saved last, after its fee row, and the updated-row count is
		// returned.
		return update(transaction);
	}

	/**
	 * Moves money out of the cashier account: a negative debit row on the cashier account with the
	 * cash-drain expense category, and a positive credit row on the account named accountName with
	 * the receipt category, linked to the debit by id.
	 */
	public PrintOutTransaction createCashDrain(String type, int userId, String observation, String accountName, Double amount) {
		Transaction transactionDebit = new Transaction();
		Transaction transactionCredit;

		Integer cashierId = mFinancialHelper.getCashierId();
    	DateTime now = DateTimeUtil.getCurrentDateTime();
    	String dateNow = now.toString(DateTimeUtil.getDateTimeBlankFormatter());
    			
		String dateTime = now.toString(DateTimeUtil.getDateTimeFormatter());
		String debitTransactionId = userId + cashierId.toString() + dateNow + "1";
		String creditTransactionId = userId + cashierId.toString() + dateNow + "2";
		String credidDateTime = now.plusSeconds(1).toString(DateTimeUtil.getDateTimeFormatter());
		PaymentMethod paymentMethod = mFinancialHelper.getMoneyPaymentMethod();
		Category drainCategory = mFinancialHelper.getExpenseCashDrainCategory();
		Category receiptCategory = mFinancialHelper.getReceiptCashDrainCategory();
		Account cashier = mFinancialHelper.getCashierAccount();
		Account originAccount = mFinancialHelper.getAccountByName(accountName); 
		// An amount of 100.0 gives a debit of -100.0 and a credit of 100.0.
		Double debitAmount = amount * -1;
		
		transactionDebit.setTransactionId(debitTransactionId);
		transactionDebit.setDescription("De conta caixa para conta " + accountName + ". " + observation);
		transactionDebit.setAmount(debitAmount);
		transactionDebit.setTransactionDateTime(dateTime);
		transactionDebit.setPaymentDateTime(dateTime);	
		transactionDebit.setConfirmationDateTime(dateTime);
		transactionDebit.setPrevisionDateTime(dateTime);
		transactionDebit.setStatus(1);
		transactionDebit.setCategoryId(drainCategory.getCategoryId());
		transactionDebit.setAccountId(cashier.getAccountId());
		transactionDebit.setPaymentMethodId(paymentMethod.getEstablishmentPaymentMethodId());
		transactionDebit.setSituationId(EnumFinancialSituation.CONFIRMED.getValue());
		transactionDebit.setUserId(userId);
		transactionDebit.setCashierId(cashierId);
		
		try {
			// The credit starts as a clone of the debit, so it keeps the description, confirmation
			// and prevision times, payment method, situation and user, and overrides only what
			// differs: its time is one second later and its cashier id is 0.
			transactionCredit = (Transaction) transactionDebit.clone();
			transactionCredit.setTransactionDateTime(credidDateTime);
			transactionCredit.setPaymentDateTime(credidDateTime);
			transactionCredit.setTransactionId(creditTransactionId);
			transactionCredit.setAmount(amount);
			transactionCredit.setStatus(1);
			transactionCredit.setAccountId(originAccount.getAccountId());
			transactionCredit.setLinkedTransactionId(debitTransactionId);
			transactionCredit.setCategoryId(receiptCategory.getCategoryId());
			transactionCredit.setCashierId(0);
			transactionCredit.setLinkedTransactionId(debitTransactionId);
		} catch (CloneNotSupportedException e) {
			return null;
		}
		boolean result = false;
		try {
			// The && short-circuits, so the credit row is written only after the debit row reports
			// a positive count. Only when both succeed is the debit side formatted for printing
			// with the Brazil-formatted time; any other outcome returns null.
			result = (create(transactionDebit) > 0 && create(transactionCredit) > 0); 
			if (result) {
				return formatTransactionToPrint(transactionDebit, type, paymentMethod, 
						drainCategory, cashier, DateTimeUtil.toBrazilDateTime(dateTime), observation);		
			}
		} catch (Exception e) {}
		return null;
	}
	
    /**
     * Looks up a transaction that holds this RPS number in this series. null means the number is
     * free; a query error also gives null.
     */
    private Transaction fetchTransactionByNumberAndSeries(String series, int number) {
		Transaction transaction = null;
		try {
            QueryBuilder<Transaction, Integer> transactionQb = mDbHelper.getTransactionDao().queryBuilder();
			transaction = transactionQb.where().eq("rpsNumber", number).and().eq("rpsSeries", series).queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transaction;
    }

	
}
