/*
 * Base for the dialog wrappers. It shares the button-click and dismiss callbacks, the ButtonType
 * set, and the hex colour strings that LoadingDialog passes to WTextView selectors; it holds no
 * Dialog itself.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class WDialog {
    public interface ButtonClickListener {
        void onClick(Dialog dialog, View view);
    }

    public enum ButtonType {
        NEGATIVE, NEUTRAL, POSITIVE, DANGEROUS
    }

    protected String colorNormal = "#ffffff";
    protected String colorNeagtive = "#9e9e9e";
    protected String colorNeutral = "#616161";
    protected String colorPositive = "#00897b";
    protected String colorDangerous = "#f44336";

    public interface DialogDismissListener {
        void onDialogDismiss(DialogInterface dialog);
    }
}
