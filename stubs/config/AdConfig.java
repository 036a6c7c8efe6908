// Stand-in for the ad service's (remote) config (remoteConfig of the Application).
package config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the ad service's (remote) config (remoteConfig of the Application). A value is the
 * caller's default unless one was set with {@link #setValue}.
 */
public class AdConfig {

    private final Map<AdPlacement, Integer> values = new EnumMap<>(AdPlacement.class);

    public void setValue(AdPlacement placement, int value) {
        values.put(placement, value);
    }

    public int getInt(AdPlacement placement, int defaultValue) {
        Integer value = values.get(placement);
        return value != null ? value : defaultValue;
    }
}
