/*
 * Fills an inflated PDF layout with data from a PdfModel so that the pdfmyxml AbstractViewRenderer
 * can draw it. The library calls initView with the view built from the layout id given to the
 * constructor. bindView then removes the footer margin and sets the side padding, and chooses the
 * service-order binding for content_budget or the invoice binding for content_invoice_receipt by
 * comparing the stored id. Both bindings build multi-line strings with the setup helpers, show
 * optional rows only for non-empty model values, and share the logo, local-and-date and footer
 * steps. Any other layout id gets only the margin and padding changes.
 */
package br.com.selrino.gestor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.model.PdfModel;
import br.com.selrino.gestor.model.Service;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.util.Locale;

public class MyAbstractViewRenderer extends AbstractViewRenderer {

    /**
     * Source of every text shown. It is read by all bind and setup methods and is never replaced
     * after construction.
     */
    private PdfModel mPdfModel;
    /**
     * Kept here as well as passed to the base class, because bindView picks its branch by
     * comparing it with R.layout ids.
     */
    private int mLayoutResId;
    /**
     * Supplies the screen density for the padding calculation and resolves the local_and_date
     * string resource.
     */
    private Context mContext;

    public MyAbstractViewRenderer(Context context, PdfModel pdfModel, int layoutResId) {
        super(context, layoutResId);
        mContext = context;
        mPdfModel = pdfModel;
        mLayoutResId = layoutResId;
    }

    @Override
    protected void initView(View view) {
        // The base renderer hands over the inflated layout here, so all binding happens inside
        // this callback.
        bindView(view);
    }

    @Override
    public void setReuseBitmap(boolean reuseBitmap) {
        // Only forwards to the base class and adds no behaviour.
        super.setReuseBitmap(reuseBitmap);
    }

    /**
     * footer, mainContent and imgLogo are looked up before the branch, so any layout passed to the
     * constructor must contain these three ids.
     */
    public void bindView(View view) {
        ConstraintLayout footer = view.findViewById(R.id.footer);
        ConstraintLayout mainContent = view.findViewById(R.id.mainContent);
        ImageView logo = view.findViewById(R.id.imgLogo);

        //Removes footer's bottomMargin
        ConstraintLayout.LayoutParams paramsFooter = (ConstraintLayout.LayoutParams) footer.getLayoutParams();
        // The cast on the line above requires the footer's parent to be a ConstraintLayout; any
        // other parent type throws ClassCastException.
        paramsFooter.bottomMargin = 0;

        //Changes content padding to 24dp on left and right
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts 24 dp to pixels, rounded to nearest. A density of 2.0 gives 24 * 2.0 + 0.5 =
        // 48.5, cast to 48 px; a density of 1.5 gives 36.5, cast to 36 px.
        int dpAsPixels = (int) (24 * scale + 0.5f);
        mainContent.setPadding(dpAsPixels, mainContent.getPaddingTop(), dpAsPixels, mainContent.getPaddingBottom());

        // Layout ids other than these two fall through with no data bound.
        if (mLayoutResId == R.layout.content_budget) {

            TextView establishmentName, title, rps, clientContent, vehicleContent, titleServices, services,
                    totalServices, paymentType, titlePaymentType, titleAmount, amount, localAndDate,
                    establishmentContact, establishmentAddress;
            TextView titlePriceType, priceType, titleValueOfStay, valueOfStay;
            establishmentName = view.findViewById(R.id.establishmentName);
            rps = view.findViewById(R.id.rps);
            title = view.findViewById(R.id.titleBudget);
            clientContent = view.findViewById(R.id.clientContent);
            vehicleContent = view.findViewById(R.id.vehicleContent);
            titleServices = view.findViewById(R.id.titleServices);
            services = view.findViewById(R.id.services);
            totalServices = view.findViewById(R.id.totalServices);
            paymentType = view.findViewById(R.id.paymentType);
            titlePaymentType = view.findViewById(R.id.titlePaymentType);
            titleAmount = view.findViewById(R.id.titleAmount);
            amount = view.findViewById(R.id.amount);
            localAndDate = view.findViewById(R.id.localAndDate);
            establishmentContact = view.findViewById(R.id.establishmentContact);
            establishmentAddress = view.findViewById(R.id.establishmentAddress);
            titlePriceType = view.findViewById(R.id.titlePriceType);
            priceType = view.findViewById(R.id.priceType);
            titleValueOfStay = view.findViewById(R.id.titleValueOfStay);
            valueOfStay = view.findViewById(R.id.valueOfStay);
            // Only the budget layout binds a title; it comes straight from the model.
            title.setText(mPdfModel.getTitle());

            // The arguments must stay in this order, because the method binds each view by
            // position.
            bindServiceOrderData(logo, establishmentName, rps, clientContent, vehicleContent,
                    titleServices, services, totalServices, titlePaymentType, paymentType, titleAmount, amount,
                    localAndDate, establishmentContact, establishmentAddress,
                    titlePriceType, priceType, titleValueOfStay, valueOfStay);
        } else if (mLayoutResId == R.layout.content_invoice_receipt) {

            TextView clientDetails, establishmentName, invoiceDetails, restrictions, paymentType, amount,
                    localAndDate, establishmentContact, establishmentAddress, rps;
            rps = view.findViewById(R.id.rps);
            clientDetails = view.findViewById(R.id.clientDetails);
            invoiceDetails = view.findViewById(R.id.invoiceDetails);
            amount = view.findViewById(R.id.amount);
            paymentType = view.findViewById(R.id.paymentType);
            establishmentName = view.findViewById(R.id.establishmentName);
            restrictions = view.findViewById(R.id.restrictions);
            localAndDate = view.findViewById(R.id.localAndDate);
            establishmentContact = view.findViewById(R.id.establishmentContact);
            establishmentAddress = view.findViewById(R.id.establishmentAddress);

            bindInvoiceData(logo, establishmentName, rps, clientDetails, invoiceDetails, restrictions,
                    paymentType, amount, localAndDate, establishmentContact, establishmentAddress);
        }
    }

    public void bindServiceOrderData(ImageView logo, TextView establishmentName, TextView rps, TextView clientContent,
                                     TextView vehicleContent, TextView titleServices, TextView services, TextView totalServices,
                                     TextView titlePaymentType, TextView paymentType, TextView titleAmount, TextView amount,
                                     TextView localAndDate, TextView establishmentContact, TextView establishmentAddress,
                                     TextView titlePriceType, TextView priceType, TextView titleValueOfStay, TextView valueOfStay) {
        // The RPS block needs a non-empty number other than "0" and a non-empty series. For
        // example, number "0" with series "A" gives false, and the rps view keeps whatever
        // visibility the layout gives it.
        boolean isRps = (!TextUtils.isEmpty(mPdfModel.getRpsNumber())
                && !mPdfModel.getRpsNumber().equals("0") && !TextUtils.isEmpty(mPdfModel.getRpsSeries()));
        if (isRps) {
            rps.setText(new StringBuilder()
                    .append("RPS: ")
                    .append(mPdfModel.getRpsNumber())
                    .append("\n")
                    .append("Série: ")
                    .append(mPdfModel.getRpsSeries()));
            rps.setVisibility(View.VISIBLE);
        }

        try {
            // Bolds from the name's first character to the first line break, which is the name
            // line. An empty name makes substring throw StringIndexOutOfBoundsException, a
            // subclass of IndexOutOfBoundsException, so the catch writes the same text without
            // bold.
            String toBold = mPdfModel.getName().substring(0, 1);
            String newClientContent = setupClientContent(mPdfModel);
            setupBoldSpan(clientContent, newClientContent, toBold);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            String newClientContent = setupClientContent(mPdfModel);
            clientContent.setText(newClientContent);
        }

        try {
            String newVehicleContent = setupVehicleContent(mPdfModel);
            // "V" is found at index 0 in "Veículo: ", so the bold covers the plate line.
            // setupVehicleContent always puts a line break after that line, which gives the span
            // an end.
            setupBoldSpan(vehicleContent, newVehicleContent, "V");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            String newVehicleContent = setupVehicleContent(mPdfModel);
            vehicleContent.setText(newVehicleContent);
        }

        if (mPdfModel.getServices() != null && !mPdfModel.getServices().isEmpty()) {
            titleServices.setVisibility(View.VISIBLE);
            services.setVisibility(View.VISIBLE);
            totalServices.setVisibility(View.VISIBLE);

            // By position, services receives the descriptions, totalServices the per-service
            // amount column, and amount the total.
            setupServices(mPdfModel, services, totalServices, amount);
        } else {
            // With no services, the amount row shows the model amount, or is hidden together with
            // its title when that amount is empty.
            if (!TextUtils.isEmpty(mPdfModel.getAmount())) {
                amount.setText(mPdfModel.getAmount());
            } else {
                titleAmount.setVisibility(View.GONE);
                amount.setVisibility(View.GONE);
            }
        }

        // Value of stay, payment type and price type rows are only switched on here; when their
        // value is empty they keep the layout's visibility.
        if (!TextUtils.isEmpty(mPdfModel.getValueOfStay())) {
            titleValueOfStay.setVisibility(View.VISIBLE);
            valueOfStay.setVisibility(View.VISIBLE);
            valueOfStay.setText(mPdfModel.getValueOfStay());
        }

        if (!TextUtils.isEmpty(mPdfModel.getPaymentType())) {
            titlePaymentType.setVisibility(View.VISIBLE);
            paymentType.setVisibility(View.VISIBLE);
            paymentType.setText(mPdfModel.getPaymentType());
        }

        if (!TextUtils.isEmpty(mPdfModel.getPriceType())) {
            titlePriceType.setVisibility(View.VISIBLE);
            priceType.setVisibility(View.VISIBLE);
            priceType.setText(mPdfModel.getPriceType());
        }

        // This code turns on either the decoded logo or the establishment name text for the
        // header, depending on whether a Base64 logo is present.
        if (!TextUtils.isEmpty(mPdfModel.getBase64String())) {
            logo.setVisibility(View.VISIBLE);
            setupLogo(logo, mPdfModel.getBase64String());
        } else {
            establishmentName.setText(mPdfModel.getEstablishmentName());
            establishmentName.setVisibility(View.VISIBLE);
        }
        setupLocalAndDate(localAndDate);
        setupFooter(mPdfModel, establishmentContact, establishmentAddress);
    }

    public void bindInvoiceData(ImageView logo, TextView establishmentName, TextView rps, TextView clientDetails,
                                TextView invoiceDetails, TextView restrictions, TextView paymentType, TextView amount,
                                TextView localAndDate, TextView establishmentContact, TextView establishmentAddress) {

        // A single builder is reused for the RPS, due/payment and restrictions texts, and it is
        // emptied between uses.
        StringBuilder invoiceDetailsValue = new StringBuilder();

        // Unlike the service-order check, this one does not test for an empty number; only "0" or
        // an empty series suppresses the RPS block.
        if (!mPdfModel.getRpsNumber().equals("0") && !TextUtils.isEmpty(mPdfModel.getRpsSeries())) {
            invoiceDetailsValue
                    .append("RPS: ")
                    .append(mPdfModel.getRpsNumber())
                    .append("\n")
                    .append("Série: ")
                    .append(mPdfModel.getRpsSeries());
            rps.setText(invoiceDetailsValue);
            rps.setVisibility(View.VISIBLE);
            // Emptied so that the due/payment text starts from a blank builder.
            invoiceDetailsValue.delete(0, invoiceDetailsValue.toString().length());
        }

        // There is no catch here, so this path requires a non-empty name; an empty one makes
        // substring throw out of bindInvoiceData.
        String toBold = mPdfModel.getName().substring(0, 1);
        String newClientContent = setupClientContent(mPdfModel);
        setupBoldSpan(clientDetails, newClientContent, toBold);

        invoiceDetailsValue
                .append("Vencimento: ")
                .append(mPdfModel.getDueDateTime())
                .append("\n")
                .append("Pagamento: ")
                .append(mPdfModel.getPaymentDateTime());
        invoiceDetails.setText(invoiceDetailsValue);
        // Emptied again before the restrictions text is built.
        invoiceDetailsValue.delete(0, invoiceDetailsValue.toString().length());

        invoiceDetailsValue
                .append("Dias que podem ser usados: ")
                .append(mPdfModel.getWeekDays())
                .append("\n\n")
                .append("Restrição de horário: ")
                .append(mPdfModel.getTimeRestriction())
                .append("\n\n")
                .append(mPdfModel.getVacancies());
        restrictions.setText(invoiceDetailsValue);

        // Payment type and amount are set unconditionally here, while the budget binding hides
        // these rows when they are empty.
        paymentType.setText(mPdfModel.getPaymentType());
        amount.setText(mPdfModel.getAmount());

        if (!TextUtils.isEmpty(mPdfModel.getBase64String())) {
            logo.setVisibility(View.VISIBLE);
            setupLogo(logo, mPdfModel.getBase64String());
        } else {
            establishmentName.setText(mPdfModel.getEstablishmentName());
            establishmentName.setVisibility(View.VISIBLE);
        }
        setupLocalAndDate(localAndDate);
        setupFooter(mPdfModel, establishmentContact, establishmentAddress);
    }

    /**
     * Builds the client block line by line: the name, then the optional phone, email and document
     * lines, then one address line and one city/state/CEP line. Each optional line is prefixed
     * with "\n", so the name always stays the first line.
     */
    public String setupClientContent(PdfModel pdfModel) {
        StringBuilder newClientContent = new StringBuilder();
        boolean isStreet, isNumber, isDistrict, isCity, isState, isPostCode;

        isStreet = !TextUtils.isEmpty(pdfModel.getStreet());
        isDistrict = !TextUtils.isEmpty(pdfModel.getDistrict());
        isCity = !TextUtils.isEmpty(pdfModel.getCity());
        isState = !TextUtils.isEmpty(pdfModel.getState());
        // A street number of "0" and a postal code of "00000000" count as missing, just like empty
        // values.
        isNumber = !TextUtils.isEmpty(pdfModel.getStreetNumber()) && !pdfModel.getStreetNumber().equals("0");
        isPostCode = !TextUtils.isEmpty(pdfModel.getPostalCode()) && !pdfModel.getPostalCode().equals("00000000");

        newClientContent.append(pdfModel.getName());

        if (!TextUtils.isEmpty(pdfModel.getPhone())) {
            newClientContent.append("\n").append(pdfModel.getPhone());
        }

        if (!TextUtils.isEmpty(pdfModel.getEmail())) {
            newClientContent.append("\n").append(pdfModel.getEmail());
        }

        if (!TextUtils.isEmpty(pdfModel.getDocument())) {
            // Only document types "1" (CPF) and "2" (CNPJ) print a line; any other type drops the
            // document silently.
            if (pdfModel.getDocumentType().equals("1")) {
                newClientContent.append("\n").append("CPF: ").append(pdfModel.getDocument());
            } else if (pdfModel.getDocumentType().equals("2")) {
                newClientContent.append("\n").append("CNPJ: ").append(pdfModel.getDocument());
            }
        }

        // The first matching branch wins. For example, street "Rua A", number "0" and district
        // "Centro" make isNumber false, so the third branch writes "Rua A Centro". A number is
        // printed only when both street and district are present.
        if (isStreet && isNumber && isDistrict) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getStreet())
                    .append(", ")
                    .append(pdfModel.getStreetNumber())
                    .append(" ")
                    .append(pdfModel.getDistrict());
        } else if (isStreet && !isDistrict) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getStreet());
        } else if (isStreet && isDistrict) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getStreet())
                    .append(" ")
                    .append(pdfModel.getDistrict());
        } else if (!isStreet && isDistrict) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getDistrict());
        }

        // For example, city "Santos", state "SP" and CEP "11000000" give "Santos-SP |
        // CEP:11000000". With city and state but a CEP of "00000000", the result is "Santos-SP".
        if (isCity && isState && isPostCode) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getCity())
                    .append("-")
                    .append(pdfModel.getState())
                    .append(" | ")
                    .append("CEP:")
                    .append(pdfModel.getPostalCode());
        } else if (isCity && isPostCode) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getCity())
                    .append(" | ")
                    .append("CEP:")
                    .append(pdfModel.getPostalCode());
        } else if (isCity && isState) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getCity())
                    .append("-")
                    .append(pdfModel.getState());
        } else if (isState && isPostCode) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getState())
                    .append(" | ")
                    .append("CEP:")
                    .append(pdfModel.getPostalCode());
        } else if (isCity) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getCity());
        } else if (isState) {
            newClientContent
                    .append("\n")
                    .append(pdfModel.getState());
        } else if (isPostCode) {
            newClientContent
                    .append("\n")
                    .append("CEP:").append(pdfModel.getPostalCode());
        }

        // The bold span ends at the first line break, so one must always exist
        if (!newClientContent.toString().contains("\n")) {
            newClientContent.append("\n");
        }

        return newClientContent.toString();
    }

    /**
     * Builds the vehicle block. Its first line is always "Veículo: " plus the plate and the
     * optional brand and color, ending in a line break, followed by the optional entry, exit,
     * permanence and payment lines.
     */
    public String setupVehicleContent(PdfModel pdfModel) {
        StringBuilder vehicleContent = new StringBuilder();

        boolean isBrand, isColor, isEntry, isExit, isPermanence;

        isBrand = !TextUtils.isEmpty(pdfModel.getBrand());
        isColor = !TextUtils.isEmpty(pdfModel.getColor());
        isEntry = !TextUtils.isEmpty(pdfModel.getEntryDateTime());
        isExit = !TextUtils.isEmpty(pdfModel.getExitDateTime());
        isPermanence = !TextUtils.isEmpty(pdfModel.getPermanence());

        // A trailing space follows the plate even when there is no brand or color, for example
        // "Veículo: ABC1234 \n".
        vehicleContent.append("Veículo: ").append(pdfModel.getPlate()).append(" ");
        if (isBrand && isColor) {
            vehicleContent
                    .append(pdfModel.getBrand())
                    .append(" ")
                    .append(pdfModel.getColor());
        } else if (isBrand) {
            vehicleContent
                    .append(pdfModel.getBrand());
        } else if (isColor) {
            vehicleContent
                    .append(pdfModel.getColor());
        }

        // This break is appended unconditionally, so setupBoldSpan always finds the end of the
        // first line.
        vehicleContent.append("\n");

        // If the entry is missing but the exit is present, the exit's leading "\n" leaves an empty
        // line below the vehicle line.
        if (isEntry) {
            vehicleContent.append("Entrada: ").append(pdfModel.getEntryDateTime());
        }

        if (isExit) {
            vehicleContent.append("\n").append("Saída: ").append(pdfModel.getExitDateTime());
        }

        if (isPermanence) {
            vehicleContent.append("\n").append("Permanência: ").append(pdfModel.getPermanence());
        }

        // The exit date-time is printed a second time under the "Pagamento" label.
        if (isExit) {
            vehicleContent.append("\n").append("Pagamento: ").append(pdfModel.getExitDateTime());
        }

        return vehicleContent.toString();
    }

    /**
     * Fills two parallel columns, descriptions and formatted amounts, using the same "\n\n"
     * separators so that the rows line up, and sums the amounts for the total. Callers must ensure
     * the list is non-null and non-empty.
     */
    public void setupServices(PdfModel pdfModel, TextView descriptionContent, TextView descriptionAmount,
                              TextView totalAmount) {
        StringBuilder descriptions = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        double total = 0;
        int lastItem = pdfModel.getServices().size() - 1;

        for (Service serv : pdfModel.getServices()) {
            descriptions.append(serv.getDescription());
            amounts.append(getDoubleValueFormatted(serv.getAmount()));
            // Leaves out the separator after the last item. For example, services of 10.0 and 5.5
            // give amounts "R$10,00\n\nR$5,50" with no trailing blank line.
            if (pdfModel.getServices().indexOf(serv) != lastItem) {
                descriptions.append("\n\n");
                amounts.append("\n\n");
            }
            total += serv.getAmount();
        }

        descriptionContent.setText(descriptions);
        descriptionAmount.setText(amounts);
        // A non-empty model amount replaces the computed sum. In the example above, an empty model
        // amount shows "R$15,50".
        if (!TextUtils.isEmpty(pdfModel.getAmount())) {
            totalAmount.setText(pdfModel.getAmount());
        } else {
            totalAmount.setText(getDoubleValueFormatted(total));
        }
    }

    /**
     * Writes two footer blocks: the name with its optional email and phone lines, then an optional
     * CNPJ line followed by one address line chosen by the first matching branch.
     */
    public void setupFooter(PdfModel pdfModel, TextView name, TextView address) {
        StringBuilder headerName = new StringBuilder();
        StringBuilder headerAddress = new StringBuilder();

        headerName.append(pdfModel.getEstablishmentName());

        if (!TextUtils.isEmpty(pdfModel.getEstablishmentEmail())) {
            headerName.append("\n").append(pdfModel.getEstablishmentEmail());
        }

        if (!TextUtils.isEmpty(pdfModel.getEstablishmentPhone())) {
            headerName.append("\n").append(pdfModel.getEstablishmentPhone());
        }

        name.setText(headerName);

        if (!TextUtils.isEmpty(pdfModel.getEstablishmentDocument())) {
            headerAddress.append("CNPJ: ").append(pdfModel.getEstablishmentDocument()).append("\n");
        }

        boolean isStreet, isNumber, isDistrict, isState;
        isStreet = !TextUtils.isEmpty(pdfModel.getEstablishmentStreet());
        isNumber = !TextUtils.isEmpty(pdfModel.getEstablishmentNumber());
        isDistrict = !TextUtils.isEmpty(pdfModel.getEstablishmentDistrict());
        isState = !TextUtils.isEmpty(pdfModel.getEstablishmentState());

        // For example, street, number and state with no district skip the first two branches and
        // match isStreet && isNumber, so the state is dropped: "Rua A, 10".
        if (isStreet && isNumber && isDistrict && isState) {
            headerAddress
                    .append(pdfModel.getEstablishmentStreet())
                    .append(", ")
                    .append(pdfModel.getEstablishmentNumber())
                    .append(" ")
                    .append(pdfModel.getEstablishmentDistrict())
                    .append("-")
                    .append(pdfModel.getEstablishmentState());
        } else if (isStreet && isNumber && isDistrict) {
            headerAddress
                    .append(pdfModel.getEstablishmentStreet())
                    .append(", ")
                    .append(pdfModel.getEstablishmentNumber())
                    .append(" ")
                    .append(pdfModel.getEstablishmentDistrict());
        } else if (isStreet && isNumber) {
            headerAddress
                    .append(pdfModel.getEstablishmentStreet())
                    .append(", ")
                    .append(pdfModel.getEstablishmentNumber());
        } else if (isStreet && isDistrict) {
            headerAddress.append(pdfModel.getEstablishmentStreet())
                    .append(", ")
                    .append(pdfModel.getEstablishmentDistrict());
        } else if (isStreet && isState) {
            headerAddress
                    .append(pdfModel.getEstablishmentStreet())
                    .append(", ")
                    .append(pdfModel.getEstablishmentState());
        } else if (isDistrict && isState) {
            // This pair uses " - " with spaces, while the four-part form joins district and state
            // with a bare "-".
            headerAddress
                    .append(pdfModel.getEstablishmentDistrict())
                    .append(" - ")
                    .append(pdfModel.getEstablishmentState());
        } else if (isStreet) {
            headerAddress.append(pdfModel.getEstablishmentStreet());
        } else if (isDistrict) {
            headerAddress.append(pdfModel.getEstablishmentDistrict());
        } else if (isState) {
            headerAddress.append(pdfModel.getEstablishmentState());
        }

        address.setText(headerAddress);
    }

    private void setupLocalAndDate(TextView localAndDate) {
        // Built from the current moment each time a view is bound, so every render carries its own
        // generation date.
        String date = DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateFormatter());

        // The establishment city is preferred over the client city; with neither present, only the
        // date is shown.
        if (!TextUtils.isEmpty(mPdfModel.getEstablishmentCity())) {
            localAndDate.setText(mContext.getString(R.string.local_and_date, mPdfModel.getEstablishmentCity(), date));
        } else if (!TextUtils.isEmpty(mPdfModel.getCity())) {
            localAndDate.setText(mContext.getString(R.string.local_and_date, mPdfModel.getCity(), date));
        } else {
            localAndDate.setText(date);
        }
    }

    /**
     * Bolds from the first occurrence of stringToBold up to the first "\n". If either one is
     * missing, indexOf returns -1 and setSpan throws IndexOutOfBoundsException, which
     * bindServiceOrderData catches but bindInvoiceData does not.
     */
    private void setupBoldSpan(TextView tv, String client, String stringToBold) {
        StyleSpan boldLetter = new StyleSpan(Typeface.BOLD);
        SpannableStringBuilder vehicleContentBuilder = new SpannableStringBuilder(client);
        vehicleContentBuilder.setSpan(boldLetter, client.indexOf(stringToBold), client.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(vehicleContentBuilder);
    }

    public String getDoubleValueFormatted(double value) {
        // The pt-BR locale uses a decimal comma and two fixed decimals: 12.5 becomes "R$12,50" and
        // 1234.0 becomes "R$1234,00", since %.2f adds no grouping separator.
        return "R$".concat(String.format(new Locale("pt", "BR"), "%.2f", value));
    }

    private void setupLogo(ImageView imgLogo, String base64String) {
        // Base64.decode throws IllegalArgumentException for input it cannot decode, and this
        // exception is not caught here.
        byte[] logoBytes = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap decodeLogo = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
        // decodeByteArray returns null for bytes that are not an image; the ImageView, already
        // made visible by the caller, then keeps its current drawable.
        if (decodeLogo != null) {
            imgLogo.setImageBitmap(decodeLogo);
        }
    }

}
