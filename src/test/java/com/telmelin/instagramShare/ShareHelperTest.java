/*
 * Tests ShareHelper under Robolectric, each test on a fresh activity whose data dir differs from
 * the last test's. A @Before step clears FileProvider's static cache so URIs resolve against the
 * current test's directories. Helpers build the expected content URIs and take the next started
 * intent. They then check either an Instagram story intent or a feed chooser that wraps a SEND
 * intent. The tests cover install detection and path-to-URI mapping. They also cover each share
 * kind, the app's C2D permission, and that nothing starts when Instagram or its story activity is
 * missing.
 */
package com.telmelin.instagramShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.selnera.lightcandle.Manifest;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void forgetLastTestsFileProviderRoots() throws Exception {
        // FileProvider keeps its roots for the whole process, while each test has a data dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read through reflection and with a null
        // receiver. Without the clear, roots cached from an earlier test would point at that
        // test's directory, and this test's paths would fail to map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The tests never create these files; only the path matters when ShareHelper maps it to a URI.
     */
    private String path(String name) {
        return activity.getFilesDir() + "/" + name;
    }

    private static Uri uri(String name) {
        return Uri.parse("content://com.selnera.lightcandle.fileprovider/files/" + name);
    }

    /**
     * Removes and returns the next started intent, or null when none is left, so each call checks
     * a different start.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares the flags exactly, so any extra flag on the story intent fails the test; the intent
     * is returned so callers can check the extras.
     */
    private Intent story(Uri data, String type, int flags) {
        Intent intent = started();
        assertEquals(ShareHelper.INSTAGRAM_ADD_STORY_ACTION, intent.getAction());
        assertEquals(data, intent.getData());
        assertEquals(type, intent.getType());
        assertEquals(flags, intent.getFlags());
        return intent;
    }

    /**
     * The stream is always compared with uri("m"), so feed tests must share the file path("m").
     */
    private void assertFeed(String type) {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareHelper.INSTAGRAM_PACKAGE, send.getPackage());
        assertEquals(type, send.getType());
        assertEquals(uri("m"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void instagramIsInstalledOnceItsPackageIs() throws Exception {
        // install(activity, false) is enough to flip the result, so detection looks only at the
        // package, not at the story activity.
        assertFalse(ShareHelper.isInstagramInstalled(activity));
        InstagramStub.install(activity, false);
        assertTrue(ShareHelper.isInstagramInstalled(activity));
    }

    @Test
    public void contentUriForAppFilesOnly() {
        assertEquals(uri("a.png"), ShareHelper.getUriFromString(activity, path("a.png")));
        assertEquals("content://com.selnera.lightcandle.fileprovider/cache/c.png",
                ShareHelper.getUriFromString(activity, activity.getCacheDir() + "/c.png").toString());
        // A path outside the app's files and cache dirs has no FileProvider root, so the mapping
        // throws.
        assertThrows(IllegalArgumentException.class, () -> ShareHelper.getUriFromString(activity, "/etc/hosts"));
    }

    @Test
    public void imageStory() throws Exception {
        InstagramStub.install(activity, true);
        ShareHelper.shareImageAsInstagramStory(activity, path("a.png"), "https://x");
        Intent intent = story(uri("a.png"), "image/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("https://x", intent.getStringExtra(ShareHelper.INSTAGRAM_CONTENT_URL));
    }

    @Test
    public void backgroundAndStickerStory() throws Exception {
        InstagramStub.install(activity, true);
        ShareHelper.shareBackgroundImageAndStickerAsInstagramStory(activity, path("a.png"), path("s.png"), "https://x");
        Intent intent = story(uri("a.png"), "image/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(uri("s.png"), intent.getParcelableExtra(ShareHelper.INSTAGRAM_INTERACTIVE_ASSET_URI, Uri.class));
        assertEquals("https://x", intent.getStringExtra(ShareHelper.INSTAGRAM_CONTENT_URL));
    }

    @Test
    public void gradientStory() throws Exception {
        InstagramStub.install(activity, true);
        ShareHelper.shareImageWithGradientAsInstagramStory(activity, path("s.png"), null, "#000000", "#ffffff");
        // Only the sticker is shared here, as an extra, so the intent carries no data URI and no
        // read-grant flag (flags 0).
        Intent intent = story(null, "image/*", 0);
        assertEquals(uri("s.png"), intent.getParcelableExtra(ShareHelper.INSTAGRAM_INTERACTIVE_ASSET_URI, Uri.class));
        assertEquals("#000000", intent.getStringExtra(ShareHelper.INSTAGRAM_TOP_BACKGROUND_COLOR));
        assertEquals("#ffffff", intent.getStringExtra(ShareHelper.INSTAGRAM_BOTTOM_BACKGROUND_COLOR));
    }

    @Test
    public void videoStory() throws Exception {
        InstagramStub.install(activity, true);
        ShareHelper.shareVideoAsInstagramStory(activity, path("v.mp4"), null);
        Intent intent = story(uri("v.mp4"), "video/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null content URL leaves the extra out entirely rather than storing a null value.
        assertFalse(intent.hasExtra(ShareHelper.INSTAGRAM_CONTENT_URL));
    }

    @Test
    public void imageFeed() throws Exception {
        // Feed shares go through the package's chooser and need no story activity, so install is
        // called with false.
        InstagramStub.install(activity, false);
        ShareHelper.shareImageToInstagram(activity, path("m"));
        assertFeed("image/*");
    }

    @Test
    public void videoFeed() throws Exception {
        InstagramStub.install(activity, false);
        ShareHelper.shareVideoToInstagram(activity, path("m"));
        assertFeed("video/*");
    }

    @Test
    public void appDeclaresAndUsesC2dPermission() throws Exception {
        PackageInfo info = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        // This relies on C2D_MESSAGE being the first permission the app's manifest declares.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }

    @Test
    public void nothingStartsWithoutInstagramOrItsStoryActivity() throws Exception {
        String a = path("a.png");
        ShareHelper.shareImageToInstagram(activity, a);
        ShareHelper.shareVideoToInstagram(activity, a);
        // Round 0 runs with no Instagram package, and round 1 with the package but no story
        // activity. The feed shares above run only in the first state, and the assertNull below
        // would catch any start from either round.
        for (int round = 0; round < 2; round++) {
            ShareHelper.shareImageAsInstagramStory(activity, a, null);
            ShareHelper.shareBackgroundImageAndStickerAsInstagramStory(activity, a, a, null);
            ShareHelper.shareImageWithGradientAsInstagramStory(activity, a, null, "#000000", "#ffffff");
            ShareHelper.shareVideoAsInstagramStory(activity, a, null);
            assertNull(started());
            InstagramStub.install(activity, false);
        }
    }
}
