/*
 * Wraps a platform Dialog around an inflated layout holding a title, content text, an EditText and
 * an eye icon that toggles password visibility. Callers set the texts, the editor's input type and
 * hint, opt in to the negative and finish buttons, and then call show. The finish button hands the
 * dialog, the editor and the clicked view to its listener, which reads the text and decides
 * whether to dismiss; this class never dismisses the dialog itself.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class InputDialog extends WDialog {
    /**
     * Callback for the finish button. It receives the editor so the caller can read what was
     * typed.
     */
    public interface InputFinishListener {
        void onFinish(Dialog dialog, EditText editor, View view);
    }

    private Dialog dialog;
    private View dialogView;
    private EditText editor;
    /**
     * Eye toggle whose selected state records whether the password is currently shown as plain
     * text.
     */
    private ImageView viewPsd;

    public InputDialog(Context context) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialogView = View.inflate(context, R.layout.dialog_view_input, null);
        dialog.setContentView(dialogView);
        editor = (EditText) dialogView.findViewById(R.id.editor);
        viewPsd = (ImageView) dialogView.findViewById(R.id.view_psd);
        // Starts deselected with the hidden-text icon. The editor's input type is not touched
        // here, so it stays as set by the layout or setEditorInputType until the first toggle.
        viewPsd.setBackgroundResource(R.drawable.ic_visibility_off_black_24dp);
        viewPsd.setSelected(false);
        viewPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPsd.setSelected(!viewPsd.isSelected());
                viewPsd.setBackgroundResource(viewPsd.isSelected() ? R.drawable.ic_visibility_black_24dp : R.drawable.ic_visibility_off_black_24dp);
                // Each toggle replaces the whole input type with text plus visible-password or
                // text plus password. Any other flags set through setEditorInputType are
                // discarded.
                editor.setInputType(viewPsd.isSelected() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    /**
     * show view psd for input type of password
     *
     * @param show true == visible, false == gone
     */
    public void showViewPsd(boolean show) {
        viewPsd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        tvTitle.setText(title);
    }

    public void setEditorContent(String content) {
        editor.setText(content);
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

    public void setContentTextColor(@ColorInt int color) {
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        tvContent.setTextColor(color);
    }

    /**
     * The button is made visible only by this call. Clicks pass the dialog to the listener, which
     * must not be null and must dismiss the dialog itself if needed; a second call replaces the
     * label and listener.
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

    /**
     * Same pattern as the negative button, but the listener also receives the editor. The dialog
     * stays open until the listener dismisses it.
     */
    public void addFinishButton(@StringRes int stringRes, final InputFinishListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.positive);
        setTextForButton(button, stringRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFinish(dialog, editor, view);
            }
        });
    }

    public void setEditorInputType(int type) {
        editor.setInputType(type);
    }

    public void setEditorHint(@StringRes int stringRes) {
        editor.setHint(stringRes);
    }

    private void setTextForButton(WTextView button, @StringRes int stringRes) {
        button.setText(stringRes);
        button.setVisibility(View.VISIBLE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
