/*
 * Classifies a path by its lower-cased extension against three fixed sets. No extension appears in
 * two sets, so at most one of the three tests is true for a path.
 */
package com.lormeza.ehelper.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The kind of a media file, told by its extension.
 */
public class MediaFile {

    private static final Set<String> PICTURE = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));

    private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList(
            "mp3", "m4a", "aac", "amr", "wav", "ogg", "3gpp", "awb", "wma", "flac", "mid", "midi"));

    private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "3gp", "3g2", "avi", "mkv", "mov", "wmv", "webm", "mpeg", "mpg", "flv", "ts"));

    public static boolean isPictureType(String path) {
        return PICTURE.contains(getExtension(path));
    }

    public static boolean isAudioType(String path) {
        return AUDIO.contains(getExtension(path));
    }

    public static boolean isVideoType(String path) {
        return VIDEO.contains(getExtension(path));
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // With no dot, or a dot only inside a folder name such as "a.b/file", the extension is "",
        // which no set holds, so every test is false.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        // Lower-casing with Locale.US makes "PHOTO.JPG" match "jpg" whatever the device language
        // is.
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
