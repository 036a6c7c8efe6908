/*
 * Keeps one SQLiteOpenHelper per application context for the app's SQLite file. On first open it
 * creates three tables: templates, plus backgrounds and stickers, which hold only an id and a file
 * path. Template methods read and write whole rows through readTemplate, whose column order
 * matches every SELECT here. The legacy methods list rows whose paths still point outside the
 * app's Pictures folder, and rewrite a row's path once its file has moved.
 */
package com.dalsarix.videowatermark.create;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import migration.MigrationItem;
import template.Template;

/**
 * The app's database: the user's poster templates, and the legacy backgrounds and stickers
 * tables whose files the home screen migrates. The helper may be used again after close().
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "VideoWatermark.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared across callers; getInstance replaces it only when the application context differs.
     */
    private static DatabaseHandler instance;
    private final Context appContext;

    private DatabaseHandler(Context context) {
        // The absolute path makes getDatabaseName() a file path the caller can test.
        super(context, context.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null, DATABASE_VERSION);
        appContext = context;
    }

    /**
     * Synchronized so that concurrent first calls build just one helper. The application context
     * is kept rather than an activity, so the helper outlives screens.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHandler(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE templates (template_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " ratio TEXT, background_type TEXT, background TEXT, image_path TEXT)");
        db.execSQL("CREATE TABLE backgrounds (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
        db.execSQL("CREATE TABLE stickers (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    /**
     * With DATABASE_VERSION at 1 this is never called; raising the version would call it, and it
     * changes nothing in the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Templates of the given type, newest first for "DESC", oldest first otherwise.
     */
    public ArrayList<Template> getTemplateList(String type, String order) {
        ArrayList<Template> templates = new ArrayList<>();
        // The direction is picked from two constants because it is spliced into the SQL text,
        // where ? binding cannot go. Any other order, or null, gives ASC.
        String direction = "DESC".equalsIgnoreCase(order) ? "DESC" : "ASC";
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT template_id, type, ratio, background_type,"
                + " background, image_path FROM templates WHERE type = ? ORDER BY template_id " + direction,
                new String[]{type})) {
            while (cursor.moveToNext()) {
                templates.add(readTemplate(cursor));
            }
        }
        return templates;
    }

    /**
     * Returns the template with this id, or null when there is none.
     */
    public Template getTemplate(int templateId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT template_id, type, ratio, background_type,"
                + " background, image_path FROM templates WHERE template_id = ?",
                new String[]{String.valueOf(templateId)})) {
            // template_id is the primary key, so at most one row matches.
            return cursor.moveToFirst() ? readTemplate(cursor) : null;
        }
    }

    /**
     * Inserts a new template (id below 1) or overwrites the row of its id; returns the row id,
     * or -1 on failure.
     */
    public int saveTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("type", template.getType());
        values.put("ratio", template.getRatio());
        values.put("background_type", template.getBackgroundType());
        values.put("background", template.getBackground());
        values.put("image_path", template.getImagePath());
        SQLiteDatabase db = getWritableDatabase();
        // An id above 0 means an existing row. update returns the changed row count, so a deleted
        // row gives -1 instead of being inserted again.
        if (template.getTemplateId() > 0) {
            int rows = db.update("templates", values, "template_id = ?",
                    new String[]{String.valueOf(template.getTemplateId())});
            return rows > 0 ? template.getTemplateId() : -1;
        }
        // insert returns the new row id, or -1 on failure; the long is narrowed to int.
        return (int) db.insert("templates", null, values);
    }

    public boolean deleteTemplate(int templateId) {
        return getWritableDatabase().delete("templates", "template_id = ?",
                new String[]{String.valueOf(templateId)}) > 0;
    }

    /**
     * Legacy backgrounds whose files still lie in the old hidden ("/.") or renamed ("/1") folders.
     * Rows already pointing into the app's own Pictures folder have been migrated and are left out.
     */
    public ArrayList<MigrationItem> getBackgrounds() {
        return getLegacyItems("backgrounds");
    }

    public ArrayList<MigrationItem> getStickers() {
        return getLegacyItems("stickers");
    }

    public boolean updateBackgroundPath(String path, int id) {
        return updateLegacyPath("backgrounds", path, id);
    }

    public boolean updateStickerPath(String path, int id) {
        return updateLegacyPath("stickers", path, id);
    }

    private ArrayList<MigrationItem> getLegacyItems(String table) {
        ArrayList<MigrationItem> items = new ArrayList<>();
        // Rows whose path starts with this folder plus a separator are left out. For table
        // "stickers", for example, the folder is the app's external Pictures directory followed by
        // /stickers.
        File migrated = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), table);
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, path FROM " + table
                + " WHERE (path LIKE ? OR path LIKE ?) AND path NOT LIKE ?",
                new String[]{"%/.%", "%/1%", migrated.getAbsolutePath() + File.separator + "%"})) {
            while (cursor.moveToNext()) {
                // MigrationItem takes the path first and the id second, the reverse of the column
                // order.
                items.add(new MigrationItem(cursor.getString(1), cursor.getInt(0)));
            }
        }
        return items;
    }

    private boolean updateLegacyPath(String table, String path, int id) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // True only when a row with this id existed and was changed.
        return getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private static Template readTemplate(Cursor cursor) {
        return new Template(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5));
    }
}
