/*
 * Runs every ShareHelper share method once against a Robolectric activity that has the Instagram
 * package and its story activity installed. After each share it prints the intent that was
 * started. Each share call must be followed at once by print, because print takes the next intent
 * from Robolectric's queue of started activities. That keeps each printed intent next to its own
 * label.
 */
package com.telmelin.instagramShare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's example, run by `mvn -q test -Dtest=ShareExample`: an app's Activity shares once in each way. */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void shareEveryWay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bytes are arbitrary, but the files must sit under the activity's files dir, because
        // ShareHelper maps paths to FileProvider URIs and rejects paths outside the app's
        // directories.
        String image = write(activity, "image.png"), sticker = write(activity, "sticker.png"), video = write(activity, "video.mp4");
        // Passing true also registers the story activity; without it the four story shares start
        // nothing, as ShareHelperTest checks.
        InstagramStub.install(activity, true);

        ShareHelper.shareImageAsInstagramStory(activity, image, "https://example.com/candle");
        print(activity, "image story");
        ShareHelper.shareBackgroundImageAndStickerAsInstagramStory(activity, image, sticker, null);
        print(activity, "background and sticker story");
        // The sticker file serves as the image here, placed over a gradient that runs from #222244
        // at the top to #ffcc66 at the bottom, with no content URL.
        ShareHelper.shareImageWithGradientAsInstagramStory(activity, sticker, null, "#222244", "#ffcc66");
        print(activity, "sticker on gradient story");
        ShareHelper.shareVideoAsInstagramStory(activity, video, null);
        print(activity, "video story");
        ShareHelper.shareImageToInstagram(activity, image);
        print(activity, "image to feed");
        ShareHelper.shareVideoToInstagram(activity, video);
        print(activity, "video to feed");
    }

    private static String write(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file.getPath();
    }

    private static void print(Activity activity, String job) {
        System.out.println(job + ":");
        print(shadowOf(activity).getNextStartedActivity());
    }

    private static void print(Intent intent) {
        Bundle extras = intent.getExtras();
        System.out.println("  action=" + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType()
                + " flags=0x" + Integer.toHexString(intent.getFlags()) + " extras=" + extras);
        // Feed shares start a chooser whose EXTRA_INTENT holds the actual SEND intent, so the
        // method recurses to print that inner intent too; story intents have none and stop here.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (inner != null) print(inner);
    }
}
