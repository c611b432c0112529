// Stand-in for pdfmyxml's PdfDocument (the library is served by no registry).
package com.hendrix.pdfmyxml;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes views into a PDF file, one page per AbstractViewRenderer: each is rendered at
 * renderWidth x renderHeight pixels and scaled onto an A4 page. A progress dialog shows while the
 * file is made; the callback then gets the file, or the exception, on the main thread.
 */
public class PdfDocument {

    /**
     * Page size, in PostScript points (1/72 inch).
     */
    public enum A4_MODE {
        /**
         * Only PORTRAIT exists in this stub, while the pdfmyxml library also offers
         * A4_MODE.LANDSCAPE.
         */
        PORTRAIT(595, 842);

        private final int width;
        private final int height;

        A4_MODE(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    private final Builder mBuilder;

    private PdfDocument(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Makes the file <saveDirectory>/<filename>.pdf, off the main thread unless
     * inflateOnMainThread(true) was chosen.
     */
    public void createPdf(Context context) {
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                context.getString(mBuilder.progressTitle), context.getString(mBuilder.progressMessage), true);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable work = () -> {
            File file = new File(mBuilder.saveDirectory, mBuilder.filename + ".pdf");
            try {
                write(file);
                mainHandler.post(() -> {
                    progressDialog.dismiss();
                    mBuilder.callback.onComplete(file);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    progressDialog.dismiss();
                    mBuilder.callback.onError(e);
                });
            }
        };
        if (mBuilder.inflateOnMainThread) {
            mainHandler.post(work);
        } else {
            new Thread(work).start();
        }
    }

    /**
     * Writes each page's render as a JPEG image filling an A4 page, in a PDF of our own making
     * (objects 1 and 2 are the catalog and the page tree, then page, contents and image per page).
     */
    private void write(File file) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int width = mBuilder.orientation.width;
        int height = mBuilder.orientation.height;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < mBuilder.pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        writeObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        writeObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + mBuilder.pages.size() + " >>", null);
        for (int i = 0; i < mBuilder.pages.size(); i++) {
            int page = 3 + 3 * i;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            mBuilder.pages.get(i).render(mBuilder.renderWidth, mBuilder.renderHeight)
                    .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            byte[] contents = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            writeObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                    + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>", null);
            writeObject(pdf, offsets, "<< /Length " + contents.length + " >>", contents);
            writeObject(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + mBuilder.renderWidth + " /Height "
                    + mBuilder.renderHeight + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + jpeg.size() + " >>", jpeg.toByteArray());
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static void writeObject(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream)
            throws IOException {
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + dictionary + "\n").getBytes(StandardCharsets.US_ASCII));
        if (stream != null) {
            pdf.write("stream\n".getBytes(StandardCharsets.US_ASCII));
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes(StandardCharsets.US_ASCII));
        }
        pdf.write("endobj\n".getBytes(StandardCharsets.US_ASCII));
    }

    public static class Builder {
        private final List<AbstractViewRenderer> pages = new ArrayList<>();
        private boolean inflateOnMainThread;
        private A4_MODE orientation;
        private int progressTitle;
        private int progressMessage;
        private int renderWidth;
        private int renderHeight;
        private File saveDirectory;
        private String filename;
        private Callback callback;

        public Builder(Context context) {
        }

        public Builder inflateOnMainThread(boolean inflateOnMainThread) {
            this.inflateOnMainThread = inflateOnMainThread;
            return this;
        }

        public Builder orientation(A4_MODE orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder progressTitle(int progressTitle) {
            this.progressTitle = progressTitle;
            return this;
        }

        public Builder progressMessage(int progressMessage) {
            this.progressMessage = progressMessage;
            return this;
        }

        public Builder renderWidth(int renderWidth) {
            this.renderWidth = renderWidth;
            return this;
        }

        public Builder renderHeight(int renderHeight) {
            this.renderHeight = renderHeight;
            return this;
        }

        public Builder saveDirectory(File saveDirectory) {
            this.saveDirectory = saveDirectory;
            return this;
        }

        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder addPage(AbstractViewRenderer page) {
            pages.add(page);
            return this;
        }

        public Builder listener(Callback callback) {
            this.callback = callback;
            return this;
        }

        public PdfDocument create() {
            return new PdfDocument(this);
        }
    }
}
