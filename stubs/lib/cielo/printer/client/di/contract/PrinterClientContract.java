// Stand-in for the Cielo LIO printer client's PrinterClientContract (no registry serves the SDK).
package cielo.printer.client.di.contract;

/**
 * Contract of the terminal's printer client.
 */
public interface PrinterClientContract {

    /**
     * Result of a print job.
     */
    interface PrinterServiceListener {
        void onSuccess();

        void onError(Throwable e);

        void onWithoutPaper();
    }
}
