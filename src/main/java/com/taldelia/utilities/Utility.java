/*
 * Pairs serializeFile and deserializeFile around one file name: what one writes under a key, the
 * other reads back as an Object the caller must cast. Failures are logged rather than thrown.
 */
package com.taldelia.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps server responses in app-private files so that the screens can be filled offline.
 */
public class Utility {

    private static final String TAG = "Utility$";

    private Utility() {
    }

    /**
     * Writes the object with Java serialization to the app-private file named key.
     */
    public static void serializeFile(Object object, String key, Context context) {
        try {
            // MODE_PRIVATE replaces any earlier file under the key and keeps it readable only by
            // this app.
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(key, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        }
    }

    /**
     * Reads back what serializeFile wrote under key; null when there is no such file or it cannot
     * be read.
     */
    public static Object deserializeFile(String key, Context context) {
        File file = context.getFileStreamPath(key);
        // A missing file returns null at once, without logging an error.
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
            try {
                // Classes read must still match their serialized form; a mismatch raises an
                // IOException here and gives null.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "ClassNotFoundException", e);
        }
        return null;
    }
}
