/*
 * Builds a message dialog with a title, content and up to four buttons: negative, neutral,
 * positive and dangerous. Each add call reveals its button from the layout, sets its label and
 * forwards clicks, together with the dialog, to the listener. The listener must dismiss the dialog
 * itself if wanted. Callers set the texts and buttons, optionally the cancel flags, and then call
 * show.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class NoticeDialog extends WDialog {
    private Dialog dialog;
    private View dialogView;

    public NoticeDialog(Context context) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialogView = View.inflate(context, R.layout.dialog_view_notice, null);
        dialog.setContentView(dialogView);
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        tvTitle.setText(title);
    }

    public void setTitle(@StringRes int stringRes) {
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        tvTitle.setText(stringRes);
    }

    public void setContent(String content) {
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        tvContent.setText(content);
    }

    public void setContent(@StringRes int stringRes) {
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        tvContent.setText(stringRes);
    }

    /**
     * Each button is a separate view, so calling one add method twice replaces only that button's
     * label and listener. The listener must not be null.
     */
    public void addNegativeButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.negative);
        setTextAndListenerForButton(button, stringRes, listener);
    }

    public void addNeutralButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.neutral);
        setTextAndListenerForButton(button, stringRes, listener);
    }

    public void addPositiveButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.positive);
        setTextAndListenerForButton(button, stringRes, listener);
    }

    public void addDangrousButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.dangerous);
        setTextAndListenerForButton(button, stringRes, listener);
    }

    /**
     * Unlike LoadingDialog, no colour selector is applied here, so each button keeps its layout
     * styling.
     */
    private void setTextAndListenerForButton(WTextView button, @StringRes int stringRes, final ButtonClickListener listener) {
        button.setText(stringRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(dialog, view);
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Maps to setCancelable: false stops the back key from cancelling. This is separate from the
     * outside-touch flag.
     */
    public void setCanceled(boolean cancel) {
        dialog.setCancelable(cancel);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
