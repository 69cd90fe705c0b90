/*
 * Android UI helpers for hiding the soft keyboard, building simple one-button alert dialogs from
 * strings or resource ids, tinting drawables and image views with a color resource, and telling
 * whether an editor action or key event means "done".
 */
package com.zenrirex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class UiUtils {

    /**
     * Hides the on-screen keyboard if a view of the activity currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        // Any exception, including a null activity, is swallowed, so the method never throws.
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        catch (Exception ignored) { }
    }

    @Deprecated
    public static void showDialog(Context context, String title, String message, String okText) {
        showDialog(context, title, message, okText, null);
    }

    @Deprecated
    public static void showDialog(Context context, int titleResId, int messageResId, int okResId) {
        showDialog(context, titleResId, messageResId, okResId, null);
    }

    @Deprecated
    public static void showDialog(Context context, String title, String message, String okText, DialogInterface.OnClickListener okClickCallback) {
        // Each null part is left off the dialog. With a null okText there is no button, and the
        // dialog can only be dismissed by the usual back or outside-touch behaviour.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if (title != null) {
            b.setTitle(title);
        }
        if (message != null) {
            b.setMessage(message);
        }
        if (okText != null) {
            b.setPositiveButton(okText, okClickCallback);
        }
        b.create()
         .show();
    }

    @Deprecated
    public static void showDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener okClickCallback) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // Only positive ids are used, since 0 is not a valid resource id. Passing 0 leaves out
        // that part of the dialog.
        if (titleResId > 0) {
            b.setTitle(titleResId);
        }
        if (messageResId > 0) {
            b.setMessage(messageResId);
        }
        if (okResId > 0) {
            b.setPositiveButton(okResId, okClickCallback);
        }
        b.create()
         .show();
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int colorResId) {
        // The drawable is wrapped and mutated before tinting, so the tint does not spread to other
        // drawables loaded from the same resource. Callers must use the returned drawable, which
        // may differ from the one passed in.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorResId));
        return drawable;
    }

    public static void tintImageView(Context context, ImageView imageView, int colorResId) {
        // Requires the image view to already have a drawable, because that drawable is wrapped and
        // tinted before being set back.
        imageView.setImageDrawable(tintDrawable(context, imageView.getDrawable(), colorResId));
    }

    public static boolean isDoneKey(int actionId, KeyEvent event) {
        // The four IME action ids count as done. A hardware Enter counts only on its key-down
        // event with IME_NULL, so the matching key-up does not trigger a second time.
        return actionId == EditorInfo.IME_ACTION_DONE ||
               actionId == EditorInfo.IME_ACTION_GO ||
               actionId == EditorInfo.IME_ACTION_SEND ||
               actionId == EditorInfo.IME_ACTION_SEARCH ||
               (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }
}
