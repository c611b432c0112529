package br.com.selrino.gestor.myprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class PrinterQrCode {

    /**
     * Returns a width x height RGB_565 bitmap with black modules on white, or null if ZXing cannot
     * encode the content. The matrix is read only inside that area.
     */
    public static Bitmap QrCode(
            String content,
            int width,
            int height) {
        try {
            Bitmap bitmap = null;
            Map<EncodeHintType, Object> encodingBehavior = setEncodingBehavior();
//             Qr code will be generated in accordance with the set data.
            BitMatrix byteMatrix = getByteMatrix(content, width, height, encodingBehavior);
//             Each cell of a 2D matrix is a pixel bit.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
//            The for loop will calculate out the entire matrix
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Reads the matrix at (x, y) in the same orientation as the bitmap.
                    bitmap.setPixel(x, y, byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Provide needed hints to generate Qr Code
     *
     * @return - A <Map> object with vital behaviours.
     */
    private static Map<EncodeHintType, Object> setEncodingBehavior() {
        Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Quiet zone of 10 modules around the code. Error correction level L leaves the most room
        // for data.
        hintMap.put(EncodeHintType.MARGIN, 10);
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        return hintMap;
    }

    /**
     * Pass all the specifications and get a 2D matrix as a <BitMatrix> object
     *
     * @param toEncode     - String content to encode
     * @param qrCodeWidth  - Image width
     * @param qrCodeHeight - Image height
     * @param hintMap      - Encoding hints
     * @return 2D representation of the Qr code.
     * @throws WriterException - if the content cannot be encoded.
     */
    private static BitMatrix getByteMatrix(
            String toEncode,
            int qrCodeWidth,
            int qrCodeHeight,
            Map<EncodeHintType, Object> hintMap) throws WriterException {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        return qrCodeWriter.encode(toEncode, BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeHeight, hintMap);
    }
}
