// Stand-in for pdfmyxml's PdfDocument (the library is served by no registry).
package com.hendrix.pdfmyxml;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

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

    private void write(File file) throws IOException {
        android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
        try {
            Rect pageRect = new Rect(0, 0, mBuilder.orientation.width, mBuilder.orientation.height);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (int i = 0; i < mBuilder.pages.size(); i++) {
                android.graphics.pdf.PdfDocument.Page page = document.startPage(
                        new android.graphics.pdf.PdfDocument.PageInfo.Builder(pageRect.width(), pageRect.height(), i + 1)
                                .create());
                Canvas canvas = page.getCanvas();
                canvas.drawBitmap(mBuilder.pages.get(i).render(mBuilder.renderWidth, mBuilder.renderHeight),
                        null, pageRect, paint);
                document.finishPage(page);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } finally {
            document.close();
        }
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
