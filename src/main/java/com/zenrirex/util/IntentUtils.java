/*
 * Builds implicit intents for links, sharing, dialing, mail and maps, and sends most of them
 * through openIntent, which starts the intent only when some app resolves it and shows a toast
 * otherwise.
 */
package com.zenrirex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands common actions (links, sharing, calls, mail, directions) to other apps.
 */
public class IntentUtils {

    public static void openUrl(Context context, String url) {
        openIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "No application found to open " + url);
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with a null title lets the user pick the sharing app each time; this path goes
        // straight to startActivity rather than through openIntent.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer; Uri.encode escapes characters such as
        // '#' that would otherwise end the tel: URI early.
        openIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))), "No application found to call " + phone);
    }

    public static void sendEmail(Context context, String[] to, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI matches only email apps; recipients, subject and
        // body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        openIntent(context, intent, "No email application found");
    }

    /**
     * Opens a map at the coordinates, with the label on the pin; an address, when given, is
     * searched instead of the coordinates.
     */
    public static void openDirections(Context context, String latitude, String longitude, String label, String address) {
        // For example, 40.7, -74.0 and the label Shul give the query "40.7,-74.0(Shul)", which is
        // escaped before it goes after ?q=.
        String query = address != null ? address : latitude + "," + longitude + "(" + label + ")";
        openIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(query))), "No map application found");
    }

    /**
     * Starts the intent, or shows the message when no app handles it.
     */
    public static void openIntent(Context context, Intent intent, String messageWhenNothingHandlesIt) {
        // Starting an activity from an application or service context needs
        // FLAG_ACTIVITY_NEW_TASK, since there is no task to add it to.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, messageWhenNothingHandlesIt, Toast.LENGTH_LONG).show();
        }
    }
}
