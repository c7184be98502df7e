/*
 * Once the field has text and the normal hint no longer shows, the hint is drawn as a smaller
 * label in extra top padding.
 */
package com.garveno.jetlagbegone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that keeps its hint visible as a small label above
 * the text once text is entered.
 */
public class FloatingHintAutoCompleteTextView extends AutoCompleteTextView {

	private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatingHintAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The label is 60% of the text size: 20px text gives a 12px label, and the top padding
		// grows by 12.
		hintPaint.setTextSize(getTextSize() * 0.6f);
		setPadding(getPaddingLeft(), getPaddingTop() + (int) hintPaint.getTextSize(),
				getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence hint = getHint();
		if (hint != null && length() > 0) {
			hintPaint.setColor(getCurrentHintTextColor());
			// Adding the scroll offsets keeps the label at the visible top-left, and the y value
			// is the label's baseline.
			canvas.drawText(hint.toString(), getScrollX() + getCompoundPaddingLeft(),
					getScrollY() + hintPaint.getTextSize(), hintPaint);
		}
	}
}
