/*
 * Shares local media files to Instagram, either to Stories through the story-share action or to
 * the feed through a send chooser. Each share path first checks that the Instagram package is
 * installed and does nothing otherwise. It then turns the file path into a content URI through
 * FileProvider, grants Instagram read access to that URI and starts an activity. The class keeps
 * no state, so the methods can be called in any order.
 */
package com.telmelin.instagramShare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareHelper {

    /**
     * Appended to the caller's package name to form the FileProvider authority, so a provider must
     * be declared under exactly that authority.
     */
    public static final String FILE_PROVIDER = ".fileprovider";
    public static final String MEDIA_TYPE_IMAGE = "image/*";
    public static final String MEDIA_TYPE_VIDEO = "video/*";

    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String INSTAGRAM_ADD_STORY_ACTION = "com.instagram.share.ADD_TO_STORY";
    /**
     * Intent extra keys attached by the story methods; the two colour keys receive the gradient
     * method's strings as given.
     */
    public static final String INSTAGRAM_BOTTOM_BACKGROUND_COLOR = "bottom_background_color";
    public static final String INSTAGRAM_TOP_BACKGROUND_COLOR = "top_background_color";
    public static final String INSTAGRAM_CONTENT_URL = "content_url";
    public static final String INSTAGRAM_INTERACTIVE_ASSET_URI = "interactive_asset_uri";

    public static Uri getUriFromString(Activity activity, String stringUri) {
        // The string is treated as a plain file-system path, not parsed as a URI.
        File file = new File(stringUri);
        // getUriForFile throws IllegalArgumentException when the file lies outside the roots the
        // provider is configured to share.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER, file);
    }

    public static boolean isInstagramInstalled(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means it is installed.
            packageManager.getPackageInfo(INSTAGRAM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Enable sharing only images to Instagram Stories
     *
     * @param activity current activity
     * @param uri      path to image file
     */
    public static void shareImageAsInstagramStory(Activity activity, String uri, String contentUrl) {
        // With Instagram missing the call returns silently, and the caller gets no signal that
        // nothing was shared.
        if (isInstagramInstalled(activity)) {
            Uri mediaUri = getUriFromString(activity, uri);

            Intent shareIntent = new Intent(INSTAGRAM_ADD_STORY_ACTION);
            shareIntent.setDataAndType(mediaUri, MEDIA_TYPE_IMAGE);
            // setFlags replaces all flags, leaving only read permission for the data URI set just
            // above.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A null content URL is left out rather than stored as a null extra.
            if (contentUrl != null) {
                shareIntent.putExtra(INSTAGRAM_CONTENT_URL, contentUrl);
            }
            // Names the Instagram package directly, on top of the intent flag; such a grant stays
            // until revoked.
            activity.grantUriPermission(INSTAGRAM_PACKAGE, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // resolveActivity returns null when no activity handles the story action; then nothing
            // starts and no error surfaces.
            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
                // Request code 0, so any result reaches the activity's onActivityResult under code
                // 0.
                activity.startActivityForResult(shareIntent, 0);
            }
        }
    }

    /**
     * Enable share sticker (png with transparent background) above image to Instagram Stories
     *
     * @param activity   current activity
     * @param uri        path to background image file
     * @param stickerUri path to sticker file
     */
    public static void shareBackgroundImageAndStickerAsInstagramStory(Activity activity, String uri, String stickerUri, String contentUrl) {
        if (isInstagramInstalled(activity)) {
            Uri backgroundImageUri = getUriFromString(activity, uri);
            // Both paths go through FileProvider, so either one outside the shared roots throws
            // before an intent is built.
            Uri stickerImageUri = getUriFromString(activity, stickerUri);

            Intent shareIntent = new Intent(INSTAGRAM_ADD_STORY_ACTION);
            // The read flag covers the background URI set as data; the sticker URI travels as an
            // extra and gets its own explicit grant below.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(backgroundImageUri, MEDIA_TYPE_IMAGE);
            shareIntent.putExtra(INSTAGRAM_INTERACTIVE_ASSET_URI, stickerImageUri);
            if (contentUrl != null) {
                shareIntent.putExtra(INSTAGRAM_CONTENT_URL, contentUrl);
            }
            activity.grantUriPermission(INSTAGRAM_PACKAGE, stickerImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
                activity.startActivityForResult(shareIntent, 0);
            }
        }
    }

    /**
     * Enable share gradient background above image to Instagram Stories
     *
     * @param activity         current activity
     * @param gradientImageUri path to sticker file
     * @param backgroundColor1 color1
     * @param backgroundColor2 color2
     */
    public static void shareImageWithGradientAsInstagramStory(Activity activity, String gradientImageUri, String contentUrl, String backgroundColor1, String backgroundColor2) {
        if (isInstagramInstalled(activity)) {
            Uri mediaUri = getUriFromString(activity, gradientImageUri);

            Intent shareIntent = new Intent(INSTAGRAM_ADD_STORY_ACTION);
            // Only a MIME type is set, with no data URI, so the image reaches the receiver solely
            // as the interactive-asset extra.
            shareIntent.setType(MEDIA_TYPE_IMAGE);
            shareIntent.putExtra(INSTAGRAM_INTERACTIVE_ASSET_URI, mediaUri);
            if (contentUrl != null) {
                shareIntent.putExtra(INSTAGRAM_CONTENT_URL, contentUrl);
            }
            // The first colour string becomes the top colour and the second the bottom; null
            // values are stored as given.
            shareIntent.putExtra(INSTAGRAM_TOP_BACKGROUND_COLOR, backgroundColor1);
            shareIntent.putExtra(INSTAGRAM_BOTTOM_BACKGROUND_COLOR, backgroundColor2);
            activity.grantUriPermission(INSTAGRAM_PACKAGE, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
                activity.startActivityForResult(shareIntent, 0);
            }

        }
    }

    /**
     * contentType is used as the MIME type; the two wrappers below pass the image or video
     * wildcard.
     */
    public static void shareInstagramFeed(Activity activity, String contentType, String mediaPath) {
        if (isInstagramInstalled(activity)) {
            Uri mediaUri = getUriFromString(activity, mediaPath);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Limiting the intent to Instagram's package means the chooser lists only Instagram
            // activities that match.
            shareIntent.setPackage(INSTAGRAM_PACKAGE);
            shareIntent.setType(contentType);
            // No grant flag is set on this intent; read access comes from the explicit grant that
            // follows.
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);

            activity.grantUriPermission(INSTAGRAM_PACKAGE, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Started with plain startActivity, so no result comes back, and with no prior
            // resolveActivity check.
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
        }
    }

    /**
     * Enable sharing only image to Instagram Feed
     *
     * @param activity current activity
     * @param mediaPath  path to image file
     */
    public static void shareImageToInstagram(Activity activity, String mediaPath) {
        shareInstagramFeed(activity, MEDIA_TYPE_IMAGE, mediaPath);
    }

    /**
     * Enable sharing only video to Instagram Feed
     *
     * @param activity current activity
     * @param mediaPath  path to video file
     */
    public static void shareVideoToInstagram(Activity activity, String mediaPath) {
        shareInstagramFeed(activity, MEDIA_TYPE_VIDEO, mediaPath);
    }

    /**
     * Enable sharing only video to Instagram Stories
     *
     * @param activity current activity
     * @param uri      path to video file
     */
    public static void shareVideoAsInstagramStory(Activity activity, String uri, String contentUrl) {
        if (isInstagramInstalled(activity)) {
            Uri mediaUri = getUriFromString(activity, uri);

            Intent shareIntent = new Intent(INSTAGRAM_ADD_STORY_ACTION);
            // Same flow as the image story method, differing only in the video MIME type.
            shareIntent.setDataAndType(mediaUri, MEDIA_TYPE_VIDEO);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (contentUrl != null) {
                shareIntent.putExtra(INSTAGRAM_CONTENT_URL, contentUrl);
            }
            activity.grantUriPermission(INSTAGRAM_PACKAGE, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
                activity.startActivityForResult(shareIntent, 0);
            }
        }
    }
}
