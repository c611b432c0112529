/*
 * Lists Bluetooth devices as rows showing name and address, and starts a printer connection
 * through the shared PrinterHelper when a row is tapped. getView reuses recycled rows: a new row
 * is inflated and given a ViewHolder stored as its tag, while a recycled row gets its holder back
 * from that tag. Rows read from the array given to the constructor, which is the same one handed
 * to ArrayAdapter.
 */
package br.com.selrino.gestor.myprinter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.helpers.PrinterHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

public class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

    /**
     * Same array passed to the superclass; getView indexes it directly, so position must be below
     * its length.
     */
    private BluetoothDevice[] mItems;
    private Context mContext;
    private PrinterHelper mPrinterHelper;

    public DeviceAdapter(Context context, BluetoothDevice[] list, PrinterHelper printerHelper) {
        super(context, 0, list);
        this.mItems = list;
        this.mContext = context;
        this.mPrinterHelper = printerHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only fresh views get a holder; the tag lets recycled views skip the id lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click lambda captures this row's device; the listener is set again on every
        // call because a recycled view would otherwise keep the listener for its previous
        // position.
        final BluetoothDevice device = mItems[position];

        holder.mName.setText(device.getName());
        holder.mAddress.setText(device.getAddress());

        // onClick para startar uma conexao com a impressora;
        convertView.setOnClickListener(view -> {

            // inicia a conexao!
            mPrinterHelper.startConnectionWithPrinter(device);

        });

        return convertView;
    }

    /**
     * Holder de Views para a mesma view ser recyclada.
     */

    class ViewHolder {

        @BindView(R.id.deviceName)
        TextView mName;

        @BindView(R.id.deviceAddress)
        TextView mAddress;

        /**
         * ButterKnife.bind fills mName and mAddress through the generated binding class.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
