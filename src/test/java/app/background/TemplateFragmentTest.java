/*
 * Robolectric tests that start TemplatesActivity with a video path and two freshly saved user
 * templates, then drive its grid, option dialogs and export through real clicks. Each step is
 * followed by settle, which advances the main looper so that posted work, dialog results and
 * started activities become visible. The page's async tasks run inline but still post their
 * results to that looper. Native graphics mode lets the export draw real pixels, and the
 * qualifiers fix the screen at 411 by 800 dp at xxhdpi, which is three pixels per dp.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.main.PosterActivity;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.TemplatesActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import common.AppResources;
import template.Template;

/** The template page of TemplatesActivity, as the app shows it, with two saved templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class TemplateFragmentTest {

    /**
     * Its purchaseHelper decides whether export is allowed.
     */
    private final VideoWatermarkApplication app = (VideoWatermarkApplication) RuntimeEnvironment.getApplication();
    private int olderId;
    private int newerId;
    private TemplatesActivity activity;

    @Before
    public void setUp() {
        // The page's load and render tasks run inline; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        // Both templates are saved with id 0 and take the ids the database returns; the second one
        // saved is the newer and is listed first.
        olderId = db.saveTemplate(new Template(0, "USER", "1:1", "", "", null));
        newerId = db.saveTemplate(new Template(0, "USER", "1:1", "", "", null));
        // The path given here is expected back as the videoPath extra of the editors that the page
        // starts.
        Intent intent = new Intent(app, TemplatesActivity.class).putExtra("path", "/sdcard/Movies/in.mp4");
        activity = Robolectric.buildActivity(TemplatesActivity.class, intent).setup().get();
        // Taps within a second of the page's creation are ignored.
        settle();
    }

    private void settle() {
        // 1500 ms gets past the one-second tap guard and runs every task that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.listView);
    }

    /** The template id a grid cell shows, null for a tile. */
    private Object shownId(int position) {
        // Positions 0 and 1 are tiles, and from 2 on come the templates, newest first.
        return grid().findViewHolderForAdapterPosition(position).itemView.getTag();
    }

    private void longPress(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
    }

    /** Taps the template at the position and then the option of the dialog it opens. */
    private void chooseOption(int position, int optionId) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        // The option is clicked in the latest dialog, which is the one the tap just opened.
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        settle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<File> exported() {
        // Only files with the Watermark_ prefix count, so other files in the output directory do
        // not disturb the checks; a missing directory gives null and so an empty list.
        File[] files = AppResources.getOutputDirectory().listFiles((dir, name) -> name.startsWith("Watermark_"));
        return files == null ? List.of() : List.of(files);
    }

    @Test
    public void listsTheSavedTemplatesAfterTheTwoTiles() {
        // Two tiles plus two templates.
        assertEquals(4, grid().getAdapter().getItemCount());
        TextView firstTile = grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tileLabel);
        assertEquals(activity.getString(R.string.tile_new_poster), firstTile.getText().toString());
        assertNull(shownId(1));
        assertEquals(newerId, shownId(2));
        assertEquals(olderId, shownId(3));
    }

    @Test
    public void longPressOnTheFirstTileStartsASquarePoster() {
        longPress(0);
        Intent intent = nextStarted();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1:1", intent.getStringExtra("ratio"));
        assertTrue(intent.getBooleanExtra("loadUserFrame", false));
        assertEquals("/sdcard/Movies/in.mp4", intent.getStringExtra("videoPath"));
    }

    @Test
    public void tilesIgnoreShortTapsAndTheSecondExplains() {
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // nextStarted consumes the intent, so null here means no activity was started at all.
        assertNull(nextStarted());
        assertNull(ShadowDialog.getLatestDialog());
        // The second tile answers a long press with a dialog and does not start anything.
        longPress(1);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    @Test
    public void useOnVideoOpensTheEditorWithTheTemplate() {
        // Position 3 holds the older template.
        chooseOption(3, R.id.option_video);
        Intent intent = nextStarted();
        assertEquals(AddWatermarkVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(olderId, intent.getIntExtra("templateId", 0));
        assertEquals("/sdcard/Movies/in.mp4", intent.getStringExtra("videoPath"));
    }

    @Test
    public void editOpensThePosterEditorWithTheTemplate() {
        chooseOption(2, R.id.option_effect);
        Intent intent = nextStarted();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newerId, intent.getIntExtra("templateId", 0));
        assertFalse(intent.getBooleanExtra("loadUserFrame", true));
        assertEquals("MY_TEMP", intent.getStringExtra("Temp_Type"));
    }

    @Test
    public void deleteAsksAndRemovesTheRow() {
        // Deleting the newer template at position 2 moves the older one up into that position and
        // leaves three cells.
        chooseOption(2, R.id.option_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        settle();
        List<Template> left = DatabaseHandler.getInstance(app).getTemplateList("USER", "DESC");
        assertEquals(1, left.size());
        assertEquals(olderId, left.get(0).getTemplateId());
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(olderId, shownId(2));
    }

    @Test
    public void exportWithoutPremiumOpensThePremiumScreenAndRendersNothing() {
        chooseOption(2, R.id.option_create);
        Intent intent = nextStarted();
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(exported().isEmpty());
        // Nothing was started besides the premium screen.
        assertNull(nextStarted());
    }

    @Test
    public void exportWithPremiumWritesAPngOfTheChosenSizeAndSharesIt() throws Exception {
        app.purchaseHelper.setPurchased(true);
        chooseOption(2, R.id.option_create);
        // The screen is wider than 720 px, so a size is asked for.
        ShadowDialog.getLatestDialog().findViewById(R.id.mediumBtn).performClick();
        settle();
        Intent intent = nextStarted();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isImage", false));
        File png = new File(intent.getData().getPath());
        // Exactly one exported file exists, and it is the one handed to ShareActivity.
        assertEquals(exported(), List.of(png));
        assertTrue(png.getName().endsWith(".png"));
        BufferedImage image = ImageIO.read(png);
        assertEquals(1024, image.getWidth());
        assertEquals(1024, image.getHeight());
    }

    @Test
    public void everyFailedExportGetsItsFiveAttemptsBeforeTheError() {
        app.purchaseHelper.setPurchased(true);
        // The shown template was deleted elsewhere, so each render of it fails.
        DatabaseHandler.getInstance(app).deleteTemplate(newerId);
        for (int export = 1; export <= 2; export++) {
            chooseOption(2, R.id.option_create);
            ShadowDialog.getLatestDialog().findViewById(R.id.mediumBtn).performClick();
            settle();
            // getShownDialogs gathers dialogs over the whole test, so the count grows by five per
            // export: 5 after the first and 10 after the second, which shows the attempt counter
            // starts again for each export.
            long attempts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
            assertEquals(5 * export, attempts);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirmText);
            assertEquals(activity.getString(R.string.save_image_error), message.getText().toString());
        }
        assertTrue(exported().isEmpty());
    }

    @Test
    public void customSizeOutsideTheLimitsKeepsTheDialogOpen() throws Exception {
        app.purchaseHelper.setPurchased(true);
        chooseOption(2, R.id.option_create);
        Dialog sizeDialog = ShadowDialog.getLatestDialog();
        EditText size = sizeDialog.findViewById(R.id.sizeEditText);
        // 2049 lies above the accepted sizes and 9 below them; both leave the dialog open with an
        // error on the field, while 300 closes it and gives a 300 px wide image.
        for (String tooBig : new String[]{"2049", "9"}) {
            size.setText(tooBig);
            sizeDialog.findViewById(R.id.btnCreate).performClick();
            settle();
            assertTrue(sizeDialog.isShowing());
            assertNotNull(size.getError());
        }
        size.setText("300");
        sizeDialog.findViewById(R.id.btnCreate).performClick();
        settle();
        assertFalse(sizeDialog.isShowing());
        assertEquals(300, ImageIO.read(new File(nextStarted().getData().getPath())).getWidth());
    }
}
