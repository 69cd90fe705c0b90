/*
 * Sizes a TextView's text to fill its box whenever the text or the view size changes. fitText
 * steps the size one pixel at a time and applies the last size that fit. Fitting is judged by
 * StaticLayout line count and by lines times font line height, bounded by minTextSize, an optional
 * maxTextSize and maxLines. A listener hears the chosen size before it is applied, and
 * setRefitEnabled(false) hands both events back to the superclass.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@Deprecated
public class AutoFitTextView extends AppCompatTextView {
// Constructors
  public AutoFitTextView(Context context) {
    // With no attributes, maxLines stays null, so fitText puts no limit on the line count.
    super(context);
    initialize();
  }

  /**
   * attrs must not be null here. maxLines defaults to 1 and textAllCaps to false when the
   * attributes are absent.
   */
  public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    initialize();
    String androidns = "http://schemas.android.com/apk/res/android";
    setMaxLines(attrs.getAttributeIntValue(androidns, "maxLines", 1));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      setAllCaps(attrs.getAttributeBooleanValue(androidns, "textAllCaps", false));
    }
  }

  public AutoFitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
    String androidns = "http://schemas.android.com/apk/res/android";
    setMaxLines(attrs.getAttributeIntValue(androidns, "maxLines", 1));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      setAllCaps(attrs.getAttributeBooleanValue(androidns, "textAllCaps", false));
    }
  }

  // Instance Variables
  private boolean refitEnabled;
  /**
   * Lower bound in pixels for every size fitText picks; defaults to 5.
   */
  private float minTextSize;
  /**
   * null means there is no upper bound.
   */
  private Float maxTextSize;
  private TextPaint textPaint;
  private Integer maxLines;
  private boolean allCaps;
  private OnTextSizeResolvedListener textSizeListener;

  private void initialize() {
    refitEnabled = true;
    maxTextSize = null;
    minTextSize = 5;
    textPaint = new TextPaint();
    setIncludeFontPadding(false);
    setLineSpacing(0, 1.0f);
  }

  @Override
  public void setMaxLines(int lines) {
    super.setMaxLines(lines);
    maxLines = lines;
  }

  @Override
  public void setAllCaps(boolean allCaps) {
    // Below ICE_CREAM_SANDWICH the call does nothing, so allCaps stays false and fitText measures
    // the text as given.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      super.setAllCaps(allCaps);
      this.allCaps = allCaps;
    }
  }

  public interface OnTextSizeResolvedListener {
    void onTextSizeResolved(float textSize);
  }

  private void fitText(String text, int availableWidth, int availableHeight) {
    // Skips fitting until the view has a real size; onSizeChanged calls again once it does.
    if (availableWidth <= 0 || availableHeight <= 0) return;

    if (allCaps) {
      text = text.toUpperCase();
    }

    // Padding is taken off so the box that is measured matches the area the text is drawn in.
    availableWidth = availableWidth - this.getPaddingLeft() - this.getPaddingRight();
    availableHeight = availableHeight - this.getPaddingTop() - this.getPaddingBottom();

    float initialSize = this.getTextSize();
    float targetSize = initialSize;
    boolean restartFromMin = true;

    textPaint.set(this.getPaint());
    textPaint.setTextSize(targetSize);

    // Grows from the current size while the text still fits; if it fits even once, restartFromMin
    // becomes false and the second pass is skipped.
    while (targetSize > minTextSize &&
        (maxLines == null || countLines(text, textPaint, targetSize, availableWidth) <= maxLines) &&
        (countLines(text, textPaint, targetSize, availableWidth) * measureLineHeight(text)) < availableHeight) {
      restartFromMin = false;
      targetSize++;


      // maxTextSize + 1 is stored so that the final minus one lands exactly on the cap; for
      // example, a max of 30 gives 31, then 30.
      if (maxTextSize != null && targetSize > maxTextSize) {
        targetSize = maxTextSize + 1;
        break;
      }

      textPaint.set(this.getPaint());
      textPaint.setTextSize(targetSize);
    }

    // If the first pass never grew the text, start again from the minimum size.
    if (restartFromMin) {
      targetSize = minTextSize;
      textPaint.set(this.getPaint());
      textPaint.setTextSize(targetSize);

      // While the text still fits the line limit and the height.
      while ((maxLines == null || countLines(text, textPaint, targetSize, availableWidth) <= maxLines) &&
          countLines(text, textPaint, targetSize, availableWidth) * measureLineHeight(text) < availableHeight) {
        // Grow by one.
        targetSize++;

        if (maxTextSize != null && targetSize > maxTextSize) {
          targetSize = maxTextSize + 1;
          break;
        }

        // Prepare for next loop.
        textPaint.set(this.getPaint());
        textPaint.setTextSize(targetSize);
      }
    }
    // Each loop stops one step past the last size that fit, so one is taken back. For example,
    // starting at 12, if 12, 13 and 14 fit but 15 does not, the loop exits at 15 and 14 is
    // applied. If even minTextSize fails, the result stays at minTextSize.
    targetSize = Math.max(targetSize - 1, minTextSize);

    if (textSizeListener != null) {
      textSizeListener.onTextSizeResolved(targetSize);
    }

    // Set the size.
    applyTextSize(targetSize);
  }

  /**
   * @param refitEnabled enabled or disables AutoFitText.
   */
  public void setRefitEnabled(boolean refitEnabled) {
    this.refitEnabled = refitEnabled;
  }

  /**
   * Returns the number of lines calculated with StaticLayout. Returns 1 if width is less
   * than or equal to zero.
   *
   * @param text      Cleaned-up string that will be drawn.
   * @param textPaint TextPaint object that was copied from the TextView.
   * @param textSize  Resolved text size.
   * @param width     Width in case we want to do wrapping here.
   * @return Line count!
   */
  private static int countLines(String text, TextPaint textPaint,
                                float textSize, float width) {
    if (width <= 0) return 1;
    StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width,
        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    return staticLayout.getLineCount();
  }

  /**
   * Height of one line at textPaint's current size, rounded up to a whole pixel: descent minus
   * ascent (ascent is negative) plus leading.
   */
  private float measureLineHeight(String text) {
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent +
        fontMetrics.leading);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    // The text is always stored as SPANNABLE, whatever buffer type the caller asked for.
    super.setText(text, TextView.BufferType.SPANNABLE);
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start,
                               final int beforeLength, final int afterLength) {
    if (refitEnabled) {
      // Uses the current view size, which is 0 before the first layout, so fitText returns at once
      // until then.
      fitText(text.toString(), this.getWidth(), this.getHeight());
    } else {
      super.onTextChanged(text, start, beforeLength, afterLength);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (refitEnabled) {
      // Refits only when a dimension actually changed.
      if (w != oldw || h != oldh) {
        fitText(this.getText().toString(), w, h);
      }
    } else {
      super.onSizeChanged(w, h, oldw, oldh);
    }
  }

  private void applyTextSize(float textSize) {
    // The size is set in pixels, and this changes getTextSize. The next fitText therefore starts
    // its first pass from the size just applied.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  public float getMinTextSize() {
    return minTextSize;
  }

  /**
   * Takes whole pixels; it is the floor for both passes and for the final size.
   */
  public void setMinTextSize(int minTextSize) {
    this.minTextSize = minTextSize;
  }

  public float getMaxTextSize() {
    return maxTextSize;
  }

  /**
   * Passing null removes the cap.
   */
  public void setMaxTextSize(Float maxTextSize) {
    this.maxTextSize = maxTextSize;
  }

  public void setOnTextSizeResolvedListener(OnTextSizeResolvedListener l) {
    this.textSizeListener = l;
  }
}
