// Stand-in for the ad service's banner style.
package ads;

/** Stand-in for the ad service's banner style: the colours and fonts a banner would use. */
public class BannerStyle {

    public static class Builder {
        public int titleColor;
        public int iconColor;
        public int backgroundColor;
        public int accentColor;
        public String regularFont;
        public String boldFont;
    }
}
