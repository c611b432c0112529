/*
 * Manages a Bluetooth link to a receipt printer and routes print requests to PrinterService once
 * the link is confirmed. connect() cancels discovery and starts a background thread that opens an
 * RFCOMM socket. run() reports the outcome through a main-looper Handler, which dismisses any
 * progress dialog, shows a toast, hands a successful socket to PrinterService and refreshes the
 * printer menu icon. Every print method first calls checkBlueToothSocket(), which probes the
 * shared socket, and otherwise shows a not-connected toast. restartConnectionWithPrinter()
 * reconnects silently to the last printer saved by run(), while choosePrinter() lists paired
 * devices for a manual pick.
 */
package br.com.selrino.gestor.helpers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.selrino.gestor.PrinterService;
import br.com.selrino.gestor.R;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.enums.EnumPrinter;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.myprinter.DeviceAdapter;
import br.com.selrino.gestor.myprinter.PrintOutCashier;
import br.com.selrino.gestor.myprinter.PrintOutInvoice;
import br.com.selrino.gestor.myprinter.PrintOutServiceOrder;
import br.com.selrino.gestor.myprinter.PrintOutTransaction;
import br.com.selrino.gestor.myprinter.PrintOutVehiclesDetail;
import br.com.selrino.gestor.myprinter.PrinterBlueTooth;
import br.com.selrino.gestor.myprinter.PrinterSharedPreferences;
import br.com.selrino.gestor.utils.GeneralMessages;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PrinterHelper implements Runnable {

    /**
     * Bundle key under which run() passes the result text to the handler.
     */
    private final String HANDLER_MSG = "handler_msg";
    private final String TAG = this.getClass().getName();
    private BluetoothSocket mBluetoothSocket;
    /**
     * Device handed from connect() to run() on the worker thread; run() reads it once at its
     * start.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Progress dialog for a connection the user started. It is null for silent reconnects, which
     * also makes the handler skip both the dismiss and the toast.
     */
    private ProgressDialog mDialog;
    private Context mContext;
    private SettingsHelper mSettingsHelper;
    private PrinterSharedPreferences mPrinterSharedPreferences;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Optional toolbar item whose icon shows the connection state; only the second constructor
     * sets it.
     */
    private MenuItem mPrinterMenuItem;
    private Handler printerHandler;
    private Establishment mEstablishment;

    /**
     * UUID must be fixed
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");


    @SuppressLint("HandlerLeak")
    public PrinterHelper(Context context, Establishment establishment) {
        // Runs on the main thread so that results from the worker thread in run() can touch the
        // UI. Success is recognised by comparing the text with the same success string resource
        // that run() sends; only then is msg.obj cast to a socket, since run() sets obj only on
        // success.
        printerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.getData().getString(HANDLER_MSG);
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // The toast appears only when a dialog exists, so a silent reconnect gets no
                    // feedback from here.
                    GeneralMessages.displayToast(message, mContext);
                }
                if (!TextUtils.isEmpty(message)
                        && message.equals(mContext.getString(R.string.printer_connected_success))) {
                    PrinterService.setBluetoothSocket((BluetoothSocket) msg.obj);
                }
                // The icon is refreshed after both success and failure.
                setPrinterPreferenceState();
            }

        };
        mContext = context;
        mPrinterSharedPreferences = new PrinterSharedPreferences(context);
        mSettingsHelper = new SettingsHelper(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mEstablishment = establishment;
        // Gives PrinterService the context, establishment and current print note before any print
        // call relies on them.
        PrinterService.setupPrinting(context, establishment,
                mSettingsHelper.getState().getPrintNote());
    }

    @SuppressLint("HandlerLeak")
    public PrinterHelper(Context context, Establishment establishment, MenuItem printerMenuItem) {
        printerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.getData().getString(HANDLER_MSG);
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    GeneralMessages.displayToast(message, mContext);
                }
                if (!TextUtils.isEmpty(message)
                        && message.equals(mContext.getString(R.string.printer_connected_success))) {
                    PrinterService.setBluetoothSocket((BluetoothSocket) msg.obj);
                }
                setPrinterPreferenceState();
            }

        };
        mContext = context;
        mPrinterSharedPreferences = new PrinterSharedPreferences(context);
        mSettingsHelper = new SettingsHelper(context);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mPrinterMenuItem = printerMenuItem;
        this.mEstablishment = establishment;
        // Sets the icon at once, because PrinterService is called statically and may already hold
        // a socket opened through another helper.
        setPrinterPreferenceState();
        PrinterService.setupPrinting(context, establishment,
                mSettingsHelper.getState().getPrintNote());

    }

    /**
     * Swaps the context used for strings, dialogs and toasts; the handler reads the field, so
     * results that arrive later use the new context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Acts only when no working socket exists. Creating the dialog here makes connect() show it
     * and makes the handler dismiss it and toast the result. A null device gets a search-error
     * toast instead.
     */
    public void startConnectionWithPrinter(BluetoothDevice device) {
        if (!checkBlueToothSocket()) {
            mDialog = new ProgressDialog(mContext);
            if (device != null) {
                connect(device);
            } else {
                GeneralMessages.displayToast(mContext.getString(R.string.printer_searching_error),
                        mContext);
            }
        }
    }

    /**
     * Reconnects without a dialog to the last saved printer address, but only when Bluetooth is
     * on, the print mode is MANDATORY or ONLY_ENTRY and no working socket exists. An empty saved
     * address does nothing; a saved address no longer among the paired devices gives a
     * search-error toast.
     */
    public void restartConnectionWithPrinter() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            EnumPrinter printerEnum = mSettingsHelper.getState().getPrintEnum();
            if (printerEnum == EnumPrinter.MANDATORY
                    || printerEnum == EnumPrinter.ONLY_ENTRY) {
                if (!checkBlueToothSocket()) {
                    mDialog = null;
                    if (!mPrinterSharedPreferences.getLastPrinter().isEmpty()) {
                        mBluetoothDevice = searchPairedDevicesWithAddress(
                                mPrinterSharedPreferences.getLastPrinter());
                        if (mBluetoothDevice != null) {
                            connect(mBluetoothDevice);
                        } else {
                            GeneralMessages
                                    .displayToast(
                                            mContext.getString(R.string.printer_searching_error),
                                            mContext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null device, since its address and name are read directly. Discovery is
     * cancelled first because an active scan slows RFCOMM connections. The dialog, if any, shows
     * the name and address. The socket work goes to a new thread because socket.connect() blocks.
     */
    public void connect(BluetoothDevice device) {
        mBluetoothDevice = device;
        stopConnectionWithPrinter();
        String address = device.getAddress();
        String name = device.getName();
        if (mDialog != null) {
            mDialog.setTitle(name);
            mDialog.setMessage(mContext.getString(R.string.printer_connecting_warning) + address);
            mDialog.setIndeterminate(true);
            mDialog.show();
        }
        new Thread(this).start();
    }

    /**
     * Puts an establishment header in front of the text. A name shorter than 32 characters is
     * centred with (32 - length) / 2 leading spaces, so a 20-character name gets 6 and a
     * 21-character name gets 5. Longer names are left as they are. Address parts are joined only
     * when they are non-empty. Document id, phone, email and print note then each get their own
     * line before the body.
     */
    public void printText(String text) {
        if (checkBlueToothSocket()) {
            StringBuilder headerBuilder = new StringBuilder();
            String establishmentName = mEstablishment.getEstablishmentName();
            int length = establishmentName.length();
            if (length < 32) {
                int space = (32 - length) / 2;
                for (int i = 0; i < space; i++) {
                    establishmentName = " " + establishmentName;
                }
            }
            headerBuilder.append(establishmentName.toUpperCase()).append("\n").append("\n");
            if (!TextUtils.isEmpty(mEstablishment.getStreet())) {
                headerBuilder.append(mEstablishment.getStreet());
            }
            if (!TextUtils.isEmpty(mEstablishment.getNumber())) {
                headerBuilder.append(", ").append(mEstablishment.getNumber());
            }
            if (!TextUtils.isEmpty(mEstablishment.getDistrict())) {
                headerBuilder.append(" - ").append(mEstablishment.getDistrict());
            }
            if (!TextUtils.isEmpty(mEstablishment.getCity())) {
                headerBuilder.append(", ").append(mEstablishment.getCity());
            }
            headerBuilder.append("\n").append("\n");

            if (!TextUtils.isEmpty(mEstablishment.getDocumentId())) {
                headerBuilder.append("Cnpj: ").append(mEstablishment.getDocumentId()).append("\n");
            }
            if (!TextUtils.isEmpty(mEstablishment.getPhone())) {
                headerBuilder.append("Telefone: ").append(mEstablishment.getPhone()).append("\n");
            }
            if (!TextUtils.isEmpty(mEstablishment.getEmail())) {
                headerBuilder.append("Email: ").append(mEstablishment.getEmail()).append("\n");
            }
            if (!TextUtils.isEmpty(mSettingsHelper.getState().getPrintNote())) {
                headerBuilder.append(mSettingsHelper.getState().getPrintNote()).append("\n");
            }
            headerBuilder.append("\n").append("\n").append(text);
            // The whole text, header included, is encoded for non-ASCII characters before it is
            // sent.
            String finalText = PrinterBlueTooth.encodeNonAscii(headerBuilder.toString());
            PrinterService.printText(finalText);
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }

    }

    /**
     * Paid takes precedence over canceled; any other order prints as a vehicle entry.
     */
    public void printServiceOrder(PrintOutServiceOrder printOutServiceOrder) {
        if (checkBlueToothSocket()) {
            if (printOutServiceOrder.isPaid()) {
                PrinterService.printPaidServiceOrder(printOutServiceOrder);
            } else if (printOutServiceOrder.isCanceled()) {
                PrinterService.printCanceledServiceOrder(printOutServiceOrder);
            } else {
                PrinterService.printVehicleEntryServiceOrder(printOutServiceOrder);
            }
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }
    }

    public void printTransaction(PrintOutTransaction printOutTransaction) {
        if (checkBlueToothSocket()) {
            PrinterService.printTransaction(printOutTransaction);
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }

    }

    public void printInvoice(PrintOutInvoice printOutInvoice) {
        if (checkBlueToothSocket()) {
            PrinterService.printInvoice(printOutInvoice);
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }
    }

    /**
     * Only PrintOutCashier is handled; any other object is ignored without a message, even when
     * connected.
     */
    public void printData(Object object) {
        if (checkBlueToothSocket()) {
            if (object instanceof PrintOutCashier) {
                PrinterService.printCashier((PrintOutCashier) object);
            }
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }
    }

    public void printVehicleOffEstablishment(PrintOutVehiclesDetail printOutVehiclesDetail) {
        if (checkBlueToothSocket()) {
            PrinterService.printVehicleOffEstablishment(printOutVehiclesDetail);
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }
    }

    public void printVehicleOnEstablishment(PrintOutVehiclesDetail printOutVehiclesDetail) {
        if (checkBlueToothSocket()) {
            PrinterService.printVehicleOnEstablishment(printOutVehiclesDetail);
        } else {
            GeneralMessages.displayPrinterToast(
                    mContext.getString(R.string.printer_not_connected_warning), mContext);
        }
    }

    public ProgressDialog getDialog() {
        return mDialog;
    }

    /**
     * Returns the bonded devices, turning the adapter on first if it is off. If enabling is
     * accepted and no bonded device is listed yet, it waits up to one second on this object's
     * monitor before reading the set. A refused enable still reads the bonded set, and a null
     * adapter yields an empty set.
     */
    private Set<BluetoothDevice> enableAndSearchPairedDevices() {
        Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (mBluetoothAdapter.enable()) {
                    GeneralMessages.displayToast(mContext.getString(R.string.bluetooth_on_success),
                            mContext);

                    synchronized (this) {
                        try {
                            if (mBluetoothAdapter.getBondedDevices().size() == 0) {
                                wait(1000);
                            }
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();

                        }
                    }
                } else {
                    GeneralMessages.displayToast(mContext.getString(R.string.bluetooth_off_error),
                            mContext);
                }
            }
            pairedDevices = mBluetoothAdapter.getBondedDevices();
        }
        return pairedDevices;
    }

    public void setPrinterPreferenceState() {
        if (mPrinterMenuItem != null) {
            if (checkBlueToothSocket()) {
                mPrinterMenuItem.setIcon(R.drawable.ic_printer_connected);
            } else {
                mPrinterMenuItem.setIcon(R.drawable.ic_printer_off);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and lists the paired devices, enabling Bluetooth if
     * needed. The row adapter receives this helper. The list height is set from its rows so that
     * they fit inside the dialog's custom view. A null custom view skips the list.
     */
    public void choosePrinter() {
        View view = new MaterialDialog.Builder(mContext).title(R.string.printer_not_connected_warning)
                .customView(R.layout.dialog_device_list, true).cancelable(false).negativeText(R.string.confirmation_exit).onNegative(
                        (dialog, which) -> dialog.dismiss()).show().getCustomView();

        if (view != null) {
            ListView listView = view.findViewById(R.id.paired_devices);
            Set<BluetoothDevice> pairedDevices = enableAndSearchPairedDevices();
            BluetoothDevice[] bluetoothDevices = new BluetoothDevice[pairedDevices.size()];
            pairedDevices.toArray(bluetoothDevices);
            listView.setAdapter(new DeviceAdapter(mContext, bluetoothDevices, this));
            setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * Runs on the thread started by connect(). The address is saved only after connect() succeeds,
     * so later reconnects target the last printer that worked. On IOException the socket is closed
     * and a failure message is sent.
     */
    public void run() {
        // create a binding link to the remote printer
        Message msg = new Message();
        // On success the message carries the socket in obj; on failure obj stays null.
        Bundle bundle = new Bundle();
        BluetoothDevice device = mBluetoothDevice;
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(
                    applicationUUID);
            socket.connect();
            mPrinterSharedPreferences.saveLastPrinter(device.getAddress());
            bundle.putString(HANDLER_MSG, mContext.getString(R.string.printer_connected_success));
            msg.obj = socket;
            msg.setData(bundle);
            printerHandler.sendMessage(msg);

        } catch (IOException exc) {
            // The socket is still null if creating it threw; closeSocket catches that case too.
            closeSocket(socket);
            bundle.putString(HANDLER_MSG, mContext.getString(R.string.printer_not_connected_warning));
            msg.setData(bundle);
            printerHandler.sendMessage(msg);
        }
    }

    /**
     * Scans every bonded device and returns the last one whose address matches. It returns null
     * when Bluetooth is off or nothing matches.
     */
    private BluetoothDevice searchPairedDevicesWithAddress(String address) {
        BluetoothDevice result = null;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            //get paired devices set
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            for (BluetoothDevice iterator : pairedDevices) {
                if (iterator.getAddress().equals(address)) {
                    result = iterator;
                }
            }
        }
        return result;
    }

    /**
     * Only cancels discovery; it does not close the socket held by PrinterService.
     */
    private void stopConnectionWithPrinter() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Returns true at once when either flavor is "bitech", without touching Bluetooth. Otherwise
     * it needs an enabled adapter and a PrinterService socket with a remote device. It then writes
     * a single zero byte as a liveness probe, and any exception counts as not connected. The probe
     * runs before every print and every icon refresh.
     */
    private boolean checkBlueToothSocket() {
        boolean isBitechBuild = "bitech".equals(App.getLioFlavor())
                || "bitech".equals(App.getLioBitechFlavor());
        if (!isBitechBuild && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && PrinterService.getBluetoothSocket() != null
                && PrinterService.getBluetoothSocket().getRemoteDevice() != null) {
            try {
                PrinterService.getBluetoothSocket().getOutputStream().write(0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } else {
            return isBitechBuild;
        }
    }

    /**
     * Errors on close, a null socket included, are only logged.
     */
    private void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
            Log.d(TAG, "SocketClosed");
        } catch (Exception e) {
            Log.d(TAG, "CouldNotCloseSocket");
        }
    }


    /**
     * Fixes the list height to the measured height of its rows. Each row is measured with an
     * UNSPECIFIED height, and the previous row is passed back as convertView. The final height
     * adds one more row height plus the dividers: three 48 px rows with 2 px dividers give 144 +
     * 48 + 4 = 196. An empty adapter leaves the height unchanged.
     */
    private void setListViewHeightBasedOnChildren(final ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        if (listAdapter.getCount() > 0) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listItem = listAdapter.getView(i, listItem, listView);
                if (i == 0) {
                    // Only the first row gets layout params, since later passes may reuse that
                    // same view.
                    listItem.setLayoutParams(
                            new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listItem.getMeasuredHeight()
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

}
