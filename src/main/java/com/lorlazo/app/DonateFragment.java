/*
 * Shows six fixed donation amounts and an "other amount" option. Each opens the cached donation
 * URL with the chosen amount put in place of the AMTTOPAY placeholder. onPrepare finds the views,
 * attaches one shared listener, labels each amount row with the currency and stores the amount in
 * the row's tag. The listener reads that tag back or, for the other option, asks for an amount in
 * a dialog. An optional HTML donate message is shown with tappable links.
 */
package com.lorlazo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.util.IntentUtils;
import com.lorlazo.app1122.R;

public class DonateFragment extends BaseFragment {

    /**
     * Tappable amount rows; the first child of each must be a TextView, because onPrepare casts it
     * to set the label.
     */
    private LinearLayout layout18;
    private LinearLayout layout36;
    private LinearLayout layout50;
    private LinearLayout layout100;
    private LinearLayout layout180;
    private LinearLayout layout360;
    private LinearLayout layoutOtherAmount;
    private TextView donateMessageView;

    private void findViews() {
        donateMessageView = findView(R.id.tvSponsor);

        layout18 = findView(R.id.layout18);
        layout36 = findView(R.id.layout36);
        layout50 = findView(R.id.layout50);
        layout100 = findView(R.id.layout100);
        layout180 = findView(R.id.layout180);
        layout360 = findView(R.id.layout360);
        layoutOtherAmount = findView(R.id.layoutOtherAmount);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.donate);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
        super.onPrepare(savedInstanceState, flags);

        // Unlike ContactFragment and MainFragment, views and listeners are bound on every
        // onPrepare, restored or not, so the labels and tags are rewritten each time.
        findViews();

        AmountClickListener amountClickListener = new AmountClickListener();
        layout18.setOnClickListener(amountClickListener);
        layout36.setOnClickListener(amountClickListener);
        layout50.setOnClickListener(amountClickListener);
        layout100.setOnClickListener(amountClickListener);
        layout180.setOnClickListener(amountClickListener);
        layout360.setOnClickListener(amountClickListener);
        layoutOtherAmount.setOnClickListener(amountClickListener);

        // Both the labels and the tags come from this array, so the amount shown and the amount
        // sent stay equal. With a currency of "£", layout36 shows "£36" and its tag holds "36".
        String[] amounts = new String[]{"18", "36", "50", "100", "180", "360"};

        // each amount layout keeps its amount in the tag for the click listener
        ((TextView) layout18.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[0]);
        layout18.setTag(amounts[0]);

        ((TextView) layout36.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[1]);
        layout36.setTag(amounts[1]);

        ((TextView) layout50.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[2]);
        layout50.setTag(amounts[2]);

        ((TextView) layout100.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[3]);
        layout100.setTag(amounts[3]);

        ((TextView) layout180.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[4]);
        layout180.setTag(amounts[4]);

        ((TextView) layout360.getChildAt(0)).setText(activity.cachedData.info.currency + amounts[5]);
        layout360.setTag(amounts[5]);

        // An empty message skips this block and leaves the view untouched.
        if (!TextUtils.isEmpty(activity.cachedData.info.donateMessage)) {
            // The message is placed into the styled div as is, so any HTML in it is kept. Linkify
            // and LinkMovementMethod then make the links in the text tappable.
            String donateMessageHtml = String.format("<div style=\"font-family:Helvetica;color:white\">%s</div>", activity.cachedData.info.donateMessage);
            donateMessageView.setText(Html.fromHtml(donateMessageHtml));
            Linkify.addLinks(donateMessageView, Linkify.ALL);
            donateMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public String getScreenName() {
        return "FragmentDonate";
    }

    private class AmountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Every other layout that uses this listener had its tag set in onPrepare, and that
            // tag becomes the amount.
            if (view.getId() == R.id.layoutOtherAmount) {
                showOtherAmountDialog();
            } else {
                // Replaces every AMTTOPAY occurrence, so a template ending in amount=AMTTOPAY
                // becomes amount=100 for the 100 row. The URL opens only when checkInternet
                // returns true.
                String donateUrl = activity.cachedData.donateUrl.replace("AMTTOPAY", (String) view.getTag());
                if (activity.checkInternet()) {
                    IntentUtils.openUrl(activity, donateUrl);
                }
            }
        }

        /**
         * Only OK reads the entry; Cancel has no listener, so it just closes the dialog.
         */
        private void showOtherAmountDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.other_amount);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_other_amount, null, false);
            builder.setView(view);

            final EditText editText = view.findViewById(R.id.etAmt);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is used as typed; an empty field puts an empty string in place of
                    // AMTTOPAY.
                    String amount = editText.getText().toString();
                    String donateUrl = activity.cachedData.donateUrl.replace("AMTTOPAY", amount);
                    if (activity.checkInternet()) {
                        IntentUtils.openUrl(activity, donateUrl);
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();

            // Posted so it runs after the dialog's views are attached, when the field can take
            // focus and the soft keyboard can open.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If getSystemService returns null, the keyboard is simply not requested.
                    if (inputMethodManager != null) {
                        editText.requestFocus();
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }
}
