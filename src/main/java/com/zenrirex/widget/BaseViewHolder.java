package com.zenrirex.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView holder with a typed view lookup.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * The return type is inferred from the assignment, so a wrong type fails there with
   * ClassCastException.
   */
  public <T extends View> T findView(int viewId) {
    return itemView.findViewById(viewId);
  }
}
