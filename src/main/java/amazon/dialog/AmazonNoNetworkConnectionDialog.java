/*
 * Adapts the parent dialog's two-method button callback to separate
 * DialogInterface.OnClickListener instances for the negative and positive buttons. The constructor
 * installs one shim as the parent's button listener, and setButtonListener stores the per-button
 * listeners that the shim reads at click time. A button whose listener is still null is ignored.
 */
package amazon.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that is displayed when there is no network connection.
 */
public class AmazonNoNetworkConnectionDialog extends AmazonNoWifiDialog {

    /**
     * Both start as null and are read at click time, so setButtonListener may be called at any
     * time after construction.
     */
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;

    /**
     * Each forwarded call passes this dialog, not the dialog argument it received, together with
     * the matching BUTTON_ constant as the which value.
     */
    private final AmazonOnDialogButtonClickListener mOldListenerShim =
            new AmazonOnDialogButtonClickListener() {

        @Override
        public void onNegativeButtonClick(final DialogInterface dialog) {
            if (mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(AmazonNoNetworkConnectionDialog.this,
                        DialogInterface.BUTTON_NEGATIVE);
            }
        }

        @Override
        public void onPositiveButtonClick(final DialogInterface dialog) {
            if (mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(AmazonNoNetworkConnectionDialog.this,
                        DialogInterface.BUTTON_POSITIVE);
            }
        }

    };

    /**
     * @param context the context to create the dialog
     */
    public AmazonNoNetworkConnectionDialog(final Context context) {
        super(context);

        // Registered once here; later changes to the stored listeners take effect without
        // registering again.
        setOnButtonClickListener(mOldListenerShim);
    }

    /**
     * Only BUTTON_NEGATIVE and BUTTON_POSITIVE are accepted; passing null clears that button's
     * listener, and any other value, such as BUTTON_NEUTRAL, throws IllegalArgumentException.
     */
    public void setButtonListener(final int whichButton, final DialogInterface.OnClickListener listener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                mNegativeButtonListener = listener;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                mPositiveButtonListener = listener;
                break;
            default:
                throw new IllegalArgumentException("Unsupported button: " + whichButton);
        }
    }

}
