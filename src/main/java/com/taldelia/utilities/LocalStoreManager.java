/*
 * Derives every path from getMediaFolder, so the media files and the user file always sit in the
 * same public Downloads tree. DownloadService and VideoActivity find a content's file through
 * getFileForMedia. The user file lets the app tell whether the saved media belongs to the
 * signed-in credential. Deletion, listing and the user check all handle a folder or file that does
 * not exist.
 */
package com.taldelia.utilities;

import android.os.Environment;

import com.taldelia.model.Content;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The saved media: the folder IIN under the public Downloads folder, one file a content, and
 * beside it the file that names the user whose media it holds.
 */
public class LocalStoreManager {

    private static final String TAG = "LocalStoreManager$";
    private static final String MEDIA_FOLDER = "IIN";
    /**
     * Kept beside the IIN folder, not in it, so listing the media never returns it.
     */
    private static final String USER_FILE = "IIN.user";

    private LocalStoreManager() {
    }

    public static File getMediaFolder() {
        // Not created here, so callers that write must make the folder first.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), MEDIA_FOLDER);
    }

    /**
     * The saved file of a content: IIN/<id>.mp4 for video, .mp3 for audio, .pdf for pdf.
     */
    public static File getFileForMedia(Content content) {
        return getFileForMedia(content.getId(), content.getType());
    }

    public static File getFileForMedia(String id, String type) {
        // Any type other than "video" or "audio", null included, gets .pdf; id "42" with "audio"
        // gives IIN/42.mp3.
        String extension = ".pdf";
        if ("video".equals(type)) {
            extension = ".mp4";
        } else if ("audio".equals(type)) {
            extension = ".mp3";
        }
        return new File(getMediaFolder(), id + extension);
    }

    /**
     * The saved files; empty when nothing is saved.
     */
    public static File[] getMediaFiles() {
        File[] files = getMediaFolder().listFiles();
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // array here.
        return files == null ? new File[0] : files;
    }

    /**
     * True when every content of the list (gap and title rows aside) has its saved file.
     */
    public static boolean isAllMediaDownloaded(ArrayList<Content> contents) {
        for (Content content : contents) {
            // Entries without an id are skipped, and an empty list counts as all downloaded.
            if (content.getId() != null && !getFileForMedia(content).exists()) {
                return false;
            }
        }
        return true;
    }

    public static void deleteAllMedia() {
        deletePath(getMediaFolder().getPath());
    }

    /**
     * Deletes the file or folder at path with all it holds.
     */
    public static void deletePath(String path) {
        File file = new File(path);
        // Children are deleted first, because File.delete cannot remove a folder that is not
        // empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath());
            }
        }
        // A path that is already gone is skipped silently; a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            Logger.i(TAG, "could not delete " + path);
        }
    }

    /**
     * Records credentialId as the user whose media is saved.
     */
    public static void createUserFile(String credentialId) {
        File userFile = getUserFile();
        userFile.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(userFile);
            try {
                // String.valueOf writes "null" for a null id, which isPreviousUser never matches,
                // since equals(null) is false.
                out.write(String.valueOf(credentialId).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        }
    }

    /**
     * Whether credentialId is the user whose media is saved: the user file decides, else the
     * credentialId an older version kept in the preferences.
     */
    public static boolean isPreviousUser(String credentialId, String legacyPreviousUser) {
        File userFile = getUserFile();
        if (!userFile.exists()) {
            return credentialId != null && credentialId.equals(legacyPreviousUser);
        }
        try {
            // The whole file is read at its current length; it holds just the id written by
            // createUserFile.
            byte[] bytes = new byte[(int) userFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(userFile));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            // Decoded with the same UTF-8 used for writing; a null credentialId returns false.
            return new String(bytes, "UTF-8").equals(credentialId);
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
            return false;
        }
    }

    private static File getUserFile() {
        return new File(getMediaFolder().getParentFile(), USER_FILE);
    }
}
