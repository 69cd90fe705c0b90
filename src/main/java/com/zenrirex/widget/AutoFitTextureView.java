package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A TextureView that, once a ratio is set, shrinks one side so the measured size matches that
 * ratio.
 */
public class AutoFitTextureView extends TextureView {
  // The ratio defined by width:height, e.g.
  // 1:1 for a square, 4:3 for "4 by 3", 16:9 and so on.
  private int ratioWidth;
  private int ratioHeight;

  public AutoFitTextureView(Context context) {
    this(context, null);
    // The chained constructor has already set both to 0, so these repeat that and leave the view
    // unconstrained.
    this.ratioWidth = 0;
    this.ratioHeight = 0;
  }

  public AutoFitTextureView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    this.ratioWidth = 0;
    this.ratioHeight = 0;
  }

  public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.ratioWidth = 0;
    this.ratioHeight = 0;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    // Keep aspect ratio.
    if (ratioWidth == 0 || ratioHeight == 0) {
      // No ratio set, use the measured size.
      setMeasuredDimension(width, height);
    } else if (width < height * ratioWidth / ratioHeight) {
      // Height follows the width.
      setMeasuredDimension(width, width * ratioHeight / ratioWidth);
    } else {
      // Width follows the height.
      setMeasuredDimension(height * ratioWidth / ratioHeight, height);
    }
  }
}
