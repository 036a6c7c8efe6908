/*
 * View side of the picker contract, through which the presenter shows dialogs, navigates, opens
 * premium and places the picker view.
 */
package mediapicker;

import android.view.View;

/**
 * The screen that hosts the media picker, as its presenter drives it.
 */
public interface PickerView {

    /** Closes the open overlay; true when one was open. */
    boolean hideOverlayIfShown();

    void showErrorDialog(String message, boolean finishOnDismiss);

    void navigateBack();

    void showTutorial();

    void openPremium();

    void setDisplayMediaPickerView(View view);
}
