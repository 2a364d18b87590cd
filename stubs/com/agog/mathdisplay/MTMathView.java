// Stand-in for the unserved library com.agog:mathdisplay. It is not the library's math renderer and
// does not rebuild one: it draws its latex source as one line of plain text, and its only parse
// check is for unbalanced braces. Only the members LaTeXView uses.
package com.agog.mathdisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.agog.mathdisplay.parse.MTParseError;
import com.agog.mathdisplay.parse.MTParseErrors;

public class MTMathView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final MTParseError lastError = new MTParseError();
	private String latex = "";
	private boolean displayErrorInline = true;

	public MTMathView(Context context) {
		this(context, null);
	}

	public MTMathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MTMathView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setColor(Color.BLACK);
		paint.setTextSize(20f);
	}

	public String getLatex() {
		return latex;
	}

	// Sets lastError when the braces do not balance; the text is drawn either way.
	public void setLatex(String value) {
		latex = value == null ? "" : value;
		int depth = 0;
		for (int i = 0; i < latex.length() && depth >= 0; i++) {
			char c = latex.charAt(i);
			boolean escaped = i > 0 && latex.charAt(i - 1) == '\\';
			if (c == '{' && !escaped) depth++;
			if (c == '}' && !escaped) depth--;
		}
		lastError.copyFrom(depth == 0 ? new MTParseError()
				: new MTParseError(MTParseErrors.MismatchBraces, "Mismatched braces: " + latex));
		requestLayout();
		invalidate();
	}

	public MTParseError getLastError() {
		return lastError;
	}

	public float getFontSize() {
		return paint.getTextSize();
	}

	public void setFontSize(float size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getTextColor() {
		return paint.getColor();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public boolean getDisplayErrorInline() {
		return displayErrorInline;
	}

	public void setDisplayErrorInline(boolean value) {
		displayErrorInline = value;
		invalidate();
	}

	private String shownText() {
		boolean failed = lastError.getErrorcode() != MTParseErrors.ErrorNone;
		if (!failed) return latex;
		return displayErrorInline ? lastError.getErrordesc() : "";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(shownText())) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - textHeight) / 2f;
		boolean failed = lastError.getErrorcode() != MTParseErrors.ErrorNone;
		int color = paint.getColor();
		if (failed) paint.setColor(Color.RED);
		canvas.drawText(shownText(), getPaddingLeft(), top - metrics.ascent, paint);
		paint.setColor(color);
	}
}
