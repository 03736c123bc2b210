/*
 * Plain static fields, read and written directly by the activities and by DownloadService;
 * everything here is lost when the process ends.
 */
package com.taldelia.utilities;

import com.taldelia.model.Classes;
import com.taldelia.model.Modules;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.model.User;

import java.util.ArrayList;

/**
 * State shared by the screens and the download service of one app process. Lists that callers
 * size without a null check start empty.
 */
public class Cache {

    public static String cookie;
    /**
     * Copied into every ProgressUpdate that VideoActivity records or posts.
     */
    public static String credentialId;
    public static String adminHash;
    public static String classId;
    public static String className;
    public static String currentUserEmail;
    public static boolean isAdmin;
    public static User userData;
    /** The raw body of the last successful login. */
    public static String moduleResponse;
    public static String userWelcomeData;
    public static long serverTime;
    public static int density;

    /** Modules of the current class. */
    public static ArrayList<Modules> modules = new ArrayList<Modules>();
    /**
     * One entry per content id, updated in place by VideoActivity.recordProgress each time that
     * screen pauses.
     */
    public static ArrayList<ProgressUpdate> progressUpdate = new ArrayList<ProgressUpdate>();
    /**
     * Has no initial list, so it is null until assigned.
     */
    public static ArrayList<ProgressUpdate> contentProgress;
    /** An admin's classes. */
    public static ArrayList<Classes> classArrayList = new ArrayList<Classes>();
    /** Content ids whose download was started, and those the user asked to stop. */
    public static ArrayList<String> startContentArrayList = new ArrayList<String>();
    /**
     * DownloadService's copy loop removes an id from this list when it acts on the stop request.
     */
    public static ArrayList<String> stopContentArrayList = new ArrayList<String>();

    /** The search text kept while the Search tab is left. */
    public static String searchPause = "";
    /** The id of the PDF read last. */
    public static String checkContent;

    public static boolean loginProgress;
    public static boolean userLoggedOut;
    /**
     * When true, a running download stops at its next read.
     */
    public static boolean stopServiceOnLogout;
    public static boolean moduleClicked;
    public static boolean moduleDetailClicked;
    public static boolean isRemoveTitle;
    public static boolean isInsufficientStorageException;

    private Cache() {
    }
}
