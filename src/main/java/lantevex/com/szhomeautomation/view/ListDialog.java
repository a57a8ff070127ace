/*
 * Dialog shell around a list layout: a title, a ListView that callers fill through getListView,
 * and optional negative and positive buttons. Touching outside cancels it by default, and
 * setCanceledOnTouchOutside can turn that off. Buttons only forward clicks together with the
 * dialog; dismissing is left to the listener.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class ListDialog extends WDialog {
    private Dialog dialog;
    private View dialogView;

    public ListDialog(Context context) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialogView = View.inflate(context, R.layout.dialog_view_list, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        tvTitle.setText(title);
    }

    public void setTitle(@StringRes int stringRes) {
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        tvTitle.setText(stringRes);
    }

    /**
     * Returns the layout's own ListView so callers can set its adapter and item handling; the view
     * is looked up again on each call.
     */
    public ListView getListView() {
        return (ListView) dialogView.findViewById(R.id.list_view);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Reveals the button with the given label. The listener must not be null because it is called
     * directly on click, and calling this again replaces it.
     */
    public void addNegativeButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.negative);
        setTextForButton(button, stringRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(dialog, view);
            }
        });
    }

    public void addPositiveButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.positive);
        setTextForButton(button, stringRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(dialog, view);
            }
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Hands the listener straight to the platform dialog, so it runs on every dismiss, whether
     * from a button listener, an outside touch or the back key.
     */
    public void setOnDismissLisnener(DialogInterface.OnDismissListener onDismissLisnener) {
        dialog.setOnDismissListener(onDismissLisnener);
    }

    private void setTextForButton(WTextView button, @StringRes int stringRes) {
        button.setText(stringRes);
        button.setVisibility(View.VISIBLE);
    }
}
