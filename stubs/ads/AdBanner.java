// Stand-in for the ad service's banner handle.
package ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service's banner handle. It never holds an ad; remove and hide only hide
 * the container it was given.
 */
public class AdBanner {

    private final ViewGroup container;

    public AdBanner(ViewGroup container) {
        this.container = container;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void remove() {
        hide();
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
