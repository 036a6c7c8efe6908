/*
 * Shows the texture list in a grid and reports a tapped texture to the host activity through
 * BackgroundCallback. The first twelve entries are free. Later entries go straight through only
 * for premium users, or when the application object is not a VideoWatermarkApplication. For other
 * users the tap is kept in selectedPosition and PremiumActivity opens with request code 1030;
 * onActivityResult then delivers the texture if the user has become premium or watched a rewarded
 * video. Teardown clears the Glide caches and releases shared resources.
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

import common.AppResources;
import common.BackgroundCallback;
import logging.ErrorLogger;
import adapter.BackgroundAdapter;

import com.bumptech.glide.Glide;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;

public class TextureGridFragment extends Fragment {

    /**
     * The host activity, cast in onCreateView. A host that does not implement BackgroundCallback
     * fails there with a ClassCastException.
     */
    BackgroundCallback callback;
    /**
     * Index of the locked texture that is waiting for the PremiumActivity result.
     */
    int selectedPosition;
    /**
     * Stays null when the application is of another type, and the click handler then treats every
     * texture as unlocked.
     */
    private VideoWatermarkApplication application;
    private GridView gridView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code passed when opening PremiumActivity for a locked texture
            if (requestCode == 1030) {
                if (application != null && application.isPremium()) {
                    callback.onBackgroundSelected(AppResources.TEXTURES[selectedPosition], "Texture", "", null, null, "", 0, "", "hideVideo", true);
                } else {
                    if (data != null) {
                        // Rewarded video was watched
                        boolean isGetRewarded = data.getBooleanExtra("isGetRewarded", false);
                        if (isGetRewarded) {
                            callback.onBackgroundSelected(AppResources.TEXTURES[selectedPosition], "Texture", "", null, null, "", 0, "", "hideVideo", true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_background_grid, container, false);

        if (getActivity().getApplication() instanceof VideoWatermarkApplication) {
            application = (VideoWatermarkApplication) getActivity().getApplication();
        }

        callback = (BackgroundCallback) getActivity();

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        BackgroundAdapter adapter = new BackgroundAdapter(getActivity(), AppResources.TEXTURES);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView< ?> parent, View v, int position, long id) {

                // Positions 0 to 11 are free, and 12 and above (the thirteenth texture onward) are
                // locked.
                if (position > 11) {
                    if (application == null || application.isPremium()) {
                        callback.onBackgroundSelected(AppResources.TEXTURES[position], "Texture", "", null, null, "", 0, "", "hideVideo", false);
                    } else {
                        selectedPosition = position;
                        Intent intent = new Intent(getActivity(), PremiumActivity.class);
                        // Offer a rewarded video to unlock the texture
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.TEXTURE);
                        // The reply arrives in onActivityResult, which reads the selectedPosition
                        // stored just above.
                        startActivityForResult(intent, 1030);
                    }
                } else {
                    callback.onBackgroundSelected(AppResources.TEXTURES[position], "Texture", "", null, null, "", 0, "", "hideVideo", false);
                }

            }

        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gridView = null;
        AppResources.releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Glide clears its disk cache only off the main thread and its memory cache only on
            // it, so the work is split between this worker thread and the clearMemory call below.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        // The catch below exists for this sleep's InterruptedException.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            });
            thread.start();

            Glide.get(getActivity()).clearMemory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }

        // releaseResources runs here and again in onDestroy, so it is called a second time when
        // the whole fragment is destroyed.
        AppResources.releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
