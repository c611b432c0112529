/*
 * Builds a PDF document (a service-start sheet or a payment receipt) from a client plus either a
 * service order or an invoice, then shares the file. setupPdf picks the file name and layout, and
 * one of the private createPdfModel overloads fills a PdfModel on top of setupCommonPdfInfo. The
 * private generatePdf wraps the model in a MyAbstractViewRenderer for the PdfDocument builder,
 * whose completion callback hands the written file to sendBudget. The public createPdfModel and
 * generatePdf let callers build a model or renderer themselves and reuse the same render-and-share
 * path. The only shared state is the Context, used for strings, the save directory, package
 * lookups and starting activities.
 */
package br.com.selrino.gestor.budget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Invoice;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.Vehicle;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.MyAbstractViewRenderer;
import br.com.selrino.gestor.utils.Validation;

import com.hendrix.pdfmyxml.PdfDocument;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateAndSharePdf {

    /**
     * Source of resource strings, the external files directory, the PackageManager and
     * startActivity for every method below.
     */
    private Context mContext;

    public CreateAndSharePdf(Context context) {
        mContext = context;
    }

    /**
     * Entry point for the service-order and invoice documents; if both serviceOrder and invoice
     * are null no model is built and nothing is rendered or shared. The rpsNumber is only appended
     * to the file name, while the PDF content takes its RPS data from transaction.
     */
    public void setupPdf(Client client, ServiceOrder serviceOrder, Invoice invoice,
                         Transaction transaction, String paymentType, String rpsNumber,
                         CurrentUserSharedPreferences currentUserSharedPreferences,
                         EstablishmentSetting establishmentSetting) {
        String pdfName = null;
        int layoutRef = 0;
        String phone = "";
        PdfModel pdfModel = null;

        // A service order takes precedence, so when both a service order and an invoice are passed
        // the invoice is ignored.
        if (serviceOrder != null) {
            if (serviceOrder.isOut()) {
                // Orders that are out get the payment receipt name and the others the
                // service-start name; both use the same budget layout, while invoices use the
                // receipt layout.
                pdfName = "recibo_pagamento_" + rpsNumber;
            } else {
                pdfName = "inicio_servico_" + rpsNumber;
            }
            layoutRef = R.layout.content_budget;
            pdfModel = createPdfModel(client, serviceOrder, transaction, paymentType,
                    currentUserSharedPreferences, establishmentSetting);
        } else if (invoice != null) {
            pdfName = "recibo_pagamento_" + rpsNumber;
            layoutRef = R.layout.content_invoice_receipt;
            pdfModel = createPdfModel(client, invoice, transaction, paymentType,
                    currentUserSharedPreferences, establishmentSetting);
        }

        if (pdfModel != null) {
            // The first stored phone is passed raw (unmasked and unformatted) to sendBudget, which
            // validates it and prefixes the country code; client must be non-null here even though
            // setupCommonPdfInfo tolerates a null client.
            if (client.getPhonesList() != null && client.getPhonesList().size() > 0) {
                phone = client.getPhonesList().get(0);
            }

            generatePdf(pdfModel, pdfName, layoutRef, phone);
        }
    }

    /**
     * Builds a model for a caller-chosen title from a vehicle and a service list instead of a
     * service order. Unlike setupCommonPdfInfo it needs a non-null client with a non-null phone
     * list, and it formats the first phone without checking Validation.isPhone.
     */
    public PdfModel createPdfModel(Client client, Vehicle vehicle, List<Service> services,
                                   String paymentType, String title,
                                   CurrentUserSharedPreferences currentUserSharedPreferences,
                                   EstablishmentSetting establishmentSetting) {
        String model = "";
        String color = "";

        PdfModel pdf = new PdfModel();
        Establishment establishment = currentUserSharedPreferences.getCurrentEstablishment();

        pdf.setBase64String(establishmentSetting.getPathLogo());
        pdf.setTitle(title);
        pdf.setEstablishmentName(establishment.getEstablishmentName());
        pdf.setEstablishmentEmail(establishment.getEmail());
        pdf.setEstablishmentDocument(establishment.getDocumentId());
        pdf.setEstablishmentStreet(establishment.getStreet());
        pdf.setEstablishmentNumber(establishment.getNumber());
        pdf.setEstablishmentDistrict(establishment.getDistrict());
        pdf.setEstablishmentCity(establishment.getCity());
        pdf.setEstablishmentState(establishment.getState());
        pdf.setName(client.getName());

        if (!TextUtils.isEmpty(establishment.getPhone())) {
            pdf.setEstablishmentPhone(setupPhone(Mask.unmask(establishment.getPhone())));
        } else {
            pdf.setEstablishmentPhone("");
        }

        if (!client.getPhonesList().isEmpty()) {
            pdf.setPhone(setupPhone(Mask.unmask(client.getPhonesList().get(0))));
        }
        pdf.setEmail(client.getEmail());
        pdf.setDocument(client.getDocumentId());
        pdf.setDocumentType(client.getDocumentIdType().toString());
        pdf.setStreet(client.getStreet());
        pdf.setStreetNumber(client.getStreetNumber());
        pdf.setDistrict(client.getDistrict());
        pdf.setCity(client.getCity());
        pdf.setState(client.getState());
        pdf.setPostalCode(client.getPostalCode());
        // Model and color fall back to empty strings when blank, but the plate is trimmed
        // unconditionally, so the vehicle must carry a non-null plate.
        if (!TextUtils.isEmpty(vehicle.getModel())) {
            model = vehicle.getModel().trim();
        }
        if (!TextUtils.isEmpty(vehicle.getColor())) {
            color = vehicle.getColor().trim();
        }
        pdf.setPlate(vehicle.getPlate().trim());
        pdf.setBrand(model);
        pdf.setColor(color);

        // An empty service list leaves the model's services unset rather than setting an empty
        // list.
        if (services.size() > 0) {
            pdf.setServices(services);
        }

        // The payment type is printed only when the advance-payment preference is on.
        if (currentUserSharedPreferences.isAdvancePayment()) {
            pdf.setPaymentType(paymentType);
        }

        return pdf;
    }

    /**
     * Renders a caller-supplied renderer with the same page settings as the private overload. The
     * 2115 by 3000 render size gives a 1.418 height-to-width ratio, close to A4 portrait's 297/210
     * = 1.414. The file goes to the app-specific external files directory, and sharing starts only
     * from onComplete.
     */
    public void generatePdf(String fileName, MyAbstractViewRenderer myAbstractViewRenderer, String phoneToWhatsApp) {
        new PdfDocument.Builder(mContext).inflateOnMainThread(false).
                orientation(PdfDocument.A4_MODE.PORTRAIT).progressTitle(R.string.title_generate_pdf).
                progressMessage(R.string.message_generate_pdf).renderWidth(2115).
                renderHeight(3000).saveDirectory(mContext.getExternalFilesDir(null)).
                filename(fileName).addPage(myAbstractViewRenderer).listener(new PdfDocument.Callback() {
            @Override
            public void onComplete(File file) {
                Log.d("PDF_MY_XML", "PDF Created in: " + file.getPath());
                sendBudget(file, phoneToWhatsApp);
            }

            // A failed render is only logged, so the user gets no share sheet and no message.
            @Override
            public void onError(Exception e) {
                Log.d("PDF_MY_XML", "Error to create PDF file!");
            }
        }).create().
                createPdf(mContext);
    }

    /**
     * Same builder chain as the public overload, so page size, orientation or directory changes
     * must be made in both; the layout reference chosen in setupPdf decides which XML the renderer
     * inflates with the model.
     */
    private void generatePdf(PdfModel pdfModel, String fileName, int layoutRef, String phoneToWhatsApp) {
        MyAbstractViewRenderer myAbstractViewRenderer = new MyAbstractViewRenderer(mContext, pdfModel, layoutRef);

        new PdfDocument.Builder(mContext).inflateOnMainThread(false).
                orientation(PdfDocument.A4_MODE.PORTRAIT).progressTitle(R.string.title_generate_pdf).
                progressMessage(R.string.message_generate_pdf).renderWidth(2115).
                renderHeight(3000).saveDirectory(mContext.getExternalFilesDir(null)).
                filename(fileName).addPage(myAbstractViewRenderer).listener(new PdfDocument.Callback() {
            @Override
            public void onComplete(File file) {
                Log.d("PDF_MY_XML", "PDF Created in: " + file.getPath());
                sendBudget(file, phoneToWhatsApp);
            }

            @Override
            public void onError(Exception e) {
                Log.d("PDF_MY_XML", "Error to create PDF file!");
            }
        }).create().
                createPdf(mContext);
    }

    /**
     * Fills the service-order part of the model. Orders not yet out get the start-service title;
     * orders that are out get the payment title plus amounts. The entry date must be in the
     * pattern formatDate parses.
     */
    private PdfModel createPdfModel(Client client, ServiceOrder serviceOrder, Transaction transaction,
                                    String paymentType, CurrentUserSharedPreferences currentUserSharedPreferences,
                                    EstablishmentSetting establishmentSetting) {
        String model = "";
        String color = "";
        String title = "";

        PdfModel pdf = setupCommonPdfInfo(client, currentUserSharedPreferences, establishmentSetting);
        if (pdf != null) {
            if (!serviceOrder.isOut()) {
                title = mContext.getString(R.string.title_start_service, serviceOrder.getServiceOrderCode());
            } else {
                // The total is the stay amount plus the services amount, e.g. 15.0 + 30.0 gives
                // "R$ 45.00"; the stay line is shown only when its amount is non-zero.
                pdf.setAmount(getDoubleValueFormatted(serviceOrder.getAmount() + serviceOrder.getAmountServices()));
                if (serviceOrder.getAmount() != 0.0) {
                    pdf.setValueOfStay(getDoubleValueFormatted(serviceOrder.getAmount()));
                }
                title = mContext.getString(R.string.title_payment_receipt, serviceOrder.getServiceOrderCode());
            }

            if (transaction != null) {
                pdf.setRpsNumber(String.valueOf(transaction.getRpsNumber()));
                pdf.setRpsSeries(transaction.getRpsSeries());
            }

            // Blank vehicle model or color stay as empty strings so the layout never receives null
            // for them.
            if (!TextUtils.isEmpty(serviceOrder.getVehicleModel())) {
                model = serviceOrder.getVehicleModel();
            }
            if (!TextUtils.isEmpty(serviceOrder.getVehicleColor())) {
                color = serviceOrder.getVehicleColor();
            }

            pdf.setTitle(title);
            pdf.setPlate(serviceOrder.getPlate());
            pdf.setBrand(model);
            pdf.setColor(color);
            pdf.setEntryDateTime(formatDate(serviceOrder.getEntryDateTime()));
            // Orders marked as only service never print a price type, even when one is stored.
            if (!serviceOrder.isOnlyService() && !TextUtils.isEmpty(serviceOrder.getTypePrice())) {
                pdf.setPriceType(serviceOrder.getTypePrice());
            }

            // Exit date and permanence appear only once an exit time exists; permanence is
            // computed by DateTimeUtil from the raw, unformatted strings.
            if (!TextUtils.isEmpty(serviceOrder.getExitDateTime())) {
                pdf.setExitDateTime(formatDate(serviceOrder.getExitDateTime()));
                pdf.setPermanence(DateTimeUtil.getTimePeriod(serviceOrder.getEntryDateTime(), serviceOrder.getExitDateTime()));
            }

            if (!serviceOrder.getServicesList().isEmpty()) {
                pdf.setServices(serviceOrder.getServicesList());
            }
            if (!TextUtils.isEmpty(paymentType)) {
                pdf.setPaymentType(paymentType);
            }
        }
        return pdf;
    }

    /**
     * Fills the invoice receipt. Without a transaction the RPS number falls back to "0" with an
     * empty series, and both due and payment dates must be in the formatDate input pattern.
     */
    private PdfModel createPdfModel(Client client, Invoice invoice, Transaction transaction, String paymentType,
                                    CurrentUserSharedPreferences currentUserSharedPreferences,
                                    EstablishmentSetting establishmentSetting) {
        PdfModel pdf = setupCommonPdfInfo(client, currentUserSharedPreferences, establishmentSetting);
        if (pdf != null) {
            if (transaction != null) {
                pdf.setRpsNumber(String.valueOf(transaction.getRpsNumber()));
                pdf.setRpsSeries(transaction.getRpsSeries());
            } else {
                pdf.setRpsNumber("0");
                pdf.setRpsSeries("");
            }
            pdf.setDueDateTime(formatDate(invoice.getDueDateTime()));
            pdf.setPaymentDateTime(formatDate(invoice.getPaymentDateTime()));

            // Spaces are stripped and each abbreviation expanded with a leading space, e.g. "Seg,
            // Ter" becomes "Seg,Ter" and then " Segunda, Terça".
            pdf.setWeekDays(client.getWeekDaysPermissionString().replaceAll(" ", "").replace("Seg", " Segunda")
                    .replace("Ter", " Terça").replace("Qua", " Quarta").replace("Qui", " Quinta")
                    .replace("Sex", " Sexta").replace("Sab", " Sábado").replace("Dom", " Domingo"));
            // A start time of midnight counts as no restriction; otherwise the first five
            // characters of start and end are used, e.g. "08:00:00" and "18:00:00" become "08:00"
            // and "18:00", so the end time needs at least five characters.
            if (!TextUtils.isEmpty(client.getStartTime()) && !client.getStartTime().equals("00:00:00")) {
                pdf.setTimeRestriction(mContext.getString(R.string.tolerance, client.getStartTime().substring(0, 5),
                        client.getEndTime().substring(0, 5)));
            } else {
                pdf.setTimeRestriction("Nenhuma");
            }
            // A count of 2 gives "2 Vaga(s)"; zero or negative gives an empty string.
            pdf.setVacancies(client.getVacanciesCount() > 0 ? client.getVacanciesCount() + " Vaga(s)" : "");

            pdf.setPaymentType(paymentType);
            // With no transaction the invoice amount is shown with the paid-on-site suffix,
            // marking receipts that had no local transaction.
            if (transaction != null) {
                pdf.setAmount(getDoubleValueFormatted(transaction.getAmount()));
            } else {
                pdf.setAmount(getDoubleValueFormatted(invoice.getAmount()) + " (PAGO NO SITE)");
            }
        }
        return pdf;
    }

    /**
     * Shares the PDF through a FileProvider content URI; the authority string has to match the
     * provider declared by the app or getUriForFile throws. A valid phone with either WhatsApp app
     * installed sends straight to that contact, and everything else goes through a system chooser.
     */
    private void sendBudget(File file, String phoneToWhatsApp) {
        Uri path = FileProvider.getUriForFile(mContext, "br.com.selrino.gestor.bitech.provider", file);

        android.content.Intent shareIntent = new android.content.Intent();

        if (Validation.isPhone(phoneToWhatsApp) && (isWhatsAppBusinessInstalled() || isWhatsAppInstalled())) {
            // The phone is expected without a country code, e.g. "11987654321" becomes
            // "5511987654321", and the jid extra uses it without a plus sign.
            String phoneNumberWithCountryCode = "55" + phoneToWhatsApp; // IDD

            shareIntent.setAction(android.content.Intent.ACTION_MAIN);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
            shareIntent.putExtra("jid", phoneNumberWithCountryCode + "@s.whatsapp.net"); //phone number without "+" prefix

            // This replaces the ACTION_MAIN set above, so the intent is delivered as ACTION_SEND.
            shareIntent.setAction(android.content.Intent.ACTION_SEND);

            // When both apps are installed the Business app is preferred.
            if (isWhatsAppBusinessInstalled()) {
                shareIntent.setPackage("com.whatsapp.w4b");
            } else if (isWhatsAppInstalled()) {
                shareIntent.setPackage("com.whatsapp");
            }

            shareIntent.setType("application/pdf");
            // The read grant lets the receiving app open the content URI of a file in this app's
            // storage.
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(shareIntent);

        } else {
            shareIntent.setAction(android.content.Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(android.content.Intent.createChooser(shareIntent, mContext.getString(R.string.send_budget)));
        }
    }

    /**
     * Sets establishment data and logo on a new model, then client data only when a client is
     * given; it never returns null. The client phone is formatted only when Validation.isPhone
     * accepts it, and the client phone list must be non-null.
     */
    private PdfModel setupCommonPdfInfo(Client client,
                                        CurrentUserSharedPreferences currentUserSharedPreferences,
                                        EstablishmentSetting establishmentSetting) {
        PdfModel pdfModel = new PdfModel();
        Establishment establishment = currentUserSharedPreferences.getCurrentEstablishment();

        pdfModel.setBase64String(establishmentSetting.getPathLogo());
        pdfModel.setEstablishmentName(establishment.getEstablishmentName());
        pdfModel.setEstablishmentEmail(establishment.getEmail());
        pdfModel.setEstablishmentDocument(establishment.getDocumentId());
        pdfModel.setEstablishmentStreet(establishment.getStreet());
        pdfModel.setEstablishmentNumber(establishment.getNumber());
        pdfModel.setEstablishmentDistrict(establishment.getDistrict());
        pdfModel.setEstablishmentCity(establishment.getCity());
        pdfModel.setEstablishmentState(establishment.getState());

        if (!TextUtils.isEmpty(establishment.getPhone())) {
            pdfModel.setEstablishmentPhone(setupPhone(Mask.unmask(establishment.getPhone())));
        } else {
            pdfModel.setEstablishmentPhone("");
        }

        if (client != null) {
            pdfModel.setName(client.getName());
            if (!client.getPhonesList().isEmpty()) {
                String phoneNumber = client.getPhonesList().get(0);
                if (Validation.isPhone(phoneNumber)) {
                    pdfModel.setPhone(setupPhone(Mask.unmask(phoneNumber)));
                }
            }
            pdfModel.setEmail(client.getEmail());
            pdfModel.setDocument(client.getDocumentId());
            pdfModel.setDocumentType(client.getDocumentIdType().toString());
            pdfModel.setStreet(client.getStreet());
            pdfModel.setStreetNumber(client.getStreetNumber());
            pdfModel.setDistrict(client.getDistrict());
            pdfModel.setCity(client.getCity());
            pdfModel.setState(client.getState());
            pdfModel.setPostalCode(client.getPostalCode());
        }
        return pdfModel;
    }

    /**
     * Expects digits starting with a two-digit area code. A 9 right after the area code selects a
     * five-digit prefix, e.g. "11987654321" becomes "(11) 98765-4321", while "1133334444" becomes
     * "(11) 3333-4444". Any exception is swallowed and returns what was built so far, e.g. "" for
     * fewer than two digits or "(12) " for "12345".
     */
    private String setupPhone(String phone) {
        String formattedPhone = "";
        try {
            boolean fiveDigits = false;
            if (phone.substring(2).startsWith("9") && phone.length() > 6) {
                fiveDigits = true;
            }
            formattedPhone = "(" + phone.substring(0, 2) + ") ";
            formattedPhone = fiveDigits ? formattedPhone + phone.substring(2, 7) + "-" + phone.substring(7) :
                    formattedPhone + phone.substring(2, 6) + "-" + phone.substring(6);
        } catch (Exception e) {
        }

        return formattedPhone;
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm:ss" in Brazilian Portuguese. A string
     * that does not parse only prints a stack trace and leaves dateObject null, which format then
     * rejects with an exception, so callers must pass strings in the input pattern.
     */
    private String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date dateObject = null;
        try {
            dateObject = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "br"));

        return outputFormat.format(dateObject);
    }

    /**
     * Always two decimals with the default locale's separator, e.g. 45.5 gives "R$ 45.50" under an
     * English locale and "R$ 45,50" under Brazilian Portuguese.
     */
    private String getDoubleValueFormatted(double value) {
        return "R$ " + String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
     * return means it is installed.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same lookup as isWhatsAppInstalled but for the Business package, which sendBudget checks
     * first.
     */
    private boolean isWhatsAppBusinessInstalled() {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
