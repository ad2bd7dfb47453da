/*
 * Stand-in for the device platform's dialog button callback (amazon.dialog).
 */
package amazon.dialog;

import android.content.DialogInterface;

public interface AmazonOnDialogButtonClickListener {

    void onPositiveButtonClick(DialogInterface dialog);

    void onNegativeButtonClick(DialogInterface dialog);
}
