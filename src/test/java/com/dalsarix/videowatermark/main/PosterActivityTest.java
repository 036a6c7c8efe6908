/*
 * Drives PosterActivity through its background and texture grids, the locked cells, and saving.
 * The grid cells are the placeholder drawables whose colours are listed in the constants. Pixel
 * checks on the poster's bitmap confirm what was applied. A locked cell starts PremiumActivity for
 * a result, and the choice is applied only when that result reports a reward. Saving writes a user
 * template and finishes with RESULT_OK. Reopening the template by id for editing saves over the
 * same row. The static helpers are also used by SelectImageTwoActivityTest to open a poster and
 * read its image.
 */
package com.dalsarix.videowatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import template.PosterViewResourceBuilder;
import template.Template;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    // Colours of the placeholder drawables poster_bg_03, poster_bg_13, poster_texture_01, poster_texture_13
    static final int BG_3 = 0xFF8E24AA, BG_13 = 0xFFFDD835, TEXTURE_1 = 0xFFFB8C00, TEXTURE_13 = 0xFF8D6E63;

    /**
     * An explicit component is kept. An intent without one, such as squareTile(), is pointed at
     * PosterActivity.
     */
    static PosterActivity open(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), PosterActivity.class);
        }
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // Idling after setup lets work the activity posted during creation finish before the
        // poster is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent squareTile() {
        // These are the extras for a plain 1:1 poster that starts with an empty frame.
        return new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true);
    }

    static Bitmap poster(Activity activity) {
        // This assumes poster_view holds a BitmapDrawable. Any other drawable would throw a
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.poster_view)).getDrawable()).getBitmap();
    }

    /** Taps a cell of the grid shown (backgrounds, or textures once that button was clicked). */
    static void tapCell(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.gridview);
        // The position is passed as the item id as well. Idling before and after lets the grid's
        // adapter settle and lets the click's effects run.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The centre of the first texture tile (32 px, scaled to the screen density). */
    static int textureTilePixel(Bitmap poster, Activity activity) {
        // The tile is 32 scaled by density. At density 1.0 the tile is 32 px and the sample point
        // is (16,16). At 2.0 it is 64 px, sampled at (32,32).
        int tile = Math.round(32 * activity.getResources().getDisplayMetrics().density);
        return poster.getPixel(tile / 2, tile / 2);
    }

    @Test
    public void squareTileOpensSquarePosterAndBackground3FillsIt() {
        PosterActivity activity = open(squareTile());
        Bitmap empty = poster(activity);
        assertEquals(empty.getWidth(), empty.getHeight());
        // Before anything is chosen, the square poster is transparent near its corner.
        assertEquals(Color.TRANSPARENT, empty.getPixel(5, 5));

        // Cell 2 is the third background, poster_bg_03. That is why the whole poster, corner to
        // corner, is then expected in BG_3.
        tapCell(activity, 2);

        Bitmap filled = poster(activity);
        assertEquals(BG_3, filled.getPixel(5, 5));
        assertEquals(BG_3, filled.getPixel(filled.getWidth() - 5, filled.getHeight() - 5));
    }

    @Test
    public void lockedBackgroundAndTextureOpenPremiumAndApplyOnReward() {
        PosterActivity activity = open(squareTile());
        ShadowActivity shadow = shadowOf(activity);

        // Cell 12 is poster_bg_13, which is locked. Tapping it opens PremiumActivity for a result
        // instead of applying the background.
        tapCell(activity, 12);
        Intent premium = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("showRewardVideoDialog", false));
        // Closed without a reward: nothing changes
        shadow.receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, poster(activity).getPixel(5, 5));
        tapCell(activity, 12);
        premium = shadow.getNextStartedActivityForResult().intent;
        // A second tap starts a new request. This time the result reports a reward, and BG_13 is
        // applied.
        shadow.receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BG_13, poster(activity).getPixel(5, 5));

        // After switching to textures, the same grid shows textures. Cell 0 is unlocked and
        // applies at once, while cell 12 is locked like the background.
        activity.findViewById(R.id.button_textures).performClick();
        tapCell(activity, 0);
        assertEquals(TEXTURE_1, textureTilePixel(poster(activity), activity));
        tapCell(activity, 12);
        Intent texturePremium = shadow.getNextStartedActivityForResult().intent;
        // The request names the texture reward type, which PremiumActivity uses to choose its
        // dialog message.
        assertEquals(PremiumActivity.RewardDialogType.TEXTURE, texturePremium.getSerializableExtra("rewardVideoDialogType"));
        shadow.receiveResult(texturePremium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TEXTURE_13, textureTilePixel(poster(activity), activity));
    }

    @Test
    public void saveAddsUserTemplateThatRendersAndEditingSavesOverIt() {
        PosterActivity activity = open(squareTile().putExtra("videoPath", "/sdcard/v.mp4"));
        tapCell(activity, 2);
        activity.findViewById(R.id.button_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // isChanged in MY_PREFS_NAME is the flag TemplatesActivity reads on request 1124 to
        // rebuild its pages.
        assertTrue(activity.getSharedPreferences("MY_PREFS_NAME", 0).getBoolean("isChanged", false));
        DatabaseHandler db = DatabaseHandler.getInstance(activity);
        List<Template> templates = db.getTemplateList("USER", "DESC");
        assertEquals(1, templates.size());
        int id = templates.get(0).getTemplateId();
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("templateId", 0));
        // The saved template is rendered by id to 200 px wide. Its centre (100,100) must show the
        // background that was saved.
        Bitmap rendered = new PosterViewResourceBuilder(activity, 320, 320, 200, 200, null, false, 160).build(id);
        assertEquals(200, rendered.getWidth());
        assertEquals(BG_3, rendered.getPixel(100, 100));

        // Edit it as the templates page does: it opens as saved, a texture replaces the background
        PosterActivity editor = open(new Intent().putExtra("templateId", id).putExtra("loadUserFrame", false)
                .putExtra("Temp_Type", "MY_TEMP"));
        // Opening by templateId with MY_TEMP restores the saved background, not an empty frame.
        assertEquals(BG_3, poster(editor).getPixel(5, 5));
        editor.findViewById(R.id.button_textures).performClick();
        tapCell(editor, 0);
        editor.findViewById(R.id.button_save).performClick();

        templates = db.getTemplateList("USER", "DESC");
        // Still one row with the same id, so the edit replaced the template instead of inserting a
        // new one. Its background type is now "Texture".
        assertEquals(1, templates.size());
        assertEquals(id, templates.get(0).getTemplateId());
        assertEquals("Texture", templates.get(0).getBackgroundType());
        assertNotNull(new PosterViewResourceBuilder(editor, 320, 320, 64, 64, null, false, 160).build(id));
    }
}
