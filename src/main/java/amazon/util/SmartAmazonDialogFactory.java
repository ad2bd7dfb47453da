package amazon.util;

import amazon.dialog.AmazonNoNetworkConnectionDialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Creates Amazon-themed dialogs
 */
public class SmartAmazonDialogFactory {

    /**
     * Creates a dialog for the users that is displayed when there is no network connection.
     *
     * @param context the context to create the dialog
     * @return the dialog
     */
    public AlertDialog createNoNetworkConnectionDialog(final Context context) {
        // Builds a new dialog on every call; nothing is cached or shared between callers.
        return new AmazonNoNetworkConnectionDialog(context);
    }
}
