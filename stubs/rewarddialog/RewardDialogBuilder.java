// Stand-in for the reward dialog library's builder: stores the style and builds a RewardDialog.
package rewarddialog;

import android.content.Context;

public class RewardDialogBuilder {

    final Context context;
    final RewardDialog.Listener listener;
    String titleFont, messageFont, positiveButtonDrawable, negativeButtonDrawable;
    int titleColor, titleBackgroundColor, titleSize = 20, messageBackgroundColor, radius, messageColor;
    int messageSize = 16, backgroundColor = 0xFFFFFFFF, buttonTextColor, buttonTextSize = 14, buttonColor;
    int buttonHeight;
    int[] buttonPadding = new int[4];

    private RewardDialogBuilder(Context context, RewardDialog.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static RewardDialogBuilder create(Context context, RewardDialog.Listener listener) {
        return new RewardDialogBuilder(context, listener);
    }

    public RewardDialogBuilder setTitleFont(String font) { titleFont = font; return this; }
    public RewardDialogBuilder setMessageFont(String font) { messageFont = font; return this; }
    public RewardDialogBuilder setTitleColor(int color) { titleColor = color; return this; }
    public RewardDialogBuilder setTitleBackgroundColor(int color) { titleBackgroundColor = color; return this; }
    public RewardDialogBuilder setTitleSize(int size) { titleSize = size; return this; }
    public RewardDialogBuilder setMessageBackgroundColor(int color) { messageBackgroundColor = color; return this; }
    public RewardDialogBuilder setRadius(int radius) { this.radius = radius; return this; }
    public RewardDialogBuilder setMessageColor(int color) { messageColor = color; return this; }
    public RewardDialogBuilder setMessageSize(int size) { messageSize = size; return this; }
    public RewardDialogBuilder setBackgroundColor(int color) { backgroundColor = color; return this; }
    public RewardDialogBuilder setButtonTextColor(int color) { buttonTextColor = color; return this; }
    public RewardDialogBuilder setButtonTextSize(int size) { buttonTextSize = size; return this; }
    public RewardDialogBuilder setButtonColor(int color) { buttonColor = color; return this; }
    public RewardDialogBuilder setPositiveButtonDrawable(String name) { positiveButtonDrawable = name; return this; }
    public RewardDialogBuilder setNegativeButtonDrawable(String name) { negativeButtonDrawable = name; return this; }
    public RewardDialogBuilder setButtonHeight(int px) { buttonHeight = px; return this; }

    public RewardDialogBuilder setButtonPadding(int left, int top, int right, int bottom) {
        buttonPadding = new int[] {left, top, right, bottom};
        return this;
    }

    public RewardDialog build() {
        return new RewardDialog(this);
    }
}
