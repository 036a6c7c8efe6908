/*
 * Shows the user's saved templates in a two-column grid and routes taps to the editor, the video
 * watermark screen or the gallery picker. Templates of type "USER" are read in descending order on
 * a background task, and its result replaces the shared templateList. A new adapter is then built
 * over that list. Adapter positions index straight into templateList, so the options and delete
 * dialogs look templates up by position. Deleting a template removes it from the database and runs
 * a fresh load task. The load task is cancelled on back press and when the view or fragment is
 * destroyed.
 */
package com.dalsarix.videowatermark.sticker_fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalsarix.videowatermark.R;
import adapter.TemplateAdapter;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.create.OnDataChanged;
import template.Template;
import common.AppResources;
import logging.ErrorLogger;
import com.dalsarix.videowatermark.main.PosterActivity;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentDefault extends Fragment implements OnDataChanged {

    /**
     * Request code for the gallery chooser; the chooser is started through the host activity, so
     * the result reaches the activity rather than this fragment's onActivityResult.
     */
    private static final int SELECT_PICTURE_FROM_GALLERY = 907;
    private Animation animSlideUp;
    private Animation animSlideDown;
    RelativeLayout lay_dialog;
    TemplateAdapter myFramesAdapter;
    RecyclerView recyclerView;
    TextView txt_dialog;
    String catName;
    LoadTemplatesTask loadTask;
    ProgressBar progress_bar;
    /**
     * Replaced wholesale by each load (doInBackground and updateAdapter assign a new list), so
     * anything holding the old reference sees stale data until setTemplateRecyclerAdapter builds a
     * new adapter.
     */
    private ArrayList<Template> templateList = new ArrayList<>();
    boolean gridScrolled = false;
    Typeface ttf;
    /**
     * Half the screen width in pixels, handed to TemplateAdapter when it is built.
     */
    float halfWidth;
    String videoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_template, container, false);
        // Arguments must be set before the view is created; catName decides whether the hint
        // banner logic in onPostExecute runs, and videoPath is forwarded to every activity this
        // fragment launches.
        catName = getArguments().getString("categoryName");
        videoPath = getArguments().getString("videoPath");

        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.GONE);

        lay_dialog = (RelativeLayout) view.findViewById(R.id.lay_dialog);
        txt_dialog = (TextView) view.findViewById(R.id.txt_dialog);

        animSlideUp = AppResources.loadSlideInAnimation(getActivity());
        animSlideDown = AppResources.loadSlideOutAnimation(getActivity());
        ttf = AppResources.getRegularTypeface(getActivity());

        txt_dialog.setTypeface(ttf);

        templateList.clear();
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        // Integer division happens before the float conversion, e.g. a 1081 px wide display gives
        // 540.0, not 540.5.
        halfWidth = (display.widthPixels / 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.gridview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // A new load starts each time the view is created; its result is applied on the main
        // thread in onPostExecute.
        loadTask = new LoadTemplatesTask();
        loadTask.execute("");

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Pending and running tasks are cancelled so onPostExecute does not run; a
                // finished task is left alone. Returning false lets the back press continue to the
                // activity's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                        loadTask.cancel(true);
                    }
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                    }
                    return false;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Builds the per-template menu for a grid position; the position must be a valid index into
     * templateList, which holds for positions coming from the current adapter.
     */
    private void showOptionsDialog(int position) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.option_watermark);

        // The type is read once when the dialog is built and only controls whether the delete row
        // and its divider are shown.
        final String type = templateList.get(position).getType();

        TextView openView = dialog.findViewById(R.id.open);
        openView.setTypeface(ttf);
        openView.setOnClickListener(v -> {
            // Raises the adapter's static pause flag before leaving for the video screen; onResume
            // lowers it again.
            TemplateAdapter.pauseLoading = true;
            Intent intent = new Intent(getActivity(), AddWatermarkVideo.class);
            intent.putExtra("templateId", templateList.get(position).getTemplateId());
            intent.putExtra("videoPath", videoPath);
            startActivity(intent);
            dialog.dismiss();
        });

        TextView editView = dialog.findViewById(R.id.edit);
        editView.setTypeface(ttf);
        editView.setOnClickListener(v -> {
            int templateId = templateList.get(position).getTemplateId();
            // Opens the editor on an existing template (loadUserFrame false), unlike callActivity,
            // which starts a new 1:1 design.
            Intent intent = new Intent(getActivity(), PosterActivity.class);
            intent.putExtra("templateId", templateId);
            intent.putExtra("loadUserFrame", false);
            intent.putExtra("Temp_Type", catName);
            intent.putExtra("videoPath", videoPath);
            startActivity(intent);
            dialog.dismiss();
        });


        TextView deleteView = dialog.findViewById(R.id.delete);
        View deleteDivider = dialog.findViewById(R.id.view_delete);
        deleteView.setTypeface(ttf);

        // only user-made templates can be deleted
        if (type.equals("USER")) {
            deleteView.setVisibility(View.VISIBLE);
            deleteDivider.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            deleteDivider.setVisibility(View.GONE);
        }

        deleteView.setOnClickListener(v -> {
            showDeleteConfirmDialog(position);
            dialog.dismiss();
        });

        TextView cancelView = dialog.findViewById(R.id.cancel);
        cancelView.setTypeface(ttf);
        cancelView.setOnClickListener(v -> dialog.dismiss());

        // The window animation must be set before show() for it to apply to this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    private void showDeleteErrorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_confirm);

        TextView title = dialog.findViewById(R.id.alertTitle);
        title.setText(getResources().getString(R.string.error1));
        TextView txt_msg = dialog.findViewById(R.id.txt2);
        txt_msg.setText(getResources().getString(R.string.delete_error_msg));

        Button btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setTypeface(ttf);
        btn_no.setVisibility(View.GONE);

        Button btn_yes = dialog.findViewById(R.id.btn_yes);

        btn_yes.setText(getResources().getString(R.string.ok));
        btn_yes.setTypeface(ttf);
        btn_yes.setOnClickListener(view -> dialog.dismiss());

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Loads the user templates off the main thread, toggling the progress bar around the query.
     */
    public class LoadTemplatesTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            progress_bar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {
            try {
                // The list is cleared and then replaced by the query result; if the query throws a
                // NullPointerException the cleared list stays and onPostExecute sees it as empty.
                templateList.clear();
                DatabaseHandler handler = DatabaseHandler.getInstance(getActivity());
                templateList = handler.getTemplateList("USER", "DESC");
                handler.close();
            } catch (NullPointerException e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            }
            // The returned string is not read by onPostExecute.
            return "yes";
        }

        protected void onPostExecute(String result) {

            progress_bar.setVisibility(View.GONE);

            // A new adapter is built only for a non-empty result; after an empty load the
            // previously attached adapter stays on the grid.
            if (templateList.size() != 0) {
                setTemplateRecyclerAdapter();
            }
            try {
                // For the MY_TEMP category the banner follows the count: 0 templates shows the
                // no-designs text, 1 to 4 (e.g. 3) shows the instruction text, and 5 or more (e.g.
                // 7) slides a visible banner out and hides it.
                if (catName.equals("MY_TEMP")) {

                    if (templateList.size() == 0) {
                        txt_dialog.setText(getActivity().getResources().getString(R.string.NoDesigns));
                        lay_dialog.setVisibility(View.VISIBLE);
                        lay_dialog.startAnimation(animSlideUp);
                    } else if (templateList.size() <= 4) {

                        txt_dialog.setText(getActivity().getResources().getString(R.string.DesignOptionsInstruction));
                        lay_dialog.setVisibility(View.VISIBLE);
                        lay_dialog.startAnimation(animSlideUp);
                    } else if (lay_dialog.getVisibility() == View.VISIBLE) {
                        lay_dialog.startAnimation(animSlideDown);
                        lay_dialog.setVisibility(View.GONE);

                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            }
        }
    }

    private boolean deleteFile(Uri uri) {
        boolean deleted = false;
        try {
            File file = new File(uri.getPath());
            deleted = file.delete();

            // fall back to the canonical path, then to the app's private files
            if (file.exists()) {
                try {
                    deleted = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.report(e, "Exception");
                }

                if (file.exists()) {
                    deleted = getActivity().getApplicationContext().deleteFile(file.getName());
                }
            }

            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception ex) {
            ErrorLogger.report(ex, "Exception");
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return deleted;

    }

    /**
     * Runs the same query as LoadTemplatesTask, but synchronously on the calling thread.
     */
    public void updateAdapter() {
        // Blocks the caller until the query returns; unlike the task it does not touch the
        // progress bar or the hint banner.
        DatabaseHandler handler = DatabaseHandler.getInstance(getActivity());
        templateList = handler.getTemplateList("USER", "DESC");
        handler.close();
        if (templateList.size() != 0) {
            setTemplateRecyclerAdapter();
        }
    }

    private void setTemplateRecyclerAdapter() {
        // Each call creates a new adapter over the current templateList and re-registers the click
        // listener, discarding the previous adapter.
        myFramesAdapter = new TemplateAdapter(getActivity(), templateList, halfWidth);
        recyclerView.setAdapter(myFramesAdapter);
        myFramesAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Template model) {

                // The first two grid positions act as fixed actions: 0 starts a new 1:1 design, 1
                // opens the image picker, and any later position opens the options menu for that
                // template.
                if (position == 0) {
                    callActivity("1:1");
                } else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // The chooser filters to images, and its result goes to the host activity
                    // under SELECT_PICTURE_FROM_GALLERY.
                    getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
                } else {
                    showOptionsDialog(position);
                }
            }

            @Override
            public void onItemLongClick(int position, Template model) {

                // Long press on either fixed action does nothing; only template entries open the
                // menu.
                if (position > 1) {
                    showOptionsDialog(position);
                }
            }
        });
    }

    /**
     * The argument is not read; the method only writes a log line when no templates are loaded.
     */
    public void updateInstLay(boolean templateType) {
        if (templateList.size() == 0) {
            Log.i("testing", "Frame  LAy Updated");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image loading that was paused before opening the video screen and redraws the
        // grid so thumbnails load again.
        TemplateAdapter.pauseLoading = false;
        if (myFramesAdapter != null) {
            myFramesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load task must not reach the released views when it finishes
        if (loadTask != null)
            loadTask.cancel(true);
        recyclerView = null;
        myFramesAdapter = null;
        AppResources.releaseResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // Glide's disk cache must be cleared off the main thread, so it runs on a short-lived
            // worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.report(e, "Exception");
                    }
                }
            }).start();
            // Memory cache clearing, by contrast, must happen on the main thread.
            Glide.get(getActivity()).clearMemory();

            if (loadTask != null) {
                // Same cancellation rule as the back key: only pending or running tasks are
                // cancelled.
                if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    loadTask.cancel(true);
                }
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
            }

            // Drops view, adapter, typeface and animation references so they are not held after
            // destruction.
            recyclerView = null;
            myFramesAdapter = null;
            templateList.clear();
            progress_bar = null;
            txt_dialog = null;
            ttf = null;
            animSlideUp = null;
            animSlideDown = null;
            lay_dialog = null;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            ErrorLogger.report(ex, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.report(e, "Exception");
        }
        // Runs after the try block, even when an exception was caught; onDestroyView also calls
        // it, so it runs there as well.
        AppResources.releaseResources();
    }

    private void callActivity(String aspectRatio) {
        // Starts the editor for a new design with the given ratio; loadUserFrame true and the
        // "watermark" type tell PosterActivity this is not an existing template.
        Intent i = new Intent(getActivity(), PosterActivity.class);
        i.putExtra("ratio", aspectRatio);
        i.putExtra("profile", "no");
        i.putExtra("hex", "no");
        i.putExtra("loadUserFrame", true);
        i.putExtra("_Type", "watermark");
        i.putExtra("videoPath", videoPath);
        startActivity(i);
    }

    private void showDeleteConfirmDialog(final int position) {
        // Confirmation before deletion; the position is captured when the dialog opens and
        // resolved against templateList only when Yes is pressed.
        final Dialog alert = new Dialog(getActivity());
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(true);
        alert.setContentView(R.layout.delete_confirm);

        Button btn_no = alert.findViewById(R.id.btn_no);
        btn_no.setTypeface(ttf);
        btn_no.setOnClickListener(view -> alert.cancel());

        Button btn_yes = alert.findViewById(R.id.btn_yes);
        btn_yes.setTypeface(ttf);

        btn_yes.setOnClickListener(view -> {

            // The template is looked up at click time, so the list must still hold the same
            // entries as when the dialog opened.
            Template item = templateList.get(position);

            DatabaseHandler handler = DatabaseHandler.getInstance(getActivity());
            // Deletion goes by template id, not by position, so the database row removed is the
            // one shown even if the order changed.
            boolean isDeleted = handler.deleteTemplate(item.getTemplateId());
            handler.close();
            if (isDeleted) {
                if (!templateList.isEmpty()) {
                    // The list is emptied and the adapter told at once, so the grid clears before
                    // the new load task refills it from the database.
                    templateList.clear();
                }
                myFramesAdapter.notifyDataSetChanged();

                // reload the list from the database
                loadTask = new LoadTemplatesTask();
                loadTask.execute("");
            } else {
                // On a failed delete the list and grid are left unchanged and only a toast is
                // shown.
                Toast.makeText(getActivity(), getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
            }
            alert.dismiss();
        });

        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
