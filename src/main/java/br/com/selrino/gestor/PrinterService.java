/*
 * Formats and sends parking and cashier printouts to a Bluetooth printer, with all state held in
 * static fields and shared across calls. setupPrinting copies the establishment, the free-text
 * note, the printer type and the QR flag into those fields, and setBluetoothSocket installs the
 * socket. Each print method wraps the current socket in a new PrinterBlueTooth and does nothing
 * unless it reports a connection. It then writes the header and a sequence of lines, switching
 * alignment, font size and bold, and resets them before finishing with blank lines. header reads
 * sEstablishment, so setupPrinting must run with a non-null establishment before any print method
 * other than printText. The Service lifecycle only toggles a flag and never touches the printer.
 */
package br.com.selrino.gestor;

import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import br.com.selrino.gestor.enums.EnumModality;
import br.com.selrino.gestor.enums.EnumPrinterFontType;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.single.CashierPrintObject;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.myprinter.PrintOutInvoice;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;
import br.com.selrino.gestor.myprinter.PrintOutVehicle;
import br.com.selrino.gestor.myprinter.PrintOutVehiclesDetail;
import br.com.selrino.gestor.myprinter.PrinterBlueTooth;
import br.com.selrino.gestor.myprinter.PrinterQrCode;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.Mask;
import br.com.selrino.gestor.utils.MoneyTextWatcher;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrinterService extends Service {

    /**
     * Set to true in onCreate and false in onDestroy, and read through isActive. It tracks whether
     * the service instance is alive, not whether a printer socket is connected.
     */
    private static boolean sIsActive;
    /**
     * Appended three times by printText as a trailing feed after the raw text.
     */
    private static final String PRINT_SPACE = "\n\r";
    /**
     * The one socket every print method writes to. setBluetoothSocket replaces it and closes the
     * previous socket first.
     */
    private static BluetoothSocket sBluetoothSocket;
    /**
     * Copied from preferences by setupPrinting. It is compared with PrinterSharedPreferences
     * constants to choose the QR size and image path, and it is passed to addLineSpacing before
     * each detail block.
     */
    private static String sPrinterType = "";
    /**
     * When true, the entry ticket prints a QR image. Otherwise a blank line takes the image's
     * place.
     */
    private static boolean sIsQRCode = false;
    /**
     * Source of the name, address and contact lines in header. It must be set before any method
     * that calls header runs.
     */
    private static Establishment sEstablishment;
    /**
     * Printed by header after the contact lines, and only when it is non-empty.
     */
    private static String sPrintNote = "";

    /**
     * Takes a snapshot: the printer type and QR flag are read once from preferences, so later
     * preference changes are ignored until this is called again.
     */
    public static void setupPrinting(Context context, Establishment establishment, String printNote) {
        PrinterSharedPreferences printerSharedPreferences = new PrinterSharedPreferences(context);
        sEstablishment = establishment;
        sPrintNote = printNote;
        sPrinterType = printerSharedPreferences.getPrinterType();
        sIsQRCode = printerSharedPreferences.isPrintWithQRCode();
    }

    /**
     * Bypasses PrinterBlueTooth and writes straight to the socket's output stream. It does nothing
     * when no socket is set, and it logs and swallows any write error, so the caller never learns
     * whether the text printed. For example, "ABC" is sent as "ABC\n\r\n\r\n\r".
     */
    public static void printText(String text) {
        String data = text + PRINT_SPACE + PRINT_SPACE + PRINT_SPACE;
        if (sBluetoothSocket != null) {
            try {
                OutputStream opstream = sBluetoothSocket.getOutputStream();
                // String.getBytes() without arguments encodes with the platform default charset.
                // The flush pushes the buffered bytes to the device right away.
                opstream.write(data.getBytes(), 0, data.getBytes().length);
                opstream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints the vehicle entry ticket: the header, the plate block, an optional QR code of the
     * service order id, the entry details, the services list and, for pre-paid orders, the total.
     * The QR bitmap is generated before the connection check.
     */
    public static void printVehicleEntryServiceOrder(PrintOutServiceOrder outServiceOrder) {

        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);

        String id = outServiceOrder.getServiceOrderId();
        // The order's modality number is compared with PRE_PAID's value. This one boolean gates
        // both the payment/value lines and the closing Total block.
        boolean isPrePaid = outServiceOrder.getPrePaid() == EnumModality.PRE_PAID.getValue();

        // Only PRINTER_TYPE_CUSTOM_TWO gets a size of 400. The chosen size goes in the second
        // argument of QrCode, while the third argument is always the default constant.
        int sizeQrCode = sPrinterType.equals(PrinterSharedPreferences.PRINTER_TYPE_CUSTOM_TWO) ? 400 : PrinterBlueTooth.QR_CODE_DEFAULT_SIZE;
        Bitmap bitmap = PrinterQrCode.QrCode(id, sizeQrCode, PrinterBlueTooth.QR_CODE_DEFAULT_SIZE);

        if (printerBlueTooth.isConnected()) {

            header(printerBlueTooth);
            printerBlueTooth.addNewLines(1);

            // The "PLACA" label is printed bold at normal size and the plate in the larger tipo1
            // size. Bold and size are then turned off so later lines do not inherit them.
            printerBlueTooth.setBold(true);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn("PLACA");
            printerBlueTooth.setFontSize(EnumPrinterFontType.tipo1);
            printerBlueTooth.printLn(outServiceOrder.getPlate());
            printerBlueTooth.setBold(false);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            if (!TextUtils.isEmpty(outServiceOrder.getBrandColor())) {
                printerBlueTooth.printLn(outServiceOrder.getBrandColor());
            }

            // POS_SUNMI printers get the Bitmap as it is. Every other type gets the array produced
            // by getPixelsSlow, through the other printImage overload.
            if (sIsQRCode) {
                if (sPrinterType.equals(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI)) {
                    printerBlueTooth.printImage(bitmap);
                } else {
                    printerBlueTooth.printImage(printerBlueTooth.getPixelsSlow(bitmap));
                }
            } else {
                printerBlueTooth.addNewLines(1);
            }

            if (sPrinterType.equals(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI)) {
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            }

            // Line spacing depends on the printer type. Alignment and font are reset to left and
            // normal before the detail lines.
            printerBlueTooth.addLineSpacing(sPrinterType);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            // Only null is filtered here, so an empty client name still prints the bare "Cliente:
            // " label.
            if (outServiceOrder.getClientName() != null) {
                printerBlueTooth.printLn("Cliente: " + outServiceOrder.getClientName());
            }
            printerBlueTooth.printLn("Entrada: " + outServiceOrder.getEntranceDateTime());
            printerBlueTooth.printLn("Contrato: " + outServiceOrder.getContract());
            if (!TextUtils.isEmpty(outServiceOrder.getTypePrice())) {
                printerBlueTooth.printLn("Tabela: " + outServiceOrder.getTypePrice());
            }

            // Inside the pre-paid block, the value line needs a price table and an order that is
            // not service-only. The payment line needs only a non-empty payment type.
            if (isPrePaid) {
                if (!TextUtils.isEmpty(outServiceOrder.getPaymentType())) {
                    printerBlueTooth.printLn("Pagamento: " + outServiceOrder.getPaymentType());
                }
                if (!outServiceOrder.isOnlyServiceOrder() && !TextUtils.isEmpty(outServiceOrder.getTypePrice())) {
                    printerBlueTooth.setBold(true);
                    printerBlueTooth.printLn("Valor: R$ " + outServiceOrder.getStayTimeAmount());
                    printerBlueTooth.setBold(false);
                }
            }

            // getServices() must not be null because size() is called on it. The centered section
            // title is printed only when there is at least one service.
            if ((outServiceOrder.getServices().size() > 0)) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.printLn(">>>>>>>>>>> Serviços <<<<<<<<<<<");
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
                for (String description : outServiceOrder.getServices()) {
                    printerBlueTooth.printLn(description);
                }
            }

            if (!TextUtils.isEmpty(outServiceOrder.getObservation())) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn("Obs: " + outServiceOrder.getObservation());
            }

            // The Total block appears only on pre-paid tickets. It is printed bold, centered and
            // boldmedium, and then every setting goes back to normal and left.
            if (isPrePaid) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.setFontSize(EnumPrinterFontType.boldmedium);
                printerBlueTooth.setBold(true);
                printerBlueTooth.printLn("Total");
                printerBlueTooth.printLn("R$ " + outServiceOrder.getTotalAmount());
                printerBlueTooth.setBold(false);
                printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            }
            // The five blank lines that close the ticket. Every print method ends the same way
            // except printText.
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Prints the paid service order. It uses the same header and plate block as the entry ticket
     * but no QR code: two blank lines take its place. It adds RPS, client document, exit time and
     * stay time, and the Total block is printed unconditionally.
     */
    public static void printPaidServiceOrder(PrintOutServiceOrder outServiceOrder) {
        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);
            printerBlueTooth.addNewLines(1);
            printerBlueTooth.setBold(true);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn("PLACA");
            printerBlueTooth.setFontSize(EnumPrinterFontType.tipo1);
            printerBlueTooth.printLn(outServiceOrder.getPlate());
            printerBlueTooth.setBold(false);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            if (!TextUtils.isEmpty(outServiceOrder.getBrandColor())) {
                printerBlueTooth.printLn(outServiceOrder.getBrandColor());
            }

            printerBlueTooth.addNewLines(2);
            printerBlueTooth.addLineSpacing(sPrinterType);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            // Only the RPS number is checked. The series is concatenated as given, so series "A"
            // with number "12" prints "RPS: A-12".
            if (!TextUtils.isEmpty(outServiceOrder.getRpsNumber())) {
                printerBlueTooth.printLn("RPS: " + outServiceOrder.getRpsSeries() + "-" + outServiceOrder.getRpsNumber());
            }
            if (!TextUtils.isEmpty(outServiceOrder.getClientName())) {
                printerBlueTooth.printLn("Cliente: " + outServiceOrder.getClientName());
            }
            if (!TextUtils.isEmpty(outServiceOrder.getClientDocument())) {
                printerBlueTooth.printLn(outServiceOrder.getClientDocument());
            }
            printerBlueTooth.printLn("Entrada: " + outServiceOrder.getEntranceDateTime());
            printerBlueTooth.printLn("Saida: " + outServiceOrder.getExitDateTime());
            printerBlueTooth.printLn("Permanencia: " + outServiceOrder.getStayTime());
            printerBlueTooth.printLn("Contrato: " + outServiceOrder.getContract());
            // The Tabela and Valor lines share one condition: both appear only when the order is
            // not service-only and has a price table. The payment line between them always prints,
            // even when its value is null or empty.
            if (!outServiceOrder.isOnlyServiceOrder() && !TextUtils.isEmpty(outServiceOrder.getTypePrice())) {
                printerBlueTooth.printLn("Tabela: " + outServiceOrder.getTypePrice());
            }
            printerBlueTooth.printLn("Pagamento: " + outServiceOrder.getPaymentType());
            if (!outServiceOrder.isOnlyServiceOrder() && !TextUtils.isEmpty(outServiceOrder.getTypePrice())) {
                printerBlueTooth.setBold(true);
                printerBlueTooth.printLn("Valor: R$ " + outServiceOrder.getStayTimeAmount());
                printerBlueTooth.setBold(false);
            }

            if ((outServiceOrder.getServices().size() > 0)) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.printLn(">>>>>>>>>>> Serviços <<<<<<<<<<<");
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
                for (String description : outServiceOrder.getServices()) {
                    printerBlueTooth.printLn(description);
                }
            }

            if (!TextUtils.isEmpty(outServiceOrder.getObservation())) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn("Obs: " + outServiceOrder.getObservation());
            }

            printerBlueTooth.addNewLine();
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.setFontSize(EnumPrinterFontType.boldmedium);
            printerBlueTooth.setBold(true);
            printerBlueTooth.printLn("Total");
            printerBlueTooth.printLn("R$ " + outServiceOrder.getTotalAmount());
            printerBlueTooth.setBold(false);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Prints a cancellation slip: the header, the plate block, client name, entry time and
     * observation, with no amounts.
     */
    public static void printCanceledServiceOrder(PrintOutServiceOrder outServiceOrder) {
        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);
            printerBlueTooth.addNewLines(1);
            printerBlueTooth.setBold(true);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn("PLACA");
            printerBlueTooth.setFontSize(EnumPrinterFontType.tipo1);
            printerBlueTooth.printLn(outServiceOrder.getPlate());
            printerBlueTooth.setBold(false);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            if (!TextUtils.isEmpty(outServiceOrder.getBrandColor())) {
                printerBlueTooth.printLn(outServiceOrder.getBrandColor());
            }

            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.addNewLines(2);
            printerBlueTooth.addLineSpacing(sPrinterType);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);

            // As in the entry ticket, only null is checked, so an empty name prints the bare
            // label.
            if (outServiceOrder.getClientName() != null) {
                printerBlueTooth.printLn("Cliente: " + outServiceOrder.getClientName());
            }
            printerBlueTooth.printLn("Entrada: " + outServiceOrder.getEntranceDateTime());
            // The cancellation time is the device's current time at print, formatted with the
            // Brazilian formatter. It is not taken from the order, so a reprint shows a later
            // time.
            if (outServiceOrder.isCanceled()) {
                printerBlueTooth.printLn("Cancelamento: "
                        + DateTimeUtil.getCurrentDateTime().toString(DateTimeUtil.getBrazilDateTimeFormatter()));
            }
            // The same observation text gets a different label depending on whether the order is
            // flagged canceled. A non-canceled order prints neither the cancellation line nor the
            // cancellation label.
            if (!TextUtils.isEmpty(outServiceOrder.getObservation())) {
                if (!outServiceOrder.isCanceled()) {
                    printerBlueTooth.printLn("Obs: " + outServiceOrder.getObservation());
                } else {
                    printerBlueTooth.printLn("Obs cancelamento: " + outServiceOrder.getObservation());
                }
            }
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Lists the vehicles currently on site, under a header with the user name and the current date
     * and time.
     */
    public static void printVehicleOnEstablishment(PrintOutVehiclesDetail outVehicles) {
        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);
            printerBlueTooth.printLn(outVehicles.getUserName());
            printerBlueTooth.printLn(outVehicles.getCurrentDateTime());
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn(">>>>>> Veiculos no patio <<<<<<");
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLine();
            // Brand/color text is appended directly after the plate with no separator, so any
            // spacing has to come from the brandColor value itself.
            for (PrintOutVehicle vehicle : outVehicles.getVehicles()) {
                if (TextUtils.isEmpty(vehicle.getBrandColor())) {
                    printerBlueTooth.printLn("- " + vehicle.getPlate());
                } else {
                    printerBlueTooth.printLn("- " + vehicle.getPlate() + vehicle.getBrandColor());
                }
            }
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            // The quantity comes from getCount(), not from the size of the vehicle list, and
            // nothing here checks that the two agree.
            printerBlueTooth.printLn("Qtd: " + outVehicles.getCount());
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Lists vehicles that have left, each with its price text, followed by the quantity and a
     * summed total.
     */
    public static void printVehicleOffEstablishment(PrintOutVehiclesDetail outVehicles) {
        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);
            printerBlueTooth.printLn(outVehicles.getUserName());
            printerBlueTooth.printLn(outVehicles.getCurrentDateTime());
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn(">>>> Veiculos fora do patio <<<<");
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLine();

            double total = 0.0;

            for (PrintOutVehicle vehicle : outVehicles.getVehicles()) {
                // Each price string is turned back into a number with MoneyTextWatcher.unText, and
                // only for the running total. The printed line keeps the original text.
                double amount = MoneyTextWatcher.unText(vehicle.getTotalPrice());

                if (TextUtils.isEmpty(vehicle.getBrandColor())) {
                    printerBlueTooth.printLn("- " + vehicle.getPlate() + " " + vehicle.getTotalPrice());
                } else {
                    printerBlueTooth.printLn("- " + vehicle.getPlate() + vehicle.getBrandColor() + " " + vehicle.getTotalPrice());
                }

                // Summed as a double. For example, parsed prices 10.0 and 5.5 give 15.5, which
                // toCurrencyFormatText formats below.
                total += amount;
            }
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn("Qtd: " + outVehicles.getCount());
            printerBlueTooth.printLn("Total: " + MoneyTextWatcher.toCurrencyFormatText(total));
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Prints the cashier report. It shows the header, date, user, optional account and closing
     * note, then up to six list sections, a paid-vehicles section and a fixed cash summary.
     */
    public static void printCashier(PrintOutCashier outCashier) {

        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn(">>>>>>>>>>>> Caixa <<<<<<<<<<<<");
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.printLn(outCashier.getDateTime());
            printerBlueTooth.printLn(outCashier.getUserName());

            if (!TextUtils.isEmpty(outCashier.getAccountName()))
                printerBlueTooth.printLn(outCashier.getAccountName());

            if (!TextUtils.isEmpty(outCashier.getClosingObservation()))
                printerBlueTooth.printLn(outCashier.getClosingObservation());

            // Each section is skipped when its list is null or empty. Each item's amount string is
            // parsed as a double and its count string as an int. There is no catch here, so a
            // non-numeric value throws out of the method, and lines already sent stay printed.
            if (outCashier.getPaymentTypes() != null && !outCashier.getPaymentTypes().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.printLn(">>>>>> Meios de pagamento <<<<<<");
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                // Example: items ("Dinheiro", count "2", amount "30.5") and ("Cartao", "1", "10")
                // print two lines and then "Total: 3/" followed by the formatted 40.5.
                for (CashierPrintObject paymentType : outCashier.getPaymentTypes()) {
                    double amount = Double.parseDouble(paymentType.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(paymentType.getDescription() + " - qtd:  " + paymentType.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(paymentType.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            // This title and the later section titles are printed at the current left alignment.
            // Only the payment-method title above is centered.
            if (outCashier.getRotaryList() != null && !outCashier.getRotaryList().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn(">>>>>>>>>>> Rotativos <<<<<<<<<<");
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                for (CashierPrintObject cashierPrintObject : outCashier.getRotaryList()) {
                    double amount = Double.valueOf(cashierPrintObject.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(cashierPrintObject.getDescription() + " - qtd: " + cashierPrintObject.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(cashierPrintObject.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            if (outCashier.getServices() != null && !outCashier.getServices().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn(">>>>>>>>>>> Servicos <<<<<<<<<<<");
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                for (CashierPrintObject cashierPrintObject : outCashier.getServices()) {
                    double amount = Double.valueOf(cashierPrintObject.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(cashierPrintObject.getDescription() + " - qtd: " + cashierPrintObject.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(cashierPrintObject.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            if (outCashier.getRecurrentList() != null && !outCashier.getRecurrentList().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn(">>>>>>>>>>> Faturas <<<<<<<<<<<<");
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                for (CashierPrintObject cashierPrintObject : outCashier.getRecurrentList()) {
                    double amount = Double.valueOf(cashierPrintObject.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(cashierPrintObject.getDescription() + " - qtd: " + cashierPrintObject.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(cashierPrintObject.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            if (outCashier.getReceipts() != null && !outCashier.getReceipts().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn(">>>>>>>>> Recebimentos <<<<<<<<<");
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                for (CashierPrintObject cashierPrintObject : outCashier.getReceipts()) {
                    double amount = Double.valueOf(cashierPrintObject.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(cashierPrintObject.getDescription() + " - qtd: " + cashierPrintObject.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(cashierPrintObject.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            if (outCashier.getExpenses() != null && !outCashier.getExpenses().isEmpty()) {
                printerBlueTooth.addNewLine();
                printerBlueTooth.printLn(">>>>>>>>>>> Despesas <<<<<<<<<<<");
                printerBlueTooth.addNewLine();
                int count = 0;
                double value = 0.0d;
                for (CashierPrintObject cashierPrintObject : outCashier.getExpenses()) {
                    double amount = Double.valueOf(cashierPrintObject.getAmount());
                    String currencyText = MoneyTextWatcher.toCurrencyFormatText(amount);
                    printerBlueTooth.printLn(cashierPrintObject.getDescription() + " - qtd: " + cashierPrintObject.getTransactionCount() + "/" + currencyText);
                    count += Integer.valueOf(cashierPrintObject.getTransactionCount());
                    value += amount;
                }
                printerBlueTooth.printLn("Total: " + count + "/" + MoneyTextWatcher.toCurrencyFormatText(value));
            }

            // This section prints whenever the detail object exists, even with an empty vehicle
            // list. In that case only the quantity and a total of 0.0 appear.
            if (outCashier.getPaidVehiclesDetail() != null) {

                List<PrintOutVehicle> paidVehicles = outCashier.getPaidVehiclesDetail().getVehicles();

                printerBlueTooth.addNewLine();
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.printLn(">>>>>>> Rotativos pagos <<<<<<<<");
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
                printerBlueTooth.addNewLine();

                double total = 0.0d;

                if (!paidVehicles.isEmpty()) {
                    for (PrintOutVehicle vehicle : paidVehicles) {
                        // Prices are parsed from their display text with unText, the same way as
                        // in printVehicleOffEstablishment.
                        double amount = MoneyTextWatcher.unText(vehicle.getTotalPrice());

                        if (TextUtils.isEmpty(vehicle.getBrandColor())) {
                            printerBlueTooth.printLn("- " + vehicle.getPlate() + " " + vehicle.getTotalPrice());
                        } else {
                            printerBlueTooth.printLn("- " + vehicle.getPlate() + vehicle.getBrandColor() + " " + vehicle.getTotalPrice());
                        }
                        total += amount;
                    }
                    printerBlueTooth.addNewLine();
                }

                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                // The quantity again comes from getCount(), independent of how many vehicles were
                // listed.
                printerBlueTooth.printLn("Qtd: " + outCashier.getPaidVehiclesDetail().getCount());
                printerBlueTooth.printLn("Total: " + MoneyTextWatcher.toCurrencyFormatText(total));
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            }
            // The summary uses totals already computed in PrintOutCashier. The section sums above
            // are only printed and are never compared with these figures.
            printerBlueTooth.addNewLine();
            printerBlueTooth.printLn(">>>>>>>> Resumo em caixa <<<<<<<");
            printerBlueTooth.addNewLine();

            double openingAmount = outCashier.getOpeningAmount();
            double recipe = outCashier.getRecipe();
            double expense = outCashier.getExpense();
            double cashDrain = outCashier.getCashDrain();
            double total = outCashier.getTotal();

            printerBlueTooth.printLn("Abertura de caixa: " + MoneyTextWatcher.toCurrencyFormatText(openingAmount));
            printerBlueTooth.printLn("Receita (dinheiro): " + MoneyTextWatcher.toCurrencyFormatText(recipe));
            printerBlueTooth.printLn("Despesa: " + MoneyTextWatcher.toCurrencyFormatText(expense));
            printerBlueTooth.printLn("Sangria: " + MoneyTextWatcher.toCurrencyFormatText(cashDrain));
            printerBlueTooth.printLn("Saldo final em caixa: " + MoneyTextWatcher.toCurrencyFormatText(total));
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Prints a single financial transaction. Type, account and description are optional. Date,
     * category, payment method and value are printed verbatim with no label, exactly as the
     * PrintOutTransaction strings hold them.
     */
    public static void printTransaction(PrintOutTransaction transaction) {
        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);
        if (printerBlueTooth.isConnected()) {
            header(printerBlueTooth);

            if (!TextUtils.isEmpty(transaction.getType()))
                printerBlueTooth.printLn(transaction.getType());

            printerBlueTooth.printLn(transaction.getDate());

            if (!TextUtils.isEmpty(transaction.getAccount()))
                printerBlueTooth.printLn(transaction.getAccount());

            printerBlueTooth.printLn(transaction.getCategory());

            if (!TextUtils.isEmpty(transaction.getDescription()))
                printerBlueTooth.printLn(transaction.getDescription());

            printerBlueTooth.printLn(transaction.getPaymentMethod());
            printerBlueTooth.printLn(transaction.getValue());
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Prints an invoice receipt: RPS, client and optional document, plates, cards, payment type
     * and observation, then the dates and the Total block.
     */
    public static void printInvoice(PrintOutInvoice outInvoice) {

        PrinterBlueTooth printerBlueTooth = new PrinterBlueTooth(sBluetoothSocket);

        if (printerBlueTooth.isConnected()) {

            header(printerBlueTooth);

            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
            printerBlueTooth.printLn(">>>>>>>>>>> Fatura <<<<<<<<<<<");
            printerBlueTooth.addNewLine();
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);

            if (!TextUtils.isEmpty(outInvoice.getRpsNumber())) {
                printerBlueTooth.printLn("RPS: " + outInvoice.getRpsSeries() + "-" + outInvoice.getRpsNumber());
            }
            printerBlueTooth.printLn(outInvoice.getClientName());

            if (!TextUtils.isEmpty(outInvoice.getClientDocument())) {
                printerBlueTooth.printLn(outInvoice.getClientDocument());
            }

            if (!TextUtils.isEmpty(outInvoice.getPlates())) {
                printerBlueTooth.printLn(outInvoice.getPlates());
            }

            if (!TextUtils.isEmpty(outInvoice.getCards())) {
                printerBlueTooth.printLn(outInvoice.getCards());
            }

            // This line is labeled "Contrato" but prints the invoice amount. The due date and
            // payment date lines follow with no label.
            printerBlueTooth.printLn("Contrato: " + outInvoice.getInvoiceAmount());
            printerBlueTooth.printLn(outInvoice.getDueDate());
            printerBlueTooth.printLn(outInvoice.getPaymentDate());

            if (!TextUtils.isEmpty(outInvoice.getPaymentType())) {
                printerBlueTooth.printLn(outInvoice.getPaymentType());
            }

            if (!TextUtils.isEmpty(outInvoice.getObservation())) {
                printerBlueTooth.printLn(outInvoice.getObservation());
            }

            printerBlueTooth.addNewLines(2);

            // The transaction amount takes precedence under Total. If it is null or empty, the
            // invoice amount is shown instead, with the same styling in both branches.
            if (!TextUtils.isEmpty(outInvoice.getTransactionAmount())) {
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.setFontSize(EnumPrinterFontType.boldmedium);
                printerBlueTooth.setBold(true);
                printerBlueTooth.printLn("Total");
                printerBlueTooth.printLn(outInvoice.getTransactionAmount());
            } else {
                printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
                printerBlueTooth.setFontSize(EnumPrinterFontType.boldmedium);
                printerBlueTooth.setBold(true);
                printerBlueTooth.printLn("Total");
                printerBlueTooth.printLn(outInvoice.getInvoiceAmount());
            }

            printerBlueTooth.setBold(false);
            printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
            printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
            printerBlueTooth.addNewLines(5);
        }
    }

    /**
     * Returns the shared socket, which may be null when none has been set.
     */
    public static BluetoothSocket getBluetoothSocket() {
        return sBluetoothSocket;
    }

    /**
     * Any existing socket is closed before the new one is stored. A close failure is only logged,
     * and the replacement still happens. Passing null leaves the service without a socket, so
     * printText writes nothing.
     */
    public static void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        if (sBluetoothSocket != null) {
            try {
                sBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PrinterService.sBluetoothSocket = bluetoothSocket;
    }

    /**
     * The primitive flag is autoboxed, so callers receive a non-null Boolean.
     */
    public static Boolean isActive() {
        return sIsActive;
    }

    /**
     * Binding is not supported. The service is only started, and printing goes through the static
     * methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Marks the service as alive for callers that check isActive before printing.
        PrinterService.sIsActive = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells Android not to recreate the service after the system kills it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the flag. The socket and the other static fields are left as they are.
        PrinterService.sIsActive = false;
    }

    /**
     * Writes the establishment block that opens every printout except printText. It prints the
     * name centered in bold tipo1, then the address, CNPJ, phone, email and print note, each only
     * when non-empty.
     */
    private static void header(PrinterBlueTooth printerBlueTooth) {

        Establishment establishment = sEstablishment;
        printerBlueTooth.addLineSpacing(sPrinterType);
        printerBlueTooth.printLn("");
        printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_CENTER);
        printerBlueTooth.setFontSize(EnumPrinterFontType.tipo1);
        printerBlueTooth.setBold(true);
        printerBlueTooth.printLn(establishment.getEstablishmentName());
        printerBlueTooth.setBold(false);
        printerBlueTooth.setAlign(PrinterBlueTooth.ALIGN_LEFT);
        printerBlueTooth.setFontSize(EnumPrinterFontType.normal);
        printerBlueTooth.addNewLine();

        // The address is assembled piece by piece. Street "Rua A", number "10", district "Centro"
        // and city "X" give "Rua A, 10 - Centro, X". Without a number, the same fields give "Rua
        // A,  - Centro, X".
        String addressStr = "";
        if (!TextUtils.isEmpty(establishment.getStreet())) {
            addressStr = establishment.getStreet() + ", ";
        }
        if (!TextUtils.isEmpty(establishment.getNumber())) {
            addressStr += establishment.getNumber();
        }
        if (!TextUtils.isEmpty(establishment.getDistrict())) {
            addressStr += " - " + establishment.getDistrict();
        }
        if (!TextUtils.isEmpty(establishment.getCity())) {
            addressStr += ", " + establishment.getCity();
        }

        // The address line and its blank line are skipped together when every address part is
        // empty.
        if (!TextUtils.isEmpty(addressStr)) {
            printerBlueTooth.printLn(addressStr);
            printerBlueTooth.addNewLine();
        }

        // The document id is unmasked before formatting, and formatCnpj needs at least 14
        // characters in the result, or substring throws.
        if (!TextUtils.isEmpty(establishment.getDocumentId())) {
            printerBlueTooth.printLn("Cnpj: " + formatCnpj(Mask.unmask(establishment.getDocumentId())));
        }

        if (!TextUtils.isEmpty(establishment.getPhone())) {
            printerBlueTooth.printLn("Telefone: " + establishment.getPhone());
        }

        if (!TextUtils.isEmpty(establishment.getEmail())) {
            printerBlueTooth.printLn("Email: " + establishment.getEmail());
        }

        String printNote = sPrintNote;
        if (!TextUtils.isEmpty(printNote)) {
            printerBlueTooth.printLn(printNote);
        }

        // One blank line follows the contact block only when at least one of its four lines was
        // printed. This keeps an empty block from adding extra spacing.
        if (!TextUtils.isEmpty(establishment.getDocumentId()) ||
                !TextUtils.isEmpty(establishment.getPhone()) ||
                !TextUtils.isEmpty(establishment.getEmail()) ||
                !TextUtils.isEmpty(printNote)) {
            printerBlueTooth.addNewLine();
        }
    }

    /**
     * Cuts the first 14 characters into 2.3.3/4-2 groups and ignores anything after them. For
     * example, "12345678000195" becomes "12.345.678/0001-95". A shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private static String formatCnpj(String cnpj) {
        return cnpj.substring(0, 2) + "." +
                cnpj.substring(2, 5) + "." +
                cnpj.substring(5, 8) + "/" +
                cnpj.substring(8, 12) + "-" +
                cnpj.substring(12, 14);
    }
}
