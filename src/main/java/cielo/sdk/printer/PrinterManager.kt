/*
 * Sends text, multi-column text and bitmap print jobs to a bound printer client, but only on
 * devices where isLioV2 holds. Each print call first hands the caller's listener to the client,
 * adapting its success, error and out-of-paper callbacks. On any other device, the listener just
 * receives an UnsupportedOperationException and nothing prints.
 */
package cielo.sdk.printer

import android.content.Context
import android.graphics.Bitmap

import cielo.printer.client.PrinterClientImpl
import cielo.printer.client.di.contract.PrinterClientContract
import cielo.sdk.order.PrinterListener
import cielo.sdk.order.utils.isLioV2

class PrinterManager(context: Context) {

    var printerClient: PrinterClientImpl? = null
    init {
        // The client is created and bound once per manager, and every print call reuses it.
        printerClient = PrinterClientImpl(context).also {
            it.bind()
        }
    }

    fun printText(text: String, style: Map<String, Int>, printerListener: PrinterListener) {
        // The listener is configured before the device check so unsupported devices still get the
        // error callback; the check below then only stops the print.
        configPrinterListener(printerListener)
        if (isLioV2().not()) return
        printerClient?.printText(text, style)
    }

    fun printMultipleColumnText(
        stringArray: Array<String>,
        style: List<Map<String, Int>>,
        printerListener: PrinterListener
    ) {
        configPrinterListener(printerListener)
        if (isLioV2().not()) return
        printerClient?.printText(stringArray, style)
    }

    fun printImage(image: Bitmap, style: Map<String, Int>, printerListener: PrinterListener) {
        configPrinterListener(printerListener)
        if (isLioV2().not()) return
        printerClient?.printBitmap(image, style)
    }

    private fun configPrinterListener(printerListener: PrinterListener) {
        if (isLioV2().not()) {
            printerListener.onError(UnsupportedOperationException())
            return
        }

        // Wraps the caller's listener in the client's callback interface, mapping onSuccess to
        // onPrintSuccess; it is set anew on every print call.
        printerClient?.setPrinterListener(object : PrinterClientContract.PrinterServiceListener {
            override fun onSuccess() {
                printerListener.onPrintSuccess()
            }

            override fun onError(e: Throwable) {
                printerListener.onError(e)
            }

            override fun onWithoutPaper() {
                printerListener.onWithoutPaper()
            }
        })
    }
}
