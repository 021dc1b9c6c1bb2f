/*
 * Checks under Robolectric that CacheManager, while external storage reports as removed, gives
 * "0K" for a cache folder holding data and deletes none of its files.
 */
package com.lorrera.recruit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache size the settings screen shows, and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unmountedStorageIsNeitherCountedNorCleared() throws Exception {
        File cache = tmp.newFolder("cache");
        // The 4096-byte file keeps the folder non-empty, so the "0K" below comes from the storage
        // state rather than from an empty folder.
        Files.write(new File(cache, "a").toPath(), new byte[4096]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        assertEquals("0K", CacheManager.getCacheSize(cache.getPath()));
        CacheManager.clearCache(cache.getPath());
        assertTrue(new File(cache, "a").exists());
    }
}
