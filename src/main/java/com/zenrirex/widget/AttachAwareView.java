/*
 * A plain View that keeps an attached flag in step with window attachment and tells an optional
 * AttachListener after each attach and detach. super runs first, then the flag changes, then the
 * listener is called. Setting a listener replaces the previous one, and null stops the
 * notifications.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AttachAwareView extends View {

  private boolean attached;
  private AttachListener listener;

  public AttachAwareView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AttachAwareView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setListener(AttachListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.attached = true;
    if (listener != null) listener.onAttached(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.attached = false;
    if (listener != null) listener.onDetached(this);
  }

  public interface AttachListener {
    void onAttached(View v);

    void onDetached(View v);
  }
}
