package com.dalsarix.videowatermark.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import migration.MigrationItem;
import template.Template;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void legacyRowsAreListedUntilMovedAndHelperWorksAfterClose() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        for (String path : new String[]{"/sdcard/.backgrounds/a.png", "/sdcard/1backgrounds/b.png", ""}) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            db.getWritableDatabase().insert("backgrounds", null, values);
        }
        db.close();
        assertTrue(new File(db.getDatabaseName()).exists());

        List<MigrationItem> items = db.getBackgrounds();
        assertEquals(2, items.size());
        assertTrue(db.updateBackgroundPath("/data/files/Pictures/backgrounds/a.png", items.get(0).getId()));
        assertEquals(1, db.getBackgrounds().size());
        assertEquals("/sdcard/1backgrounds/b.png", db.getBackgrounds().get(0).getPath());
        assertEquals(0, db.getStickers().size());
        assertFalse(db.updateStickerPath("", 99));
    }

    @Test
    public void templatesListByTypeInOrderAndDelete() {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        int first = db.saveTemplate(new Template(0, "USER", "1:1", "Background", "poster_bg_01", null));
        int second = db.saveTemplate(new Template(0, "USER", "1:1", "Texture", "poster_texture_01", null));
        db.saveTemplate(new Template(0, "OTHER", "1:1", "", null, null));

        List<Template> newestFirst = db.getTemplateList("USER", "DESC");
        assertEquals(2, newestFirst.size());
        assertEquals(second, newestFirst.get(0).getTemplateId());
        assertEquals(first, db.getTemplateList("USER", "ASC").get(0).getTemplateId());

        assertTrue(db.deleteTemplate(second));
        assertFalse(db.deleteTemplate(second));
        assertEquals(1, db.getTemplateList("USER", "DESC").size());
    }
}
