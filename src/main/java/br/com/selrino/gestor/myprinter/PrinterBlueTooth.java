/*
 * Drives a Bluetooth receipt printer by writing command byte sequences, text and bit images to the
 * output stream of an RFCOMM socket. A caller either wraps a socket that is already connected, or
 * wraps a device and calls connectPrinter, which opens the socket on an AsyncTask background
 * thread and reports back through PrinterConnectListener. Every print, format and image method
 * writes to the shared btOutputStream, so each needs a successful connection first, and finish()
 * releases the stream and socket. Text passes through encodeNonAscii. Images go out as 24-row
 * bands with three bytes per column, built from a Bitmap or from a pixel matrix.
 */
package br.com.selrino.gestor.myprinter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.ParcelUuid;

import br.com.selrino.gestor.enums.EnumPrinterFontType;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PrinterBlueTooth {
    /**
     * Keys accepted by setAlign; any other int falls back to left alignment.
     */
    public static final int ALIGN_CENTER = 100;
    public static final int ALIGN_RIGHT = 101;
    public static final int ALIGN_LEFT = 102;
    public static final int QR_CODE_DEFAULT_SIZE = 280;
    /**
     * Written after each band by printImage(Bitmap) and once more after the last band.
     */
    public static final byte[] LF = {0x0A};
    private static final char ESC_CHAR = 0x1B;
    private static final byte[] ESC_ALIGN_CENTER = {ESC_CHAR, 0x61, 0x01};
    private static final byte[] ESC_ALIGN_RIGHT = {ESC_CHAR, 0x61, 0x02};
    private static final byte[] ESC_ALIGN_LEFT = {ESC_CHAR, 0x61, 0x00};
    /**
     * The image methods follow this with the width as low and high bytes, then three bytes per
     * column, so one command covers a 24-dot-high band.
     */
    private static byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
    private static final byte[] SET_LINE_SPACE_24 = {ESC_CHAR, 0x33, 24};
    /**
     * strToHexString pairs these two tables by index: binaryArray[i] is the 4-digit binary form of
     * i, and hexStr.charAt(i) is its hex digit.
     */
    private static String hexStr = "0123456789ABCDEF";
    private static String[] binaryArray = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
    private BluetoothSocket btSocket;
    private BluetoothDevice printer;
    /**
     * Null until a connection succeeds; every write method dereferences it, so calling them before
     * connecting throws instead of returning false.
     */
    private OutputStream btOutputStream = null;

    private final byte GS = 0x1D;
    private final byte ESC = 0x1C;

    public PrinterBlueTooth(BluetoothDevice btDevice) {
        printer = btDevice;
    }

    /**
     * The output stream is fetched only if the socket already reports connected; otherwise the
     * instance stays unusable for printing.
     */
    public PrinterBlueTooth(BluetoothSocket btSocket) {
        this.btSocket = btSocket;

        if (isConnected()) {
            try {
                btOutputStream = this.btSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; the listener fires later on the UI thread from ConnectTask.onPostExecute.
     */
    public void connectPrinter(final PrinterConnectListener listener) {
        ConnectTask.BtConnectListener btListener = new ConnectTask.BtConnectListener() {
            @Override
            public void onConnected(BluetoothSocket socket) {
                // The socket and stream are stored before the listener is told, so printing calls
                // made inside onConnected already have a stream. If getOutputStream fails,
                // btSocket stays set but the caller gets onFailed.
                btSocket = socket;
                try {
                    btOutputStream = socket.getOutputStream();
                    listener.onConnected();
                } catch (IOException e) {
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        };

        ConnectTask connectTask = new ConnectTask(btListener);
        connectTask.execute(printer);
    }

    public boolean isConnected() {
        return btSocket != null && btSocket.isConnected();
    }

    public BluetoothDevice getDevice() {
        return printer;
    }

    public BluetoothSocket getSocket() {
        return btSocket;
    }

    /**
     * Close the output stream and the socket.
     */
    public void finish() {
        // The stream is closed before its socket. btSocket is nulled even when close throws, so
        // isConnected returns false afterwards.
        if (btSocket != null) {
            try {
                if (btOutputStream != null) {
                    btOutputStream.close();
                }
                btSocket.close();
                btSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            btSocket = null;
        }
    }

    /**
     * Unlike printUnicode, this encodes with the platform default charset, so characters that
     * encodeNonAscii leaves untouched may produce different bytes.
     */
    public boolean printText(String text) {
        boolean success = true;
        try {
            btOutputStream.write(encodeNonAscii(text).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Raw command bytes go out unchanged; the format setters below route through this.
     */
    private boolean printUnicode(byte[] text) {
        boolean success = true;
        try {
            btOutputStream.write(text);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Accented letters are first mapped to ASCII by encodeNonAscii, and anything left over is sent
     * as multi-byte UTF-8.
     */
    private boolean printUnicode(String text) {
        boolean success = true;
        try {
            btOutputStream.write(encodeNonAscii(text).getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public boolean addNewLine() {
        return printUnicode("\n");
    }

    public void printLn(String text) {
        printUnicode(text + "\n");
    }

    /**
     * Counts only the writes that succeeded, so a result below n signals an IOException; n of zero
     * or less sends nothing and returns 0.
     */
    public int addNewLines(int n) {
        int numLinesAdded = 0;

        for (int i = 0; i < n; i++) {
            if (addNewLine()) {
                numLinesAdded++;
            }
        }
        return numLinesAdded;
    }

    /**
     * Gets the pixels of an Image as Matrix
     *
     * @param bitmap
     * @return
     */
    public int[][] getPixelsSlow(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] result = new int[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Bitmap.getPixel takes (x, y), hence the swapped order into the row-major matrix.
                result[row][col] = bitmap.getPixel(col, row);
            }
        }
        return result;
    }

    /**
     * Print a image previously converted to a pixel matrix
     *
     * @param pixels
     */
    public void printImage(int[][] pixels) {
        try {
            // Line spacing is set once for the whole image, so each band feed advances exactly 24
            // dots.
            btOutputStream.write(SET_LINE_SPACE_24);
            // Each pass prints rows y to y+23. Width comes from pixels[y], so all rows are
            // expected to have the same length.
            for (int y = 0; y < pixels.length; y += 24) {
                btOutputStream.write(SELECT_BIT_IMAGE_MODE);
                // Set nL and nH based on the width of the image
                btOutputStream.write(new byte[]{(byte) (pixels[y].length & 0xFF), (byte) ((pixels[y].length & 0xFF00) >> 8)});
                for (int x = 0; x < pixels[y].length; x++) {
                    btOutputStream.write(recollectSlice(y, x, pixels));
                }

                btOutputStream.write(PrinterCommands.FEED_LINE);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pixels exactly equal to Color.BLACK print, so near-black stays blank. Rows past the
     * bottom read as -1 and never print. This overload sends an LF after each band and one more
     * at the end.
     */
    public void printImage(Bitmap bitmap) {
        int width = bitmap.getWidth(),
                height = bitmap.getHeight();

        // Splits the width into low and high bytes: a 384-pixel width gives 0x80 and 0x01.
        byte[] widthBytes = new byte[]{(byte) (width & 0xFF), (byte) ((width & 0xFF00) >> 8)};

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // For each line
            for (int y = 0; y < height; y += 24) {
                // Unlike the int[][] overload, spacing is re-sent for every band.
                btOutputStream.write(SET_LINE_SPACE_24);
                btOutputStream.write(SELECT_BIT_IMAGE_MODE);
                btOutputStream.write(widthBytes);
                // For each vertical pixel
                for (int x = 0; x < width; x++) {
                    // slice[0] holds rows y to y+7, slice[1] rows y+8 to y+15, and slice[2] rows
                    // y+16 to y+23, with the top row of each group in the most significant bit.
                    byte[] slice = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00};
                    // With 24 dots
                    for (int bit = 0; bit < 8; bit++) {
                        // Check color
                        int[] pixelColors = {
                                y + bit >= bitmap.getHeight() ? -1 : bitmap.getPixel(x, y + bit),
                                y + bit + 8 >= bitmap.getHeight() ? -1 : bitmap.getPixel(x, y + bit + 8),
                                y + bit + 16 >= bitmap.getHeight() ? -1 : bitmap.getPixel(x, y + bit + 16),
                        };

                        boolean[] printPixel = {pixelColors[0] == -16777216, pixelColors[1] == -16777216, pixelColors[2] == -16777216};

                        // Example: bit 0 sets 0x80, so row y lands in the top bit of slice[0]; bit
                        // 7 of the third entry sets 0x01, so row y+23 lands in the lowest bit of
                        // slice[2].
                        if (printPixel[0]) slice[0] |= 1 << (7 - bit);
                        if (printPixel[1]) slice[1] |= 1 << (7 - bit);
                        if (printPixel[2]) slice[2] |= 1 << (7 - bit);
                    }
                    // Send a bit slice
                    btOutputStream.write(slice);
                }
                btOutputStream.write(LF);
            }

            btOutputStream.write(LF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Look Input[][] as a matrix and recollect one slice of (n * width) bits size
     *
     * @param row          Where to start
     * @param col          Where to start
     * @param bitsByColumn Input matrix
     * @return
     */
    private byte[] recollectSlice(int row, int col, int[][] bitsByColumn) {
        // Builds the three bytes for one column of the 24-row band starting at row. Rows at or
        // past the matrix end stay 0, so a short final band prints blank below the image.
        byte[] slices = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00};

        // b steps 0, 8, 16 while sl indexes the matching output byte. Example: row 24 with b 8 and
        // bi 3 reads row 35 into bit 0x10 of slices[1].
        for (int b = 0, sl = 0; b < 24 && sl < 3; b += 8, sl++) {
            byte slice = 0;
            for (int bi = 0; bi < 8; bi++) {
                int yi = row + b + bi;
                if (yi < bitsByColumn.length) {
                    byte bit = (byte) (shouldPrintColor(bitsByColumn[yi][col]) ? 1 : 0);
                    slice |= (bit << (7 - bi));
                }
            }
            slices[sl] = slice;
        }
        return slices;
    }

    /**
     * Check if the paint color is considered black
     *
     * @param col
     * @return
     */
    private boolean shouldPrintColor(int col) {
        final int threshold = 127;
        int a, r, g, b, luminance;
        a = (col >> 24) & 0xff;
        // Any pixel that is not fully opaque counts as blank, regardless of its color.
        if (a != 0xff) {        // Ignore pixels with alpha-channel
            return false;
        }

        r = (col >> 16) & 0xff;
        g = (col >> 8) & 0xff;
        b = col & 0xff;

        // Weighted luminance; pure red (255,0,0) gives 76 and prints, while mid grey (128,128,128)
        // gives about 128 and stays blank.
        luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        return luminance < threshold;
    }

    /**
     * Set text alignment
     *
     * @param align ALIGN_CENTER, ALIGN_RIGHT or ALIGN_LEFT
     */
    public void setAlign(int align) {
        byte[] alignCommand;
        // An unknown value sends the left-align command rather than nothing, so alignment is
        // always reset.
        switch (align) {
            case ALIGN_CENTER:
                alignCommand = ESC_ALIGN_CENTER;
                break;
            case ALIGN_LEFT:
                alignCommand = ESC_ALIGN_LEFT;
                break;
            case ALIGN_RIGHT:
                alignCommand = ESC_ALIGN_RIGHT;
                break;
            default:
                alignCommand = ESC_ALIGN_LEFT;
                break;
        }
        try {
            btOutputStream.write(alignCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setLineSpacing(int lineSpacing) {
        // The cast keeps only the low byte, so 256 would send 0.
        byte[] lineSpace = new byte[]{0x1B, 0x33, (byte) lineSpacing};
        printUnicode(lineSpace);
    }

    public void addLineSpacing(String printerCase) {
        // printerCase must not be null. Types other than these three, such as
        // PRINTER_TYPE_PLAIN_TEXT, send no spacing command.
        if (printerCase.equals(PrinterSharedPreferences.PRINTER_TYPE_CUSTOM) || printerCase.equals(PrinterSharedPreferences.PRINTER_TYPE_POS_SUNMI)) {
            setLineSpacing(24);
        } else if (printerCase.equals(PrinterSharedPreferences.PRINTER_TYPE_CUSTOM_TWO)) {
            setLineSpacing(2);
        }
    }

    public void setFontType(Integer large) {
        // Unboxing a null Integer throws here, and values above 127 wrap into negative bytes.
        byte[] font = new byte[]{0x1C, 0x74, large.byteValue()};
        printUnicode(font);
    }

    /**
     * Sends the GS ! character size command matching the type's description;
     * unknown descriptions fall back to normal size.
     *
     * @param description font type to apply
     */
    public void setFontSize(EnumPrinterFontType description) {
        byte[] normalsize = {GS, 0x21, 0x00};  // 0- normal size text
        byte[] tipo1 = {GS, 0x21, 0x01};
        byte[] tipo2 = {GS, 0x21, 0x02};
        byte[] negrito1 = {GS, 0x21, 0x03};
        byte[] negrito2 = {GS, 0x21, 0x04};
        byte[] negrito3 = {GS, 0x21, 0x05};
        byte[] negrito4 = {GS, 0x21, 0x07};
        byte[] negritoExtra = {GS, 0x21, 0x08};
        byte[] negritoGrande = {GS, 0x21, 0x20};
        byte[] negritoMedio = {GS, 0x21, 0x10};
        byte[] medio = {GS, 0x21, 0x11};
        byte[] grande = {GS, 0x21, 0x22};
        byte[] extraGrande = {GS, 0x21, 0x33};

        byte[] font = {GS, 0x21, 0x00};

        // Matching ignores case. Each check runs independently, and because the descriptions
        // differ, at most one assignment fires.
        if (description.getDescription().equalsIgnoreCase("normal")) font = normalsize;
        if (description.getDescription().equalsIgnoreCase("tipo1")) font = tipo1;
        if (description.getDescription().equalsIgnoreCase("tipo2")) font = tipo2;
        if (description.getDescription().equalsIgnoreCase("bold1")) font = negrito1;
        if (description.getDescription().equalsIgnoreCase("bold2")) font = negrito2;
        if (description.getDescription().equalsIgnoreCase("bold3")) font = negrito3;
        if (description.getDescription().equalsIgnoreCase("bold4")) font = negrito4;
        if (description.getDescription().equalsIgnoreCase("boldextra")) font = negritoExtra;
        if (description.getDescription().equalsIgnoreCase("boldlarge")) font = negritoGrande;
        if (description.getDescription().equalsIgnoreCase("boldmedium")) font = negritoMedio;
        if (description.getDescription().equalsIgnoreCase("medium")) font = medio;
        if (description.getDescription().equalsIgnoreCase("large")) font = grande;
        if (description.getDescription().equalsIgnoreCase("extralarge")) font = extraGrande;

        printUnicode(font);
    }

    /**
     * Set text bold
     *
     * @param bold
     */
    public void setBold(boolean bold) {
        // The third byte switches emphasis on with 1 and off with 0.
        byte[] boldCommand = new byte[]{0x1B, 0x45, (byte) (bold ? 0x01 : 0x00)};
        printUnicode(boldCommand);
    }

    /**
     * Change non-Ascii to Ascii.
     *
     * @param text
     * @return
     */
    public static String encodeNonAscii(String text) {
        // Works one character at a time from a fixed list. Letters not listed, such as 'õ', 'ô' or
        // 'Â', pass through unchanged.
        String output = text;
        output = output.replace('á', 'a');
        output = output.replace('à', 'a');
        output = output.replace('ã', 'a');
        output = output.replace('â', 'a');
        output = output.replace('č', 'c');
        output = output.replace('ç', 'c');
        output = output.replace('ď', 'd');
        output = output.replace('é', 'e');
        output = output.replace('ě', 'e');
        output = output.replace('ê', 'e');
        output = output.replace('í', 'i');
        output = output.replace('ň', 'n');
        output = output.replace('ó', 'o');
        output = output.replace('ř', 'r');
        output = output.replace('š', 's');
        output = output.replace('ť', 't');
        output = output.replace('ú', 'u');
        output = output.replace('ů', 'u');
        output = output.replace('ý', 'y');
        output = output.replace('ž', 'z');
        output = output.replace('Á', 'A');
        output = output.replace('Ã', 'A');
        output = output.replace('Č', 'C');
        output = output.replace('Ç', 'C');
        output = output.replace('Ď', 'D');
        output = output.replace('É', 'E');
        output = output.replace('Ě', 'E');
        output = output.replace('Ê', 'E');
        output = output.replace('Í', 'I');
        output = output.replace('Ň', 'N');
        output = output.replace('Ó', 'O');
        output = output.replace('Ř', 'R');
        output = output.replace('Š', 'S');
        output = output.replace('Ť', 'T');
        output = output.replace('Ú', 'U');
        output = output.replace('Ů', 'U');
        output = output.replace('Ý', 'Y');
        output = output.replace('Ž', 'Z');
        return output;
    }

    /**
     * Each binary-digit string is cut into 8-digit groups, and each group becomes two hex digits:
     * "0000000111111111" becomes "01FF". A length that is not a multiple of 8 makes substring
     * throw.
     */
    private static List<String> binaryListToHexStringList(List<String> list) {
        List<String> hexList = new ArrayList<>();
        for (String binaryStr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < binaryStr.length(); i += 8) {
                String str = binaryStr.substring(i, i + 8);
                String hexString = strToHexString(str);
                sb.append(hexString);
            }
            hexList.add(sb.toString());
        }
        return hexList;
    }

    /**
     * Finds each 4-digit half in binaryArray and appends the hex digit at the same index. A half
     * that matches nothing, such as "0102", adds nothing, so the result can be shorter than two
     * digits.
     */
    private static String strToHexString(String binaryStr) {
        String hexString = "";
        String highNibble = binaryStr.substring(0, 4);
        String lowNibble = binaryStr.substring(4, 8);
        for (int i = 0; i < binaryArray.length; i++) {
            if (highNibble.equals(binaryArray[i])) {
                hexString += hexStr.substring(i, i + 1);
            }
        }

        for (int i = 0; i < binaryArray.length; i++) {
            if (lowNibble.equals(binaryArray[i])) {
                hexString += hexStr.substring(i, i + 1);
            }
        }

        return hexString;
    }

    /**
     * 十六进制转字节数组
     *
     * @return byte[]
     */
    private static byte[] hexList2Byte(List<String> list) {
        // Each hex string becomes its own array, and sysCopy joins them in list order.
        List<byte[]> commandList = new ArrayList<>();
        for (String hexStr : list) {
            commandList.add(hexStringToBytes(hexStr));
        }
        return sysCopy(commandList);
    }

    /**
     * Converts a hexadecimal string to a byte array.
     */
    private static byte[] hexStringToBytes(String hexString) {
        // The text is uppercased because charToByte only knows uppercase digits. Odd-length input
        // drops its last digit: "1A3" yields the single byte 0x1A.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) ((charToByte(hexChars[pos]) << 4) | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * First sums the lengths so the result is allocated once, then copies each array in order; an
     * empty list gives an empty array.
     */
    private static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    private static byte charToByte(char c) {
        // The digit's position in the string is its value, so 'C' gives 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Callback for connectPrinter; it is invoked on the UI thread after the background connect
     * finishes.
     */
    public interface PrinterConnectListener {
        void onConnected();

        void onFailed();
    }

    /**
     * Connects one device off the UI thread and hands the socket, or null on failure, to
     * onPostExecute.
     */
    private static class ConnectTask extends AsyncTask<BluetoothDevice, Void, BluetoothSocket> {
        private BtConnectListener listener;

        private ConnectTask(BtConnectListener listener) {
            this.listener = listener;
        }

        /**
         * Only the first device passed to execute is used.
         */
        @Override
        protected BluetoothSocket doInBackground(BluetoothDevice... devices) {
            BluetoothDevice device = devices[0];
            ParcelUuid[] uuids = device.getUuids();
            // A device that reports no service UUIDs fails at once, without any attempt to
            // connect.
            if (uuids == null || uuids.length == 0) {
                return null;
            }
            // The first advertised UUID is the only one tried.
            final UUID uuid = uuids[0].getUuid();
            BluetoothSocket socket;
            boolean success = false;

            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
            }

            if (socket != null) {
                try {
                    socket.connect();
                    success = true;
                } catch (IOException e) {
                    // The failed socket is closed before the fallback, so only one socket is open
                    // at a time.
                    closeQuietly(socket);
                    try {
                        // Fallback: the hidden createRfcommSocket method is called by reflection
                        // with channel 1 instead of a UUID lookup.
                        Method m = device.getClass().getMethod(
                                "createRfcommSocket", int.class);
                        socket = (BluetoothSocket) m.invoke(device, 1);
                        if (socket != null) {
                            socket.connect();
                        }
                        success = true;
                    } catch (Exception ex) {
                        // Fallback failed; no socket is returned
                        closeQuietly(socket);
                    }
                }
            } else {
                // Reached when socket creation threw. success is true, but socket is null, so null
                // is still returned.
                success = true;
            }

            // A non-null result is always a socket whose connect() returned without an exception.
            return success ? socket : null;
        }

        /**
         * Swallows the IOException because the caller is already handling a failure.
         */
        private static void closeQuietly(BluetoothSocket socket) {
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Runs on the UI thread. With no listener set, the result is dropped, including any open
         * socket.
         */
        @Override
        protected void onPostExecute(BluetoothSocket socket) {
            if (listener != null) {
                if (socket != null) {
                    listener.onConnected(socket);
                } else {
                    listener.onFailed();
                }
            }
        }

        private interface BtConnectListener {
            void onConnected(BluetoothSocket socket);

            void onFailed();
        }
    }
}
