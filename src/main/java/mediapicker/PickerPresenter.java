/*
 * Contract for the picker's presenter. Each method is an entry point to which the hosting screen
 * forwards its clicks, permission and activity results, and lifecycle calls.
 */
package mediapicker;

import android.content.Intent;

/**
 * Handles the clicks, back presses, results and lifecycle events of a {@link PickerView}.
 */
public interface PickerPresenter {

    void onAllowClicked();

    void onPickClicked();

    void onGalleryClicked();

    void onBackButtonClicked();

    void onBackPressed();

    void onResume();

    void refresh();

    void dismissMessage();

    void checkEncodingService();

    void onPermissionsResult();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
