/*
 * Builds a poster from a ratio, background type, background name and image path, and redraws it
 * through PosterViewResourceBuilder.draw on every change. Backgrounds arrive through the
 * BackgroundCallback methods from the tool fragments. The picked image comes from
 * SelectImageTwoActivity through the shared static selectedBitmap. save writes the image to a PNG
 * file and stores the template row; only on success does it delete the old image file and return
 * the saved id with the passed videoPath.
 */
package com.dalsarix.videowatermark.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;

import java.io.File;
import java.io.FileOutputStream;

import app.background.BackgroundFragment;
import app.background.TextureGridFragment;
import common.BackgroundCallback;
import logging.ErrorLogger;
import template.PosterViewResourceBuilder;
import template.Template;

/**
 * The poster editor: a poster of the asked ratio ("ratio", default 1:1) filled with a chosen
 * background or texture, with a picked image over it. Save writes a "USER" template (over the
 * one of "templateId" when editing), sets pref isChanged and finishes.
 */
public class PosterActivity extends AppCompatActivity implements BackgroundCallback {

    private int templateId;
    private String ratio;
    private String backgroundType;
    private String background;
    private String imagePath;
    private Bitmap pickedImage;
    private ImageView posterView;
    private PosterViewResourceBuilder builder;
    private ActivityResultLauncher<Intent> imageLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        Intent intent = getIntent();
        // A templateId of 0 or below means a new poster. An existing template's row replaces the
        // intent's ratio and fills the other fields only when loadUserFrame is passed as false.
        ratio = intent.getStringExtra("ratio") != null ? intent.getStringExtra("ratio") : "1:1";
        templateId = intent.getIntExtra("templateId", 0);
        if (templateId > 0 && !intent.getBooleanExtra("loadUserFrame", true)) {
            Template template = DatabaseHandler.getInstance(this).getTemplate(templateId);
            if (template != null) {
                ratio = template.getRatio();
                backgroundType = template.getBackgroundType();
                background = template.getBackground();
                imagePath = template.getImagePath();
            }
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // The screen width is passed for all four size arguments, together with the screen's
        // densityDpi.
        builder = new PosterViewResourceBuilder(this, width, width, width, width, null, false,
                getResources().getDisplayMetrics().densityDpi);
        posterView = findViewById(R.id.poster_view);
        imageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && SelectImageTwoActivity.selectedBitmap != null) {
                pickedImage = SelectImageTwoActivity.selectedBitmap;
                // The static is cleared once taken, so a later result without a new pick cannot
                // reuse this bitmap.
                SelectImageTwoActivity.selectedBitmap = null;
                showPoster();
            }
        });
        findViewById(R.id.button_backgrounds).setOnClickListener(v -> showTools(new BackgroundFragment()));
        findViewById(R.id.button_textures).setOnClickListener(v -> showTools(new TextureGridFragment()));
        findViewById(R.id.button_image).setOnClickListener(
                v -> imageLauncher.launch(new Intent(this, SelectImageTwoActivity.class)));
        findViewById(R.id.button_save).setOnClickListener(v -> save());
        // On recreation the fragment manager restores the tool fragment already shown, so a new
        // one is added only on first start.
        if (savedInstanceState == null) {
            showTools(new BackgroundFragment());
        }
        showPoster();
    }

    private void showTools(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.poster_tools, fragment).commit();
    }

    private void showPoster() {
        Template template = new Template(templateId, "USER", ratio, backgroundType, background, imagePath);
        posterView.setImageBitmap(builder.draw(template, pickedImage));
    }

    @Override
    public void onItemSelected(Integer drawableId, String type, String path, Bitmap bitmap, Uri uri, String color,
                               int position, String name, String videoMode, boolean unlocked) {
        backgroundType = type;
        // The resource entry name is stored rather than the numeric id, since numeric resource ids
        // can change between builds. The other callback arguments are ignored.
        background = getResources().getResourceEntryName(drawableId);
        showPoster();
    }

    @Override
    public void onBackgroundSelected(Integer drawableId, String type, String path, Bitmap bitmap, Uri uri,
                                     String color, int position, String name, String videoMode, boolean unlocked) {
        onItemSelected(drawableId, type, path, bitmap, uri, color, position, name, videoMode, unlocked);
    }

    private void save() {
        String oldImagePath = imagePath;
        try {
            if (pickedImage != null) {
                // Each save of a picked image gets a new file named by the current time. The old
                // file can therefore be deleted only after the row points at the new one.
                File file = new File(getFilesDir(), "templates/" + System.currentTimeMillis() + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    pickedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                imagePath = file.getAbsolutePath();
            }
            int savedId = DatabaseHandler.getInstance(this).saveTemplate(
                    new Template(templateId, "USER", ratio, backgroundType, background, imagePath));
            if (savedId > 0) {
                // An unchanged path means no new image was picked, so the current file is kept.
                if (oldImagePath != null && !oldImagePath.equals(imagePath)) {
                    new File(oldImagePath).delete();
                }
                // commit writes synchronously, so the flag is stored before the activity finishes.
                getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit().putBoolean("isChanged", true).commit();
                setResult(RESULT_OK, new Intent().putExtra("templateId", savedId)
                        .putExtra("videoPath", getIntent().getStringExtra("videoPath")));
                finish();
                return;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");
        }
        // On any failure imagePath goes back to the path the stored row still holds, so the next
        // save and its later cleanup use that path.
        imagePath = oldImagePath;
        Toast.makeText(this, R.string.poster_save_error, Toast.LENGTH_SHORT).show();
    }
}
