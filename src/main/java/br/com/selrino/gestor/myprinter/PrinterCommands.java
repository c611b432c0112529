package br.com.selrino.gestor.myprinter;

/**
 * ESC/POS command bytes.
 */
public class PrinterCommands {

    /**
     * Prints the buffer and feeds one line (LF).
     */
    public static final byte[] FEED_LINE = {0x0A};
}
