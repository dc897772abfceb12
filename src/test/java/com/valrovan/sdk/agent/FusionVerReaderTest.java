/*
 * Checks that FusionVerReader takes ln_fusion_ver from the zip comment of the installed APK and
 * returns the given default when the comment lacks that key.
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FusionVerReaderTest {

    /**
     * Writes a small zip with one empty classes.dex entry and the given archive comment into the
     * cache directory, then returns its path so that sourceDir can point at it.
     */
    private static String apkWithComment(Context context, String comment) throws Exception {
        File apk = File.createTempFile("app", ".apk", context.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.setComment(comment);
        }
        return apk.getPath();
    }

    @Test
    public void theApkCommentsVersionWinsOverTheFilesValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().sourceDir = apkWithComment(context, "channel=x\nln_fusion_ver=2.3.4\n");
        assertEquals("2.3.4", FusionVerReader.getFusionVerFromComment(context, "1.0.0"));
        // An empty comment holds no key, so the passed default comes back.
        context.getApplicationInfo().sourceDir = apkWithComment(context, "");
        assertEquals("1.0.0", FusionVerReader.getFusionVerFromComment(context, "1.0.0"));
    }
}
