/*
 * Shows the user's saved templates in a two-column grid and lets each one be applied to a video,
 * opened in the poster editor, rendered to an image file, or deleted. LoadTemplatesTask fills the
 * shared templates list from the database, and setupAdapter binds that list to the grid once at
 * least one template exists. A tap opens an options dialog for that position. The render path
 * stores the chosen index in selectedPosition and then runs RenderTask through renderAtSize,
 * shrinking renderSize by 20% and retrying after each failure before an error dialog appears.
 * onCreateView must run first, because it reads the arguments, binds the views, creates
 * errorHandler and starts the first load.
 */
package app.background;

import utils.BitmapLoader;
import utils.ImageSaver;

import common.AppResources;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.main.PosterActivity;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.dalsarix.videowatermark.utility.ImageUtils;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video.ShareActivity;

import java.util.ArrayList;

import adapter.TemplateAdapter;

import logging.ErrorLogger;

import template.PosterViewResourceBuilder;
import template.Template;

import template.TemplateEventListener;

/**
 * Also receives picked videos through onVideoPicked from TemplateEventListener.
 */
public class TemplateFragment extends Fragment implements TemplateEventListener {

    /**
     * Stays null until a load returns at least one template, and is set back to null when the view
     * or fragment is destroyed, so readers must check for null.
     */
    TemplateAdapter adapter;

    /**
     * Holds the most recent load; a successful delete replaces it, and the back key, onDestroyView
     * and onDestroy cancel it.
     */
    LoadTemplatesTask loadTask;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    RelativeLayout emptyLayout;
    TextView messageView;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    Typeface typeface;

    boolean isLoaded = false;
    private VideoWatermarkApplication app;
    /**
     * Raw list of Template objects indexed by grid position; LoadTemplatesTask replaces the whole
     * object rather than filling it, so any reference taken before a load points at the old list.
     */
    private ArrayList templates = new ArrayList();

    /**
     * Shared by both click handlers for a one-second debounce; onCreateView seeds it, so taps
     * within the first second after the view is built are ignored.
     */
    private long lastClickTime = 0;
    /**
     * Index into templates that the create option stores and that renderAtSize and renderWatermark
     * read, so it must still be a valid index when a render starts.
     */
    private int selectedPosition = 0;

    /**
     * halfWidth is half the screen width in pixels and is passed to the adapter; halfWidth * 2 >
     * 720 decides whether premium users get the size dialog.
     */
    float halfWidth, windowWidth;

    String categoryName;
    String videoPath;

    private RenderTask renderTask = null;

    /**
     * Edge length in pixels of the square bitmap RenderTask builds; renderAtSize sets it and each
     * failed attempt multiplies it by 0.8.
     */
    private float renderSize = 512f;
    /**
     * Counts failed attempts for the current render; renderAtSize resets it, RenderTask increments
     * it.
     */
    private int retryCount = 0;

    /**
     * Set only by a successful saveBitmap, and read only when RenderTask reports success, so a
     * stale value from an earlier save is never shared.
     */
    private Uri outputUri = null;

    ErrorLogger errorHandler;

    /**
     * Builds a fresh adapter over the current templates list on each call; onPostExecute calls it
     * only when the load returned items, so an empty result leaves the previous adapter in place.
     */
    private void setupAdapter() {
        adapter = new TemplateAdapter(getActivity(), templates, halfWidth);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Template item) {
                // Example: if the last accepted click was at 4500 ms and this one arrives at 5200
                // ms, the 700 ms gap is under 1000, so it is dropped, and lastClickTime stays 4500
                // because rejected clicks do not refresh it.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Short taps on positions 0 and 1 do nothing; only a long press reaches their
                // special actions below.
                if (position > 1)
                    showTemplateOptions(position);
            }

            @Override
            public void onItemLongClick(int position, Template item) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (position == 0) {
                    // first item starts a new poster with square ratio
                    openPosterWithRatio("1:1");

                } else if (position == 1) {
                    // Position 1 only shows an information message and opens no options.
                    BitmapLoader.showInformation(getActivity(), getString(R.string.sticker_information),
                            errorHandler);
                } else {
                    showTemplateOptions(position);
                }
            }
        });
    }

    /**
     * The string parameter is ignored and the result is always "yes"; onPostExecute decides what
     * to show from templates.size() alone.
     */
    public class LoadTemplatesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query, so progressBar must already be bound, which
            // is why onCreateView binds views before it starts this task.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // you must clear ArrayList before adding new items
                templates.clear();

                DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
                // Replaces the list with the "USER" templates in "DESC" order; the clear above
                // only empties the previous list object.
                templates = db.getTemplateList("USER", "DESC");
                db.close();
            } catch (NullPointerException e) {

                // A NullPointerException here is logged and swallowed, so templates keeps whatever
                // it held, and onPostExecute still runs with that list.
                e.printStackTrace();
                if (errorHandler != null)
                    errorHandler.log(e, "Exception");
            }
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so the grid and banner can be updated directly.
            progressBar.setVisibility(View.GONE);
            if (templates.size() != 0) {
                setupAdapter();
            }

            // Any exception while updating the banner, including a null categoryName, is logged
            // and not rethrown, so the grid stays usable.
            try {
                // The banner only applies to the "MY_TEMP" category. Example: 0 templates shows
                // the create prompt, 3 shows the edit prompt, and 5 or more slide the banner out
                // if it is visible.
                if (categoryName.equals("MY_TEMP")) {
                    if (templates.size() == 0) {
                        messageView.setText(getActivity().getResources().getString(R.string.create_template_msg));
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.startAnimation(slideInAnimation);
                    } else if (templates.size() <= 4) {
                        messageView.setText(getActivity().getResources().getString(R.string.edit_sticker_msg));
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.startAnimation(slideInAnimation);
                    } else {
                        if (emptyLayout.getVisibility() == View.VISIBLE) {
                            emptyLayout.startAnimation(slideOutAnimation);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                if (errorHandler != null)
                    errorHandler.log(e, "Exception");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (errorHandler != null)
                    errorHandler.log(e, "Exception");
            } catch (Exception e)
            {
                e.printStackTrace();
                if (errorHandler != null)
                    errorHandler.log(e, "Exception");
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the template at position by its id. On success it clears
     * the list, refreshes the grid so it shows empty, and starts a new load; on failure it shows a
     * toast. The dialog is dismissed either way.
     */
    private void showDeleteDialog(final int position) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_dialog_scroll);

        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
        noBtn.setTypeface(typeface);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        Button deleteBtn = (Button) dialog.findViewById(R.id.btnYes);
        deleteBtn.setTypeface(typeface);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The template is read at click time, so position must still index the same list
                // that was shown when the dialog opened.
                Template template = (Template) templates.get(position);
                int templateId = template.getTemplateId();

                DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
                boolean isDeleted = db.deleteTemplate(templateId);
                db.close();

                // reload the list after a successful delete
                if (isDeleted) {
                    // reset the ArrayList
                    if (!templates.isEmpty()) {
                        templates.clear();
                    }
                    // The adapter is reached only through one of its own clicks, so it is non-null
                    // here; the grid stays empty until the new load's onPostExecute builds a fresh
                    // adapter.
                    adapter.notifyDataSetChanged();
                    loadTask = new LoadTemplatesTask();
                    loadTask.execute("");
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();

            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    /**
     * Offers three presets, 2048, 1024 and 512, plus a custom size from 10 to 2048 inclusive;
     * every choice goes through renderAtSize, so each one starts with a fresh retry count.
     */
    private void showSizeDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.template_size_dialog_box);

        TextView headerText = (TextView)dialog.findViewById(R.id.tvHeading);
        RelativeLayout largeBtn = (RelativeLayout) dialog.findViewById(R.id.largeBtn);
        RelativeLayout mediumBtn = (RelativeLayout) dialog.findViewById(R.id.mediumBtn);
        Button smallBtn = (Button) dialog.findViewById(R.id.smallBtn);
        final EditText sizeEditText = (EditText) dialog.findViewById(R.id.sizeEditText);
        final TextView sizeText = (TextView) dialog.findViewById(R.id.sizeText);
        Button createBtn = (Button) dialog.findViewById(R.id.btnCreate);

        headerText.setText(getResources().getString(R.string.select_size));
        sizeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        sizeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Copies the typed text into sizeText live and shows a hint again once the field
                // is emptied.
                sizeText.setText(s);
                if (s.length() == 0) {
                    sizeText.setHint(getResources().getString(R.string.size_dialog_hint));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        largeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // call AsyncTask to perform background operation
                renderAtSize(2048f);
                dialog.dismiss();

            }
        });

        mediumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // call AsyncTask to perform background operation
                renderAtSize(1024f);
                dialog.dismiss();
            }
        });

        smallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // call AsyncTask to perform background operation
                renderAtSize(512f);
                dialog.dismiss();

            }
        });

        createBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // get user defined size
                String enteredValue = sizeEditText.getText().toString();
                try {
                    // An empty field does nothing and leaves the dialog open.
                    if (!enteredValue.equals("")) {
                        int sizeValue = Integer.parseInt(enteredValue);
                        // Example: "800" dismisses the dialog and renders at 800; "3000" shows the
                        // max-size error and "5" the min-size error, with the dialog left open in
                        // both cases.
                        if (sizeValue <= 2048 && sizeValue >= 10) {
                            // remove all error
                            sizeEditText.setError(null);

                            dialog.dismiss();

                            float size = sizeValue;

                            renderAtSize(size);

                        } else if (sizeValue > 2048) {
                            // show error if entered value is more than 2048
                            sizeEditText.setError(getResources().getString(R.string.create_template_error));
                        } else if (sizeValue < 10) {
                            // show error if entered value is less than 10
                            sizeEditText.setError(getResources().getString(R.string.template_min_size_error));
                        }
                    }
                } catch (NumberFormatException e) {
                    // Reached when the text does not parse as an int, such as a value too large
                    // for int; it shows a toast and the dialog stays open.
                    e.printStackTrace();
                    if (errorHandler != null)
                        errorHandler.log(e, "Exception");
                    Toast.makeText(getActivity(), getResources().getString(R.string.create_template_error), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    if (errorHandler != null)
                        errorHandler.log(e, "Exception");
                    Toast.makeText(getActivity(), getResources().getString(R.string.create_template_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // check for null
        if (dialog.getWindow() != null) {
            // transparent dialog background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // dialog animation
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();

    }

    /**
     * Reuses the delete-confirmation layout with the No button hidden and Yes relabelled as OK;
     * shown only after every render retry has failed.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_dialog_scroll);
        TextView headingText = (TextView) dialog.findViewById(R.id.headingText);
        TextView dialogText = (TextView) dialog.findViewById(R.id.confirmText);

        headingText.setText(getResources().getString(R.string.error_title));
        dialogText.setText(getResources().getString(R.string.save_image_error));

        Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
        noBtn.setTypeface(typeface);
        noBtn.setVisibility(View.GONE);

        Button okBtn = (Button) dialog.findViewById(R.id.btnYes);
        okBtn.setText(getResources().getString(R.string.ok_label));
        okBtn.setTypeface(typeface);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // dialog animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    /**
     * Builds the per-template menu: apply to video, open in the editor, render an image, delete,
     * or cancel. The template's type decides whether delete is offered. Each action reads
     * templates at click time, so a reload between opening and clicking changes which template it
     * acts on.
     */
    private void showTemplateOptions(final int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_options_cus);

        Template template = (Template) templates.get(position);
        // getType() must be non-null, because templateType.equals is called on it below.
        final String templateType = template.getType();

        TextView video = (TextView) dialog.findViewById(R.id.option_video);
        video.setTypeface(typeface);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // start intent for applying watermark to video
                Intent intent = new Intent(getActivity(), AddWatermarkVideo.class);
                // Passes the template id and the fragment's videoPath to AddWatermarkVideo.
                intent.putExtra("templateId", ((Template) templates.get(position)).getTemplateId());
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        TextView effect = (TextView) dialog.findViewById(R.id.option_effect);
        effect.setTypeface(typeface);
        effect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get template ID from ArrayList
                int templateId = ((Template) templates.get(position)).getTemplateId();

                Intent intent = new Intent(getActivity(), PosterActivity.class);
                intent.putExtra("templateId", templateId);
                // loadUserFrame false tells PosterActivity to open an existing template by id,
                // unlike openPosterWithRatio, which passes true with no id.
                intent.putExtra("loadUserFrame", false);
                intent.putExtra("Temp_Type", categoryName);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        TextView createView = (TextView) dialog.findViewById(R.id.option_create);
        ImageView adIcon = (ImageView) dialog.findViewById(R.id.createImageView);
        createView.setTypeface(typeface);

        // set ad icon visibility
        if (app != null && app.isPremium()) {
            // Premium users see no icon on the create option; everyone else sees the ad icon as
            // its background.
            adIcon.setImageResource(0);
        } else {
            adIcon.setBackgroundResource(R.drawable.ad_icon);
        }

        createView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Stored before branching so that both the immediate render and the one resumed in
                // onActivityResult after the premium screen use this template.
                selectedPosition = position;
                if (app != null && app.isPremium()) {
                    // Example: a 1080-pixel screen gives halfWidth 540 and 1080 > 720, so the size
                    // dialog opens; a 720-pixel screen gives exactly 720, so a 512 render starts
                    // directly.
                    if ((halfWidth * 2) > 720) {
                        showSizeDialog();
                    } else {
                        renderAtSize(512f);
                    }
                } else {
                    // launch premium activity
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    intent.putExtra("showRewardVideoDialog", false);
                    // Request code 1030 is matched in onActivityResult, which resumes the render
                    // if the user is now premium.
                    startActivityForResult(intent, 1030);
                }
            }
        });
        TextView deleteView = (TextView) dialog.findViewById(R.id.option_delete);
        View deleteViewHr = dialog.findViewById(R.id.option_delete_hr);
        deleteView.setTypeface(typeface);

        // set accessibility of delete option
        if (templateType.equals("USER")) {
            deleteView.setVisibility(View.VISIBLE);
            deleteViewHr.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            deleteViewHr.setVisibility(View.GONE);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.add_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    /**
     * Opens the poster editor on a blank poster with the given ratio; loadUserFrame is true and no
     * template id is passed, and videoPath is forwarded so the result can be applied to the video.
     */
    private void openPosterWithRatio(String ratio) {
        Intent newPost = new Intent(getActivity(), PosterActivity.class);
        newPost.putExtra("ratio", ratio);
        newPost.putExtra("profile", "no");
        newPost.putExtra("hex", "no");
        newPost.putExtra("loadUserFrame", true);
        newPost.putExtra("_Type", "watermark");
        newPost.putExtra("videoPath", videoPath);
        startActivity(newPost);
    }

    /**
     * Retry entry point used by RenderTask: unlike renderAtSize it keeps the current, already
     * reduced renderSize and retryCount.
     */
    private void renderWatermark() {
        renderTask = new RenderTask(((Template) templates.get(selectedPosition)).getTemplateId());
        renderTask.execute();
    }

    /**
     * Each instance renders one template id. onPreExecute shows a blocking progress dialog,
     * doInBackground builds the bitmap and saves it, and onPostExecute either opens the share
     * screen or schedules the next smaller attempt.
     */
    private class RenderTask extends AsyncTask<String, Void, Boolean> {
        int templateId;
        ProgressDialog progressDialog;

        public RenderTask(int templateId) {
            this.templateId = templateId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show progress dialog
            progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.dialog_loading_label));
            // Not cancelable, so the user cannot interact with the grid while a render and its
            // save are in progress.
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isRendered = false;
            try {

                //create bitmap for watermark
                PosterViewResourceBuilder posterViewResourceBuilder = new PosterViewResourceBuilder(
                        getActivity().getApplicationContext(), windowWidth, windowWidth,
                        renderSize, renderSize, null,  false, 160);
                // A null bitmap leaves isRendered false, which sends onPostExecute down the retry
                // path just like a save failure.
                Bitmap resource = posterViewResourceBuilder.build(templateId);
                if (resource != null) {
                    isRendered = saveBitmap(getActivity(), resource, true);
                }
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                if (errorHandler != null)
                    errorHandler.log(e, "Exception");
            }

            return isRendered;
        }

        @Override
        protected void onPostExecute(Boolean isRendered) {
            super.onPostExecute(isRendered);
            // dismiss progress dialog
            progressDialog.dismiss();

            // Shared resources are released after every attempt, whether it succeeded or failed,
            // before any retry starts.
            AppResources.releaseResources();

            if (isRendered) {
                Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                // outputUri was set by saveBitmap on the same attempt that reported success.
                shareIntent.setData(outputUri);
                shareIntent.putExtra("isImage", true);
                startActivity(shareIntent);
            } else {
                // Both branches retry the same way; together they allow five attempts. Example
                // from 2048: failures step the size to 1638.4, 1310.72, 1048.576 and 838.8608 with
                // retryCount 1 to 4, and a fifth failure at retryCount 4 shows the error dialog.
                if (retryCount != 0) {
                    if (retryCount < 4) {
                        retryCount += 1;
                        // decrease render size by 20%
                        renderSize = (renderSize * 80) / 100;

                        // retry save to storage with resize
                        renderWatermark();
                    } else {
                        showErrorDialog();
                    }
                } else {
                    retryCount += 1;
                    // decrease render size by 20%
                    renderSize = (renderSize * 80) / 100;

                    // retry save to storage with resize
                    renderWatermark();
                }
            }
        }
    }

    /**
     * Names the file Watermark_ followed by the current milliseconds, with .png when isWatermark
     * is true; the only call passes true. Returns true only when a non-null URI comes back, and
     * any exception is logged and reported as false.
     */
    private boolean saveBitmap(Activity activity, Bitmap bitmap, boolean isWatermark) {
        boolean isSaved;

        try {
            String suffix = System.currentTimeMillis() + "";
            String fileName = "Watermark_" + suffix;
            if (isWatermark) {
                fileName = fileName + ".png";
            } else {
                fileName = fileName + ".jpg";
            }

            Uri fileUri = ImageSaver.saveImage(getActivity(), bitmap, fileName, AppResources.getOutputDirectory(),
                    errorHandler).uri;
            isSaved = fileUri != null;
            if (isSaved) {
                // Only a successful save overwrites outputUri, so a failed attempt never replaces
                // the previous URI.
                outputUri = fileUri;
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (errorHandler != null)
                errorHandler.log(e, "Exception");
            Log.i("testing", "Exception" + e.getMessage());
            isSaved = false;
        }

        return isSaved;
    }

    /**
     * Public start of a render at the given pixel size. Resetting retryCount gives each request
     * the full five attempts. selectedPosition must index an existing template.
     */
    public void renderAtSize(float size) {
        // render file to storage; each new render starts with all its retries
        this.renderSize = size;
        this.retryCount = 0;
        renderTask = new RenderTask(((Template) templates.get(selectedPosition)).getTemplateId());
        renderTask.execute();
    }

    /**
     * resultCode is ignored: after returning from the premium screen, only the current premium
     * status decides whether the render stored in selectedPosition continues.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1030) {
            if (app != null && app.isPremium()) {
                // can render image
                if ((halfWidth * 2) > 720) {
                    showSizeDialog();
                } else {
                    renderAtSize(512f);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_list_watermark, container,
                false);

        // The arguments bundle must be present, because getString is called on it directly.
        Bundle bundle = this.getArguments();
        categoryName = bundle.getString("categoryName");
        videoPath = bundle.getString("videoPath");

        // Seeding the debounce with the current time also blocks taps during the first second
        // after creation.
        lastClickTime = SystemClock.elapsedRealtime();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_ref);
        progressBar.setVisibility(View.GONE);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        messageView = (TextView) rootView.findViewById(R.id.message_view);

        // get animation resource
        slideInAnimation = AppResources.loadSlideInAnimation(getActivity());
        slideOutAnimation = AppResources.loadSlideOutAnimation(getActivity());

        // get typeface
        typeface = AppResources.getRegularTypeface(getActivity());
        messageView.setTypeface(typeface);

        // Clears anything left from a previous view, so a recreated view starts from an empty list
        // until the new load finishes.
        templates.clear();

        // find screen width
        Size screenSize = ImageUtils.getWindowSizeWithoutInset(getActivity());
        // getWidth() returns an int, so the division truncates before the float is stored.
        // Example: 1081 / 2 gives 540, not 540.5.
        halfWidth = screenSize.getWidth() / 2;
        windowWidth = screenSize.getWidth();

        // Created here, so errorHandler is null before the view is built; that is why every use
        // checks it.
        errorHandler = new ErrorLogger();

        //instantiate application
        if (getActivity().getApplication() instanceof VideoWatermarkApplication) {
            // Stays null under any other Application class, and every premium check then treats
            // the user as non-premium.
            app = (VideoWatermarkApplication) getActivity().getApplication();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        // Two columns, matching the half-screen width passed to the adapter as the cell size.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Started only after every view it touches in onPreExecute and onPostExecute has been
        // bound above.
        loadTask = new LoadTemplatesTask();
        loadTask.execute("");

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // stop task and avoid exception
                    if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                        loadTask.cancel(true);
                    }
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Clears Glide's caches, cancels the load task and drops view references; every failure is
     * logged, and releaseResources still runs after the try block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // clear all memory objects
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Glide's disk cache must be cleared off the main thread, so it runs on a
                        // new thread, while clearMemory below runs on the main thread as Glide
                        // requires.
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (errorHandler != null)
                            errorHandler.log(e, "Exception");
                    }
                }
            }).start();
            Glide.get(getActivity()).clearMemory();

            // stop loading task
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    loadTask.cancel(true);
                }
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
            }
            recyclerView = null;
            adapter = null;
            templates.clear();
            progressBar = null;
            messageView = null;
            typeface = null;
            slideInAnimation = null;
            slideOutAnimation = null;
            emptyLayout = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (errorHandler != null)
                errorHandler.log(e, "Exception");
        } catch (Exception e) {

            e.printStackTrace();
            if (errorHandler != null)
                errorHandler.log(e, "Exception");
        }

        AppResources.releaseResources();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The load task must not reach the released views when it finishes
        if (loadTask != null)
            loadTask.cancel(true);
        // Nulling the adapter means onResume skips its refresh until a new load builds another
        // one.
        recyclerView = null;
        adapter = null;

        AppResources.releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseLoading is a static flag on TemplateAdapter, so it affects every adapter instance;
        // onResume clears it again.
        TemplateAdapter.pauseLoading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TemplateAdapter.pauseLoading = false;
        // adapter is null before the first non-empty load and after onDestroyView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    /**
     * Starts AddWatermarkVideo with template id -1, the picked video as the intent data, and the
     * fragment's videoPath extra alongside it.
     */
    @Override
    public void onVideoPicked(Uri videoUri) {
        // start intent for applying watermark to video
        Intent intent = new Intent(getActivity(), AddWatermarkVideo.class);
        intent.putExtra("templateId", -1);
        intent.putExtra("videoPath", videoPath);
        intent.setData(videoUri);
        startActivity(intent);
    }
}
