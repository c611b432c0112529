// Stand-in for pdfmyxml's AbstractViewRenderer (the library is served by no registry).
package com.hendrix.pdfmyxml.viewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One page of a PdfDocument: a layout that the subclass fills in initView, drawn into a bitmap of
 * the render size.
 */
public abstract class AbstractViewRenderer {
    private final Context mContext;
    private final int mLayoutResId;
    private boolean mReuseBitmap;
    private Bitmap mBitmap;

    public AbstractViewRenderer(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    /**
     * Fills the freshly inflated layout before it is drawn.
     */
    protected abstract void initView(View view);

    /**
     * Whether the bitmap of one render is drawn over again by the next one instead of a new bitmap
     * being made.
     */
    public void setReuseBitmap(boolean reuseBitmap) {
        mReuseBitmap = reuseBitmap;
    }

    /**
     * Inflates the layout, lets initView fill it, lays it out at exactly width x height pixels and
     * draws it on white.
     */
    public Bitmap render(int width, int height) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
        initView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        if (!mReuseBitmap || mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mBitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(mBitmap));
        return mBitmap;
    }
}
