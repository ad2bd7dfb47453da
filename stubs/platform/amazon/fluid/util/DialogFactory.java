/*
 * Stand-in for the device platform's dialog factory (amazon.fluid.util): d gives the no-connection
 * dialog.
 */
package amazon.fluid.util;

import amazon.dialog.AmazonNoWifiDialog;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogFactory {

    public static AlertDialog d(Activity activity) {
        return new AmazonNoWifiDialog(activity);
    }
}
