/*
 * Checks how the service handles removal of its task. It deletes the file at "oldpath" only if the
 * file at "newPath" exists.
 */
package com.dalsarix.videowatermark.create;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActivityDestroyServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The service goes through create and startCommand (flags 0, startId 1) before onTaskRemoved.
     * This way it has already received both paths from the intent extras when the task is removed.
     */
    private void removeTask(File newFile, File oldFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDestroyService.class)
                .putExtra("newPath", newFile.getPath()).putExtra("oldpath", oldFile.getPath());
        ActivityDestroyService service = Robolectric.buildService(ActivityDestroyService.class, intent)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
    }

    @Test
    public void taskRemovalDeletesTheOldFileOnlyWhenTheNewOneExists() throws IOException {
        File oldFile = folder.newFile("old.mp4");
        // The new file was never created, so the old file has to survive.
        removeTask(new File(folder.getRoot(), "missing.mp4"), oldFile);
        assertTrue(oldFile.exists());

        // newFile creates an empty file. Its existence alone, not its content, is enough to allow
        // the old file to be deleted.
        removeTask(folder.newFile("new.mp4"), oldFile);
        assertFalse(oldFile.exists());
    }
}
