// Stand-in for the ad service's rewarded-ad callbacks.
package rewardedad;

/** Stand-in for the ad service's rewarded-ad callbacks. */
public interface RewardedAdListener {

    void onRewardEarned();

    void onDismissed();

    void onEmptyCallback();

    void onDismissWithMessage(String message);
}
