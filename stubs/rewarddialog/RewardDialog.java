// Stand-in for the reward dialog library's dialog: title, message, a close button (onClose) and a
// watch button (onWatchAd), styled by its builder. Cancelling it (back) counts as close.
package rewarddialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import premiumview.Style;

public class RewardDialog {

    public interface Listener {
        void onClose();

        void onWatchAd();
    }

    private final Dialog dialog;
    private final TextView title, message;
    private final Button closeButton, watchButton;

    RewardDialog(RewardDialogBuilder b) {
        Context context = b.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnCancelListener(d -> b.listener.onClose());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setCornerRadius(b.radius);
        dialog.getWindow().setBackgroundDrawable(background);

        title = text(context, b.titleFont, b.titleColor, b.titleBackgroundColor, b.titleSize);
        message = text(context, b.messageFont, b.messageColor, b.messageBackgroundColor, b.messageSize);
        root.addView(title);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        closeButton = button(b, b.negativeButtonDrawable, buttons);
        watchButton = button(b, b.positiveButtonDrawable, buttons);
        closeButton.setOnClickListener(v -> b.listener.onClose());
        watchButton.setOnClickListener(v -> b.listener.onWatchAd());
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private static TextView text(Context context, String font, int color, int backgroundColor, int size) {
        TextView view = Style.text(context, font, color, size);
        view.setBackgroundColor(backgroundColor);
        return view;
    }

    private static Button button(RewardDialogBuilder b, String drawable, LinearLayout row) {
        Button button = new Button(b.context);
        if (drawable != null) {
            button.setBackground(Style.drawable(b.context, drawable));
        } else {
            button.setBackgroundColor(b.buttonColor);
        }
        button.setTextColor(b.buttonTextColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.buttonTextSize);
        button.setPadding(b.buttonPadding[0], b.buttonPadding[1], b.buttonPadding[2], b.buttonPadding[3]);
        row.addView(button, new LinearLayout.LayoutParams(0,
                b.buttonHeight > 0 ? b.buttonHeight : ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setContent(RewardDialogContent content) {
        title.setText(content.title);
        message.setText(content.message);
        closeButton.setText(content.buttonText);
        watchButton.setText(content.premiumButtonText);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
