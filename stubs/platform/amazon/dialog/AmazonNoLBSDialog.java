/*
 * Stand-in for the device platform's location-services dialog (amazon.dialog): it says location
 * services are off and offers their settings.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class AmazonNoLBSDialog extends AlertDialog {

    public AmazonNoLBSDialog(final Context context) {
        super(context);
        setTitle("Location services are off");
        setMessage("Turn on location services to see the weather where you are.");
        setButton(BUTTON_POSITIVE, "Settings", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }
}
