// Stand-in for the premium UI library's view: a close button (onBackRequested), title, subtitle,
// feature lines and purchase options. A purchase goes to the billing stand-in; its answer is shown
// in the footer.
package premiumview;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class PremiumView {

    public interface Listener {
        void onBackRequested();
    }

    /** The products offered, in order; the builder's option count takes the first ones. */
    static final String[][] OPTIONS = {
            {"premium_monthly", "Monthly"}, {"premium_yearly", "Yearly"}, {"premium_lifetime", "Lifetime"}};

    private final PremiumViewBuilder b;
    private final Activity activity;
    private final ScrollView view;
    private final LinearLayout features;
    private final TextView footer;

    PremiumView(PremiumViewBuilder builder) {
        b = builder;
        activity = builder.activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(b.backgroundColor);

        ImageView close = new ImageView(activity);
        close.setImageDrawable(Style.drawable(activity, b.closeIconName));
        close.setImageTintList(ColorStateList.valueOf(b.closeIconTint));
        close.setScaleType(b.closeIconScaleType);
        close.setPadding(dp(b.closeIconPadding[0]), dp(b.closeIconPadding[1]), dp(b.closeIconPadding[2]), dp(b.closeIconPadding[3]));
        close.setContentDescription("Close");
        close.setOnClickListener(v -> b.listener.onBackRequested());
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(b.closeIconSize[0]), dp(b.closeIconSize[1]));
        closeParams.gravity = Gravity.END;
        content.addView(close, closeParams);

        TextView title = text(b.title, b.titleFont, b.titleTextColor, b.titleTextSize);
        title.setBackgroundColor(b.titleBackgroundColor);
        content.addView(title);
        content.addView(text(b.subtitle, b.defaultFont, b.featureTextColor, 16));
        features = new LinearLayout(activity);
        features.setOrientation(LinearLayout.VERTICAL);
        content.addView(features);

        for (int i = 0; i < Math.min(b.optionCount, OPTIONS.length); i++) {
            String productId = OPTIONS[i][0];
            TextView option = text(OPTIONS[i][1], b.defaultFont, b.priceTextColor, 18);
            withIcon(option, b.offerBannerDrawable, b.offerBannerTint);
            option.setBackgroundColor(b.titleBackgroundColor);
            option.setOnClickListener(v -> purchase(productId));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(b.optionMargin[0]), dp(b.optionMargin[1]), dp(b.optionMargin[2]), dp(b.optionMargin[3]));
            content.addView(option, params);
        }
        footer = text("", b.defaultFont, b.footerTextColor, 14);
        content.addView(footer);

        view = new ScrollView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setFillViewport(true);
        view.addView(content);
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private TextView text(String value, String font, int color, int size) {
        TextView text = Style.text(activity, font, color, size);
        text.setText(value);
        return text;
    }

    /** Puts the named drawable, tinted, before the text. */
    private void withIcon(TextView text, String drawable, int tint) {
        Drawable icon = Style.drawable(activity, drawable);
        icon.setTint(tint);
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        text.setCompoundDrawablePadding(dp(8));
    }

    private void purchase(String productId) {
        boolean paid = b.purchaseHelper.purchase(activity, productId);
        footer.setText(paid ? "Purchase completed" : "Purchase not completed");
    }

    /** Shows one line, with the bullet drawable, per feature. */
    public void setFeatures(List<String> lines) {
        features.removeAllViews();
        for (String line : lines) {
            TextView feature = text(line, b.featureFont, b.featureTextColor, 16);
            withIcon(feature, b.featureBulletDrawable, b.featureBulletColor);
            features.addView(feature);
        }
    }

    public View getView() {
        return view;
    }

    /** Takes the view out of its parent. */
    public void release() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void onDestroy() {
        release();
    }
}
