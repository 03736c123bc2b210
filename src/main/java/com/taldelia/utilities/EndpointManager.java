/*
 * Builds every endpoint when the class loads, by appending a path or the start of a query to
 * BASE_URL.
 */
package com.taldelia.utilities;

/**
 * The iin service's URLs, all built from one base URL: the system property "iin.baseUrl", or
 * https://localhost:8443/ when it is not set.
 */
public class EndpointManager {

    /**
     * Read once at class load, so setting the property later has no effect. The value must end in
     * "/" because the names are appended without one.
     */
    public static final String BASE_URL = System.getProperty("iin.baseUrl",
            "https://localhost:8443/");

    public static final String LOGIN = BASE_URL + "login";
    public static final String LOGOUT = BASE_URL + "logout";
    /** The email and password are posted in the form body. */
    public static final String GET_CLASS_CONTENT = BASE_URL + "classes";
    /** Followed by the class id, then "&hash=" or "&credentialsId=". */
    public static final String GET_CONTENT = BASE_URL + "content?classId=";
    /** Followed by the credential id. */
    public static final String GET_PROGRESS = BASE_URL + "progress?credentialsId=";
    /**
     * The same path as GET_PROGRESS without the query, used for posting.
     */
    public static final String POST_PROGRESS = BASE_URL + "progress";
    public static final String GET_SERVER_TIME = BASE_URL + "servertime";
    public static final String POST_FORGOT_USERNAME = BASE_URL + "forgotusername";
    public static final String POST_FORGOT_PASSWORD = BASE_URL + "forgotpassword";

    private EndpointManager() {
    }
}
