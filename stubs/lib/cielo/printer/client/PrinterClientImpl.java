// Stand-in for the Cielo LIO printer client: the terminal's printer (no registry serves the SDK).
package cielo.printer.client;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

import cielo.printer.client.di.contract.PrinterClientContract;

/**
 * The terminal's printer is a device: this stand-in prints nothing and reports every job as
 * printed to the listener set last.
 */
public class PrinterClientImpl {
    private PrinterClientContract.PrinterServiceListener mPrinterListener;

    public PrinterClientImpl(Context context) {
    }

    /**
     * Connects to the printer service; the stand-in printer needs no connection.
     */
    public void bind() {
    }

    public void setPrinterListener(PrinterClientContract.PrinterServiceListener printerListener) {
        mPrinterListener = printerListener;
    }

    public void printText(String text, Map<String, Integer> style) {
        printed();
    }

    public void printText(String[] texts, List<Map<String, Integer>> styles) {
        printed();
    }

    public void printBitmap(Bitmap bitmap, Map<String, Integer> style) {
        printed();
    }

    private void printed() {
        if (mPrinterListener != null) {
            mPrinterListener.onSuccess();
        }
    }
}
