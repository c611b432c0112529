package br.com.selrino.gestor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

/**
 * AutoCompleteTextView with a clear (x) button drawn at its end. The button shows while there is
 * text and hides when the text is emptied. A tap on it empties the text and then calls the
 * OnClearListener.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private Drawable mClearButton;
    private OnClearListener mOnClearListener;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearButton = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /* nothing to do */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /* nothing to do */
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    showClearButton();
                } else {
                    hideClearButton();
                }
            }
        });
    }

    public void setOnClearListener(OnClearListener listener) {
        mOnClearListener = listener;
    }

    public void showClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], mClearButton, drawables[3]);
    }

    public void hideClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap released over the visible button clears instead of reaching the text field. The
        // text is emptied first, so a listener that clears it again changes nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            getText().clear();
            if (mOnClearListener != null) {
                mOnClearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnClearListener {
        void onClear();
    }
}
