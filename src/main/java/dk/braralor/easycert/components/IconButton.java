/*
 * Moves a left or right compound drawable so it sits beside the text instead of at the button's
 * edge. The work happens only in onLayout when the layout has changed. It measures the text with
 * the button's own paint, then shifts each drawable's bounds sideways and keeps their top edge.
 */
package dk.braralor.easycert.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Button that keeps its left/right compound drawable next to the centred text
public class IconButton extends AppCompatButton {
    /**
     * Scratch rectangles reused on every layout pass. The left and right steps share
     * drawableBounds, so the right step overwrites what the left step wrote.
     */
    private Rect textBounds = new Rect(), drawableBounds = new Rect();

    /**
     * Indices into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // When the layout has not changed, the drawable bounds from the last pass are kept as they
        // are.
        if (!changed) return;

        // calculate bounds needed for text
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            String sampleText = text.toString();
            paint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        } else {
            // An empty text gives zero width, so the drawable is centred on its own.
            textBounds.setEmpty();
        }

        // Width available inside the horizontal padding
        int contentWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

        Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables[LEFT] != null) {
            compoundDrawables[LEFT].copyBounds(drawableBounds);
            // Example: content width 200, text 80, drawable 24, right padding offset 0, drawable
            // padding 8 gives (200 - 104 + 0) / 2 - 8 = 40, so the drawable's bounds start 40
            // pixels in.
            int textOffset = (contentWidth - (textBounds.width() + drawableBounds.width()) + getRightPaddingOffset()) / 2 - getCompoundDrawablePadding();
            drawableBounds.offsetTo(textOffset, drawableBounds.top);
            compoundDrawables[LEFT].setBounds(drawableBounds);
        }
        if (compoundDrawables[RIGHT] != null) {
            compoundDrawables[RIGHT].copyBounds(drawableBounds);
            // With the same numbers, (80 + 24 - 200 + 0) / 2 + 8 = -40. The negative offset pulls
            // the right drawable back toward the text.
            int textOffset = (textBounds.width() + drawableBounds.width() - contentWidth + getLeftPaddingOffset()) / 2 + getCompoundDrawablePadding();
            drawableBounds.offsetTo(textOffset, drawableBounds.top);
            compoundDrawables[RIGHT].setBounds(drawableBounds);
        }
    }
}
