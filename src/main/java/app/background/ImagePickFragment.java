/*
 * Lets the user pick a gallery image or start a camera capture, and sends a picked image on to
 * cropping. Each button first checks its runtime permission. The gallery button runs requestImage,
 * which either opens the GetContent picker or asks for the permission; the permission callback
 * checks again and then opens the picker or shows a rationale dialog. A picked URI is checked,
 * decoded, enlarged to the window size when smaller and stored in a static field, then the crop
 * activity is launched. A RESULT_OK from the crop activity makes the host activity finish with
 * RESULT_OK. All four launchers are registered in onCreateView, and the button handlers depend on
 * that having run.
 */
package app.background;

import utils.PermissionHelper;
import utils.PermissionHelper.PermissionType;
import utils.BitmapLoader;
import utils.DensityUtils;
import common.AppResources;
import logging.ErrorLogger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.CropActivityTwo;
import com.dalsarix.videowatermark.main.SelectImageTwoActivity;
import com.dalsarix.videowatermark.utility.ImageUtils;

import java.util.Map;

public class ImagePickFragment extends Fragment {

    /**
     * Usable area in pixels. It is filled in onCreateView and read by onImagePicked as the size
     * target, and the height leaves out a 50dp strip.
     */
    float windowWidth, windowHeight;
    private Typeface typeface;
    /**
     * Starts false and becomes true once a rationale dialog has been shown. Its current value is
     * passed into each showPermissionDialog call.
     */
    private boolean permissionRequested = false;
    /**
     * The four launchers are registered in onCreateView and are null until then.
     */
    private ActivityResultLauncher cropLauncher;
    private ActivityResultLauncher imagePickerLauncher;
    private ActivityResultLauncher imagePermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher;

    /**
     * Receives the picker's URI, which is null when the user backs out of the picker; that case
     * does nothing. A URI that checkIfImage rejects only shows a toast, and a bitmap that fails to
     * decode is dropped with no message.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            boolean isImage = ImageUtils.checkIfImage(getActivity(), uri);
            if (isImage) {
                ErrorLogger errorLogger = new ErrorLogger();
                Bitmap selectedBitmap = BitmapLoader.decodeBitmap(getActivity(), uri, 1f, errorLogger);
                if (selectedBitmap != null) {
                    try {
                        // Resizes only when the bitmap is smaller than the window on both axes.
                        // With a 1080x1850 window, a 500x700 image goes to resizeBitmap with 1080
                        // and 1850, while a 1200x700 image is kept as decoded.
                        if ((windowWidth > selectedBitmap.getWidth()) && (windowHeight > selectedBitmap.getHeight())) {
                            selectedBitmap = ImageUtils.resizeBitmap(
                                    getActivity(),
                                    selectedBitmap,
                                    (int) windowWidth,
                                    (int) windowHeight
                            );
                        }

                        // The bitmap reaches the crop screen through this static field rather than
                        // the intent, which carries only the value extra, so it has to be set
                        // before the launch.
                        SelectImageTwoActivity.selectedBitmap = selectedBitmap;

                        Intent intent = new Intent(getActivity(), CropActivityTwo.class);
                        intent.putExtra("value", "image");
                        cropLauncher.launch(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.toast_file_imageorgif), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled crop, leaves this fragment and its
     * activity as they are.
     */
    private void onCropResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // Cropping finished: return the result to the calling activity
            Bundle bundle = new Bundle();
            bundle.putString("profile", "no");
            Intent result = new Intent();
            result.putExtras(bundle);
            // Reports success to whatever started the host activity, with profile set to no, then
            // closes the host.
            requireActivity().setResult(Activity.RESULT_OK, result);
            requireActivity().finish();
        }
    }

    /**
     * Ignores the granted map and asks PermissionHelper again, so the outcome rests on the current
     * grant state. A refusal shows the rationale dialog wired to the image launcher so the user
     * can retry, then marks permissionRequested.
     */
    private void onImagePermissionResult(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(getActivity(), PermissionType.IMAGE)) {
            openImagePicker();
        } else {
            String rationale = getString(R.string.toast_required_permissions_external_storage);
            PermissionHelper.showPermissionDialog(getActivity(), rationale, permissionRequested, PermissionType.IMAGE, imagePermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Works the same as onImagePermissionResult, but for the camera and its own launcher, with the
     * same rationale string.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(getActivity(), PermissionType.CAMERA)) {
            openCamera();
        } else {
            String rationale = getString(R.string.toast_required_permissions_external_storage);
            PermissionHelper.showPermissionDialog(getActivity(), rationale, permissionRequested, PermissionType.CAMERA, cameraPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Has three outcomes. If the permission is already held, the camera opens at once. If the
     * system flags that a rationale is due, the dialog comes first. Otherwise the request goes
     * straight to the camera launcher.
     */
    private void requestCamera() {
        if (PermissionHelper.hasPermission(getActivity(), PermissionType.CAMERA)) {
            openCamera();
        } else {
            if (PermissionHelper.shouldShowRationale(getActivity(), PermissionType.CAMERA)) {
                String rationale = getString(R.string.toast_required_permissions_external_storage);
                PermissionHelper.showPermissionDialog(getActivity(), rationale, permissionRequested, PermissionType.CAMERA, cameraPermissionLauncher);
            } else {
                PermissionHelper.requestPermissions(cameraPermissionLauncher, PermissionType.CAMERA);
            }
        }
    }

    private void requestImage() {
        if (PermissionHelper.hasPermission(getActivity(), PermissionType.IMAGE)) {
            openImagePicker();
        } else {
            if (PermissionHelper.shouldShowRationale(getActivity(), PermissionType.IMAGE)) {
                String rationale = getString(R.string.toast_required_permissions_external_storage);
                PermissionHelper.showPermissionDialog(getActivity(), rationale, permissionRequested, PermissionType.IMAGE, imagePermissionLauncher);
                // Set after the dialog, so later dialogs receive true.
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermissions(imagePermissionLauncher, PermissionType.IMAGE);
            }
        }
    }

    /**
     * None of this fragment's launchers take part, so a capture never comes back through
     * onImagePicked, which is private here.
     */
    private void openCamera() {
        ErrorLogger errorLogger = new ErrorLogger();
        BitmapLoader.capture(getActivity(), errorLogger);
    }

    private void openImagePicker() {
        // The MIME filter limits the system picker to images, and its outcome returns through
        // onImagePicked.
        imagePickerLauncher.launch("image/*");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_images_select, container, false);

        Size winSize = ImageUtils.getWindowSizeWithoutInset(getActivity());
        windowWidth = (float) winSize.getWidth();
        // Reserves 50dp below the content. At density 3 that is 150px, so a usable height of
        // 2000px gives 1850.
        windowHeight = (float) (winSize.getHeight() - DensityUtils.dpToPx(getActivity(), 50f));

        typeface = AppResources.getRegularTypeface(getActivity());

        // The Activity Result API requires registration before the fragment reaches STARTED, so
        // the launchers are created here rather than in the click handlers.
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onCropResult(result));

        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> onImagePicked(uri));

        imagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onImagePermissionResult(result));

        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onCameraPermissionResult(result));

        Button cameraButton = (Button) rootView.findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select from Camera

                requestCamera();

            }

        });

        Button galleryButton = (Button) rootView.findViewById(R.id.button_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestImage();

            }

        });

        TextView text_or = (TextView) rootView.findViewById(R.id.text_or);
        text_or.setTypeface(AppResources.getBoldTypeface(getActivity()));

        TextView text_last = (TextView) rootView.findViewById(R.id.text_last);
        text_last.setTypeface(AppResources.getRegularTypeface(getActivity()));

        TextView text_last2 = (TextView) rootView.findViewById(R.id.text_last2);
        text_last2.setTypeface(AppResources.getRegularTypeface(getActivity()));

        return rootView;
    }

}
