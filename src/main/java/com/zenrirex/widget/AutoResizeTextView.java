package com.zenrirex.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An extension of TextView that automatically resizes text to fit perfectly within the bounds
 * of the TextView. It will for instance expand/contract the text (in small steps) to match
 * the the available TextView.
 * <p/>
 * Set minimum text size (in pixels), used for resizing contracting.
 * <code>setMinTextSize</code>
 * Set maximum text size (in pixels), used for resizing expanding.
 * <code>setMaxTextSize</code>
 * You can disable or enable growing and shrinking.
 * <code>setAllowGrow</code>, <code>setAllowShrink</code>
 * Alternatively a listener can be attached to the TextView that gets notified on text resize.
 * <code>setOnResizeListener</code>
 */
public class AutoResizeTextView extends AppCompatTextView {
  // Constructors
  public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    applyAttributes(attrs);
  }

  public AutoResizeTextView(Context context, AttributeSet attrs) {
    // applyAttributes runs twice on this path; the second run sets the same values again.
    this(context, attrs, 0);

    applyAttributes(attrs);
  }

  private void applyAttributes(AttributeSet attrs) {
    if (attrs != null) {
      String androidns = "http://schemas.android.com/apk/res/android";
      setMaxLines(attrs.getAttributeIntValue(androidns, "maxLines", 1));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        setAllCaps(attrs.getAttributeBooleanValue(androidns, "textAllCaps", false));
      }
    }
    // baseTextSize is the size that every resize starts from again; the setTextSize overrides keep
    // it current.
    baseTextSize = getTextSize();
    // The superclass read the layout before these fields were set, so its values are taken here.
    lineSpacingMultiplier = getLineSpacingMultiplier();
    lineSpacingExtra = getLineSpacingExtra();
    includeFontPadding = getIncludeFontPadding();
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start,
      final int before, final int after) {
    needsMeasure = true;
    // Goes back to the base size so the next layout measures the new text from the start, not from
    // the last fitted size.
    resetTextSize();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Only marks the view for a new measurement; the resize itself happens in onLayout.
    if (w != oldw || h != oldh) {
      needsMeasure = true;
    }
  }

  // Instance Variables
  private boolean allowGrow = true;
  private boolean allowShrink = true;
  private boolean includeFontPadding;
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0;
  private int layoutHeight;
  private int layoutWidth;
  private int lineCount;
  private boolean fitsLines;
  private boolean needsMeasure = false;
  private float baseTextSize;
  private float minTextSize = 5;
  private float maxTextSize = 0;
  private Integer maxLines;
  private OnResizeListener resizeListener;
  private boolean allCaps;
  private ArrayList<Integer> lineBreaks;
  protected boolean sideways;

  // Interface
  public interface OnResizeListener {
    void onResize(TextView textView, float oldSize, float newSize);
  }

  // Setters and Getters
  public void setOnResizeListener(OnResizeListener listener) {
    resizeListener = listener;
  }

  @Override
  public void setTextSize(float size) {
    super.setTextSize(size);
    baseTextSize = getTextSize();
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);
    baseTextSize = getTextSize();
  }

  @Override
  public void setLineSpacing(float add, float mult) {
    super.setLineSpacing(add, mult);
    lineSpacingMultiplier = mult;
    lineSpacingExtra = add;
  }

  @Override
  public void setIncludeFontPadding(boolean includepad) {
    super.setIncludeFontPadding(includepad);
    includeFontPadding = includepad;
  }

  public void setMaxTextSize(float size) {
    maxTextSize = size;
    requestLayout();
    invalidate();
  }

  public float getMaxTextSize() {
    return maxTextSize;
  }

  public void setMinTextSize(float minTextSize) {
    this.minTextSize = minTextSize;
    requestLayout();
    invalidate();
  }

  public float getMinTextSize() {
    return minTextSize;
  }

  public void resetTextSize() {
    if (baseTextSize > 0) {
      // Calls the superclass directly so baseTextSize is not touched.
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Only re-autoResize if the layout or the text has changed.
    if (changed || needsMeasure) {
      // In sideways mode width and height are swapped before fitting, so text laid out along the
      // long side is measured against that side.
      if (sideways) {
        int widthLimit = (right - left) - getCompoundPaddingLeft()
            - getCompoundPaddingRight();
        int heightLimit = (bottom - top) - getCompoundPaddingBottom()
            - getCompoundPaddingTop();
        autoResize(heightLimit, widthLimit);
      } else {
        int widthLimit = (right - left) - getCompoundPaddingLeft()
            - getCompoundPaddingRight();
        int heightLimit = (bottom - top) - getCompoundPaddingBottom()
            - getCompoundPaddingTop();
         autoResize(widthLimit, heightLimit);
      }
    }
    super.onLayout(changed, left, top, right, bottom);
  }

  public void autoResize(int width, int height) {
    CharSequence text = getText();
    // Do not resize if the view does not have dimensions or there is no text.
    if (text == null || text.length() == 0 || height <= 0 || width <= 0 || baseTextSize == 0) {
      return;
    }

    // Make a list of the positions after whitespace, where lines may break.
    lineBreaks = new ArrayList<>();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || Character.isWhitespace(c)) lineBreaks.add(i+1);
    }

    if (allCaps) {
      text = text.toString().toUpperCase();
    }

    // Nothing to do if neither growing nor shrinking is allowed.
    if (!allowShrink && !allowGrow) return;

    if (getTransformationMethod() != null) {
      text = getTransformationMethod().getTransformation(text, this);
    }

    // Get the text view's paint object
    TextPaint textPaint = getPaint();
    // Store the text view's initial text size.
    final float oldSize = textPaint.getTextSize();

    // If there is a max text size set, use the lesser of that and the default text size.
    float targetSize = baseTextSize;

    boolean didShrink = false;

    // Shrinks one pixel at a time from the base size, capped by maxTextSize if set, until the text
    // fits the height, maxLines and word breaks, or reaches minTextSize.
    if (allowShrink) {
      if (maxTextSize > 0) {
        targetSize = Math.min(targetSize, maxTextSize);
      }

      measureLayout(text, textPaint, width, targetSize);

      // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes.
      while (((layoutHeight > height) ||
          (maxLines != null && lineCount > maxLines) ||
          !fitsLines) &&
          (targetSize > minTextSize)) {
        didShrink = true;
        targetSize--;
        measureLayout(text, textPaint, width, targetSize);
      }
    }

    boolean didGrow = false;

    // Growing is only tried if no shrinking was needed. It starts over from minTextSize and goes
    // up until something no longer fits or maxTextSize is reached.
    if (!didShrink && allowGrow) {
      targetSize = minTextSize;
      measureLayout(text, textPaint, width, targetSize);

      while (layoutHeight < height &&
          (maxTextSize == 0 || targetSize < maxTextSize) &&
          (maxLines == null || lineCount <= maxLines) &&
          fitsLines) {
        targetSize++;
        measureLayout(text, textPaint, width, targetSize);
        didGrow = true;
      }
    }

    // After growing, one is taken off if the last size measured did not fit. For example, a fit at
    // 20 that fails at 21 gives 20; a size that still fits at maxTextSize is kept. Still clamped to
    // min and max.
    if (didGrow) {
      // We scale down by one to ensure the layout fits within
      //  the view.
      if (layoutHeight >= height || (maxLines != null && lineCount > maxLines) || !fitsLines) {
        targetSize = Math.max(targetSize - 1, minTextSize);
      }
      if (maxTextSize > 0) {
        targetSize = Math.min(targetSize, maxTextSize);
      }
      measureLayout(text, textPaint, width, targetSize);
    }

    // Set the text size to the target; the superclass is called so baseTextSize is kept.
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);
    // Reapply the line spacing.
    setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

    if (resizeListener != null) {
      resizeListener.onResize(this, oldSize, targetSize);
    }

    // Cleared only at the end; the early returns leave it set, so the next layout tries again.
    needsMeasure = false;
  }

  private void measureLayout(CharSequence text, TextPaint textPaint, int width, float targetSize) {
    // Measures with a copy so the view's own paint keeps its size until setTextSize runs.
    TextPaint tempTextPaint = new TextPaint(textPaint);
    tempTextPaint.setTextSize(targetSize);
    StaticLayout layout = new StaticLayout(text,
            tempTextPaint, width, Layout.Alignment.ALIGN_NORMAL,
            lineSpacingMultiplier, lineSpacingExtra, includeFontPadding);

    lineCount = layout.getLineCount();
    layoutHeight = layout.getHeight();
    layoutWidth = layout.getWidth();

    // With n break points the text can fill at most n + 1 lines without splitting a word. Exactly
    // n + 1 lines is allowed only if every line after the first starts at a break point.
    boolean allLinesFit = lineCount <= (lineBreaks.size() + 1);
    if (lineCount == lineBreaks.size() + 1) {
      for (int lineIndex = 1; lineIndex < lineCount; lineIndex++) {
        // ArrayList.contains is a linear search, so each measurement costs lines times break
        // points.
        boolean newLineAtStart = lineBreaks.contains(layout.getLineStart(lineIndex));
        if (!newLineAtStart) {
          allLinesFit = false;
        }
      }
    }
    fitsLines = allLinesFit;
  }

  @Override
  public void setMaxLines(int lines) {
    super.setMaxLines(lines);
    maxLines = lines;
  }

  @Override
  public void setAllCaps(boolean allCaps) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      super.setAllCaps(allCaps);
      this.allCaps = allCaps;
    }
  }

  public void setAllowGrow(boolean allowGrow) {
    this.allowGrow = allowGrow;
  }

  public void setAllowShrink(boolean allowShrink) {
    this.allowShrink = allowShrink;
  }

  public void setSideways(boolean sideways) {
    this.sideways = sideways;
  }
}
