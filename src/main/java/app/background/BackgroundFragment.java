/*
 * Shows a grid of backgrounds from AppResources.backgrounds and hands the tapped one to the
 * hosting activity through BackgroundCallback. The first twelve entries go straight through. For
 * later ones, when the application reports no premium, PremiumActivity is opened with request code
 * 1030, and the item is delivered in onActivityResult only if the user is premium by then or the
 * result carries isGetRewarded. The index tapped is kept in selectedPosition between the click and
 * that result. When the view or fragment is torn down, Glide caches are cleared and
 * AppResources.releaseResources is called.
 */
package app.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import common.AppResources;
import common.BackgroundCallback;
import adapter.BackgroundAdapter;
import logging.ErrorLogger;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;

public class BackgroundFragment extends Fragment {
    private GridView gridView;
    BackgroundCallback listener;
    ErrorLogger errorReporter;
    private VideoWatermarkApplication application;
    /**
     * Index of the locked item waiting on PremiumActivity, because the result callback receives no
     * position.
     */
    int selectedPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Only 1030 is handled, the code passed to startActivityForResult for locked
            // backgrounds; any other code or a non-OK result leaves the selection unmade.
            if (1030 == requestCode) {
                // Either being premium now or a rewarded-video result unlocks the item, and both
                // deliver it with the last argument true, unlike the plain click path, which
                // passes false.
                if (application != null && application.isPremium()) {
                    listener.onItemSelected(AppResources.backgrounds[selectedPosition], "Background", "", null, null, "", 0, "", "hideVideo", true);
                } else if (data != null && data.getBooleanExtra("isGetRewarded", false)) {
                    listener.onItemSelected(AppResources.backgrounds[selectedPosition], "Background", "", null, null, "", 0, "", "hideVideo", true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.background, container, false);

        // Stays null when the application is another class; locked items then skip the premium
        // check and are delivered directly.
        if (getActivity().getApplication() instanceof VideoWatermarkApplication) {
            application = (VideoWatermarkApplication) getActivity().getApplication();
        }

        errorReporter = new ErrorLogger();

        // The hosting activity must implement BackgroundCallback, or this cast throws
        // ClassCastException.
        listener = (BackgroundCallback) this.getActivity();

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        BackgroundAdapter adapter = new BackgroundAdapter(this.getActivity(), AppResources.backgrounds);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // Items after the first twelve need premium or a rewarded video
                if (position > 11) {
                    // For example, position 12 (the thirteenth item) with a non-premium user opens
                    // PremiumActivity instead of selecting it.
                    if (application != null && !application.isPremium()) {
                        selectedPosition = position;
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog",true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.BACKGROUND);
                        startActivityForResult(intent, 1030);
                    } else {
                        listener.onItemSelected(AppResources.backgrounds[position], "Background", "", null, null, "", 0, "", "hideVideo", false);
                    }
                } else {
                    listener.onItemSelected(AppResources.backgrounds[position], "Background", "", null, null, "", 0, "", "hideVideo", false);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gridView = null;
        // Called from both onDestroyView and onDestroy, so it runs once per teardown stage.
        AppResources.releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Disk cache has to be cleared off the main thread
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (errorReporter != null)
                            errorReporter.logException(e, "Exception");
                    }
                }
            });
            t.start();

            // Memory cache is cleared on the calling thread, while the disk cache clear runs in
            // the background thread started above.
            Glide.get(getActivity()).clearMemory();

        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            if (errorReporter != null)
                errorReporter.logException(oom, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            if (errorReporter != null)
                errorReporter.logException(e, "Exception");
        }

        AppResources.releaseResources();
    }
}
