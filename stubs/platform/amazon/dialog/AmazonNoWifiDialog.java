/*
 * Stand-in for the device platform's no-connection dialog (amazon.dialog): it says there is no
 * network connection and offers the Wi-Fi settings or cancel, each reported to the listener.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AmazonNoWifiDialog extends AlertDialog {
    private AmazonOnDialogButtonClickListener mListener;

    public AmazonNoWifiDialog(Context context) {
        super(context);
        setTitle("No network connection");
        setMessage("Connect to a Wi-Fi network to get the latest weather.");
        setButton(BUTTON_POSITIVE, "Settings", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onPositiveButtonClick(dialog);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
                if (mListener != null) {
                    mListener.onNegativeButtonClick(dialog);
                }
            }
        });
    }

    public void setOnButtonClickListener(AmazonOnDialogButtonClickListener listener) {
        mListener = listener;
    }
}
