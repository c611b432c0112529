// Stand-in for the Cielo LIO SDK's PrinterListener (the SDK is served by no registry).
package cielo.sdk.order;

/**
 * Result of a print job on the terminal's printer.
 */
public interface PrinterListener {
    void onPrintSuccess();

    void onError(Throwable e);

    void onWithoutPaper();
}
