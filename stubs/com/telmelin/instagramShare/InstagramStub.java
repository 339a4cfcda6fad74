/*
 * Installs package com.instagram.android in Robolectric's package manager and, with
 * withStoryActivity, one activity that takes the story action for image and video types.
 */
package com.telmelin.instagramShare;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the Instagram app, another program that can't be had here: under Robolectric it
 * installs the package com.instagram.android and, when asked, one activity of it that takes
 * ADD_TO_STORY for images and videos.
 */
public final class InstagramStub {

    public static final ComponentName STORY_ACTIVITY =
            new ComponentName(ShareHelper.INSTAGRAM_PACKAGE, "com.instagram.android.StoryActivity");

    public static void install(Context context, boolean withStoryActivity) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = ShareHelper.INSTAGRAM_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (withStoryActivity) {
            IntentFilter filter = new IntentFilter(ShareHelper.INSTAGRAM_ADD_STORY_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(ShareHelper.MEDIA_TYPE_IMAGE);
            filter.addDataType(ShareHelper.MEDIA_TYPE_VIDEO);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(STORY_ACTIVITY);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(STORY_ACTIVITY, filter);
        }
    }
}
