/*
 * Calls a remote HTTPS service and turns its JSON replies into model objects. Each public method
 * builds a URL from EndpointManager constants and opens an HttpsURLConnection (getSignout uses an
 * Apache DefaultHttpClient instead). It sends a form-encoded or JSON body, and on HTTP 200 reads
 * the reply through convertStreamToString and binds it with Gson. login has to run first: it
 * stores the Set-Cookie value and user details in Cache's static fields, which later calls read
 * back as the session cookie and admin flag. Caught exceptions are logged, and a non-200 reply
 * gives null from every method except getSignout, which returns "failed".
 */
package com.taldelia.utilities;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.taldelia.model.BaseUser;
import com.taldelia.model.ClassResponse;
import com.taldelia.model.Classes;
import com.taldelia.model.ForgotUserNamePassword;
import com.taldelia.model.ModulesResponse;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.model.User;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds only static members; the private constructor below keeps anyone from creating an instance.
 */
public class ApiCall {

    /**
     * Log tag used by all calls in this class
     */
    private static final String TAG = "ApiCall$";
    /**
     * Written only on getSignout's success path. That method's local variable of the same name
     * shadows this field everywhere else in it.
     */
    private static String status;

    /**
     * Private Default Constructor
     */
    private ApiCall() {

    }

    /**
     * ***************************************************************
     * Login to iin service using Credentials and following parameters
     * 
     * @param userName
     * @param password
     * @param context
     * @return
     * @throws ConnectTimeoutException
     */
    public static BaseUser login(String userName, String password, Context context)
            throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        // 50 is only the starting capacity; the builder grows as the encoded fields are appended.
        final StringBuilder stringToPost = new StringBuilder(50);

        try {
            // Builds an application/x-www-form-urlencoded body. Each value is encoded as UTF-8, so
            // a password such as "a&b" is sent as "a%26b" and cannot start a new field.
            stringToPost.append("email=").append(
                    URLEncoder.encode(userName, "UTF-8"));
            stringToPost.append("&password=").append(
                    URLEncoder.encode(password, "UTF-8"));
            // systemId, deviceType and authorizeFailedStudent are the same on every login; the
            // device fields below come from android.os.Build.
            stringToPost.append("&systemId=").append(
                    URLEncoder.encode("ADB95796-E433-4C58-AEF7-92FEA340C5C4",
                            "UTF-8"));
            stringToPost.append("&deviceType=").append(
                    URLEncoder.encode("4", "UTF-8"));
            // Manufacturer and model are joined by a space, which URLEncoder turns into "+".
            stringToPost
                    .append("&deviceModel=")
                    .append(URLEncoder.encode(Build.MANUFACTURER + " "
                            + Build.MODEL, "UTF-8"));
            stringToPost.append("&authorizeFailedStudent=").append(
                    URLEncoder.encode("true", "UTF-8"));
            stringToPost.append("&deviceInstanceId=").append(
                    URLEncoder.encode(Build.SERIAL, "UTF-8"));
            stringToPost
                    .append("&deviceDescription=")
                    .append(URLEncoder.encode(Build.VERSION.RELEASE + " "
                            + Build.PRODUCT, "UTF-8"));

        } catch (UnsupportedEncodingException unsupportedEncodingException) {

            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the body would stay partly built.
            Logger.e(TAG, "UnsupportedEncodingException", unsupportedEncodingException);

        }

        try {
            url = new URL(EndpointManager.LOGIN);
        }

        catch (MalformedURLException malformException) {

            Logger.e(TAG, "MalformedURLException", malformException);
        }
        // The default socket factory is replaced before openConnection so that the new
        // HttpsURLConnection uses it.
        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("Content_length",
                    String.valueOf(stringToPost.length()));
            // Fixed-length streaming sends the body without buffering it and needs the exact byte
            // count. URLEncoder output is pure ASCII, so the byte count equals the character
            // count.
            httpsUrlConnection.setFixedLengthStreamingMode(stringToPost.toString()
                    .getBytes().length);

            final DataOutputStream dataOutputStream = new DataOutputStream(
                    httpsUrlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char. Nothing is lost here because every
            // character of the encoded body is ASCII.
            dataOutputStream.writeBytes(stringToPost.toString());

            if (dataOutputStream != null) {
                dataOutputStream.close();
            }

        } catch (IOException ioException) {

            Logger.e(TAG, "IOException", ioException);
        }

        // Starts at 0 so that a failed getResponseCode never matches HTTP_OK, and the method falls
        // through to return null.
        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG, "IOException", e1);
        }

        // When the server sends several Set-Cookie headers, getHeaderField returns only the last
        // one.
        String cookie = httpsUrlConnection.getHeaderField("Set-Cookie");
        try {
            // The session cookie itself is not written to the log
            Logger.i(TAG + " cookie", cookie != null ? "received" : "none");
        } catch (NullPointerException e) {
            Logger.e(TAG, "NullPointerException", e);
        }

        BaseUser baseUser = null;
        // The cookie is stored before the status is checked, so any reply, including a failed one,
        // replaces the cached session cookie, possibly with null.
        Cache.cookie = cookie;
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e) {
                Logger.e(TAG, "IOException", e);
            }
            // To Use Gson Library to parsing the json stream
            final String content = convertStreamToString(inputStream);
            // The body holds the credential id and admin hash, so only its length is logged.
            Logger.i("ApiCall$login", "response of " + content.length() + " characters");
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader( content ));
            // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
            // single-quoted strings.
            reader.setLenient(true);
            baseUser = gson.fromJson(reader, BaseUser.class);
            try {
                // The parsed object, possibly null, is handed to Utility.serializeFile under the
                // key "login". A NullPointerException from that call is logged, and login still
                // continues.
                Utility.serializeFile(baseUser, "login", context);
            } catch (NullPointerException e) {
                Logger.e(TAG,"Exception",e);
            }

            // An empty body parses to null; the login then returns null like any other failure.
            User user = baseUser != null ? baseUser.getResults() : null;
            /**
             * Setting cache data like credentialId, classId etc
             */
            try {
                // A null user throws here, and the catch below then skips every Cache update, so
                // earlier values stay in place. credentialId and adminHash are replaced only when
                // the reply carries them.
                if (user.getCredentialId() != null) {
                    Cache.credentialId = user.getCredentialId();
                }

                if (user.getAdminHash() != null) {
                    Cache.adminHash = user.getAdminHash();
                }

                /**
                 * Setting Cache data for further use
                 */
                Cache.modules = user.getModules();
                Cache.userData = user;
                Cache.currentUserEmail = user.getEmail();
                Cache.isAdmin = user.isAdmin();
                Cache.classId = user.getClassId();

                // Keeps the whole raw login body, not just the parsed user.
                Cache.moduleResponse = content;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } 
        // Returns the parsed object even when its results were missing and the Cache was left
        // unchanged.
        return baseUser;
    }

    /**
     * ***************************************************************
     * Signout from iin services
     * 
     * @return
     * @throws ConnectTimeoutException
     */
    public static String getSignout()
            throws ConnectTimeoutException {

        String status;
        try {
            final HttpParams httpParameters = new BasicHttpParams();
            // 240000 ms (four minutes) is used for both the connect timeout and the socket read
            // timeout.
            final int timeoutConnection = 240000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            final int timeoutSocket = 240000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            // Swaps in a client that shares this one's connection manager and parameters but has
            // its own https scheme. If that setup throws, sslClient returns null, execute then
            // fails, and the catch below returns null.
            client = sslClient(client);
            final HttpGet getRequest = new HttpGet(EndpointManager.LOGOUT);
            final HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                Logger.i(TAG, "ok");
                InputStream inputStream = null;
                inputStream = getResponse.getEntity().getContent();
                final String content = convertStreamToString(inputStream);
                Gson gson = new Gson();
                final BaseUser baseUser = gson.fromJson(content,
                        BaseUser.class);
                // The status comes from the reply body and is also kept in the static field. A
                // body that Gson parses to null throws here and ends in the catch, which returns
                // null.
                ApiCall.status = baseUser.getStatus();
                return ApiCall.status;
            } else {
                Logger.i(TAG, "failed");
                // A non-200 reply gives the string "failed", which callers can tell apart from the
                // null returned after an exception.
                status = "failed";
            }
        } catch (Exception e) {
            Logger.i(TAG + "Featured Exception", "=" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return status;
    }

    /**
     * ***************************************************************
     * To get classes from iin services using following parameters
     * 
     * @param userName
     * @param password
     * @return
     * @throws ConnectTimeoutException
     */
    public static ArrayList<Classes> getClasses(String userName,
            String password) throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        String stringToPost = null;

        try {
            // Both values are URL-encoded so that characters like "&" or "@" cannot break the
            // form body; the password goes in the body, not in the URL.
            stringToPost = "email=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8");
            url = new URL(EndpointManager.GET_CLASS_CONTENT);
        } catch (MalformedURLException malformException) {

            Logger.e(TAG, "MalformedURLException", malformException);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {

            Logger.e(TAG, "UnsupportedEncodingException", unsupportedEncodingException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");
            // Sends the session cookie that login stored in Cache.
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
            final DataOutputStream dataOutputStream = new DataOutputStream(
                    httpsUrlConnection.getOutputStream());
            dataOutputStream.writeBytes(stringToPost);
            // Closing the stream ends the request body; getResponseCode below then sends the
            // request and waits for the reply.
            dataOutputStream.close();

        } catch (IOException ioException) {
            Logger.e(TAG, "IOException", ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG, "IOException", e1);
        }
        ArrayList<Classes> classesList = null;

        if (responseCode == HttpsURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e) {
                Logger.e(TAG,"IOException",e);
            }
            // To Use Gson Library to parsing the json stream
            final String content = convertStreamToString(inputStream);
            Logger.i("getContent content", content);
            Gson gson = new Gson();
            final ClassResponse classResponse = gson.fromJson(
                    content, ClassResponse.class);
            // Classes are returned only for a parsed reply whose status is not "error". An empty
            // body parses to null and also leads to null.
            if (classResponse != null && !"error".equals(classResponse.getStatus())) {
                classesList = classResponse.getResults();
            }
        } 
        return classesList;
    }

    /**
     * ***************************************************************
     * To get contents from iin services using following parameters
     * 
     * @param classId
     * @param key
     * @param context
     * @return
     * @throws EOFException
     * @throws ConnectTimeoutException
     */
    public static ModulesResponse getContent(String classId, String key, Context context) throws ConnectTimeoutException, EOFException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;

        try {
            // Admin users send their hash and other users their credential id. Only the key is
            // URL-encoded; classId is appended raw. For example, classId "12" with key "a b" for a
            // non-admin gives GET_CONTENT + "12&credentialsId=a+b".
            if (Cache.isAdmin) {
                url = new URL(EndpointManager.GET_CONTENT + classId + "&hash="
                        + URLEncoder.encode(key, "UTF-8"));
            } else {
                url = new URL(EndpointManager.GET_CONTENT + classId
                        + "&credentialsId=" + URLEncoder.encode(key, "UTF-8"));
            }
        } catch (MalformedURLException malformException) {
            Logger.e(TAG, "MalformedURLException", malformException);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Logger.e(TAG, "UnsupportedEncodingException", unsupportedEncodingException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            // A plain GET with no body. The request goes out when getResponseCode is first called.
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
        } catch (IOException ioException) {
            Logger.e(TAG, "IOException", ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e) {
            Logger.e(TAG, "IOException", e);
        }

        ModulesResponse baseUser = null;
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e) {
                Logger.e(TAG, "IOException", e);
            }

            // To Use Gson Library to parsing the json stream
            final String content = convertStreamToString(inputStream);
            Logger.i("getClassContentData", content);
            Gson gson = new Gson();
            baseUser = gson.fromJson(content,
                    ModulesResponse.class);
    	        // The welcome part is cached for later use. Missing results leave
    	        // Cache.userWelcomeData unchanged; otherwise it takes the welcome value, even a
    	        // null one.
    	        com.taldelia.model.Module module = null;
    	        try {
    	            module = baseUser.getResults();
    	        } catch (NullPointerException exception) {
    	            Logger.e(TAG,"NUllPointerException",exception);
    	        }
    	        try{
    	            Cache.userWelcomeData = module.getWelcome();
    	        } catch (NullPointerException nullPointer) {
    	
    	        }
        } 
        // The whole parsed response is returned, whether or not its results were present.
        return baseUser;
    }

    /**
     * ***************************************************************
     * To get progress updates from iin services using following parameters
     */
    public static BaseUser getprogressUpdate(String credentialId, Context context)
            throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        try {
            // credentialId is appended to the endpoint without URL encoding.
            url = new URL(EndpointManager.GET_PROGRESS + credentialId);

        } catch (MalformedURLException malformException) {
            Logger.e(TAG, "MalformedURLException", malformException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);

        } catch (IOException ioException) {
            Logger.e(TAG,"IOException",ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e) {
            Logger.e(TAG,"IOException",e);
        }

        BaseUser baseUser = null;
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e) {
                Logger.e(TAG,"IOException",e);
            }

            // To Use Gson Library to parsing the json stream
            String content = convertStreamToString(inputStream);
            // Only the "data" key is renamed; string values and longer keys are left as they are.
            String new_content = content.replaceAll("\"data\"\\s*:", "\"ContentProgress\":");
            Logger.i("getprogressContent", new_content);

            Gson gson = new Gson();
            // Parses the renamed text. A body like {"data" : [...]} reaches Gson as
            // {"ContentProgress":[...]}, because the pattern's \s* also absorbs spaces before the
            // colon.
            baseUser = gson.fromJson(new_content, BaseUser.class);
            try {
                // Passes the parsed progress, possibly null, to Utility.serializeFile under the
                // key "progress".
                Utility.serializeFile(baseUser, "progress", context);
            } catch (NullPointerException e) {
                Logger.e(TAG,"Exception",e);
            }

        } 
        return baseUser;
    }

    /**
     * ***************************************************************
     * To retrieve "userName" from iin services using following parameters
     * 
     * @param userName
     * @return
     * @throws ConnectTimeoutException
     */
    public static String postForgotUserName(String userName)
            throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        String message = null;

        try {
            // The body has a single email field, URL-encoded the same way as in login.
            message = "email=" + URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Logger.e(TAG,"UnsupportedEncodingException",e1);
        }

        try {
            url = new URL(EndpointManager.POST_FORGOT_USERNAME);
        } catch (MalformedURLException malformException) {
            Logger.e(TAG,"MalformedURLException",malformException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("Content_length",
                    String.valueOf(message.length()));
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
            // Fixed-length streaming needs the byte count; the encoded message is ASCII, so it
            // equals message.length().
            httpsUrlConnection.setFixedLengthStreamingMode(message.getBytes().length);

            DataOutputStream dataOutputStream = new DataOutputStream(
                    httpsUrlConnection.getOutputStream());
            dataOutputStream.writeBytes(message);

            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        } catch (IOException ioException) {
            Logger.e(TAG,"IOException",ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG,"IOException",e1);
        }

        String status = null;
        // Three outcomes: null for a non-200 reply, "success" when the parsed reply has results,
        // and "failed" when it does not.
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e1) {
                Logger.e(TAG,"IOException",e1);
            }

            // To Use Gson Library to parsing the json stream
            String content = convertStreamToString(inputStream);
            Logger.i("getContent content", content);

            Gson gson = new Gson();
            ForgotUserNamePassword userNameResponse = gson.fromJson(content, ForgotUserNamePassword.class);

            // Only whether results are present counts; what they contain is not checked.
            if (userNameResponse.getResults() != null) {
                status = "success";
            } else {
                status = "failed";
            }
        }
        return status;
    }

    /**
     * ***************************************************************
     * To retrieve "password" from iin services using following parameters
     * 
     * @param userName
     * @return
     * @throws ConnectTimeoutException
     */
    public static String postForgotPassword(String userName)
            throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        String message = null;

        try {
            // Same form body, cookie and outcome rules as postForgotUserName; only the endpoint
            // below differs.
            message = "email=" + URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Logger.e(TAG,"UnsupportedEncodingException",e1);
        }

        try {
            url = new URL(EndpointManager.POST_FORGOT_PASSWORD);
        } catch (MalformedURLException malformException) {
            Logger.e(TAG,"MalformedURLException",malformException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("Content_length",
                    String.valueOf(message.length()));
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
            httpsUrlConnection.setFixedLengthStreamingMode(message.getBytes().length);

            DataOutputStream dataOutputStream = new DataOutputStream(
                    httpsUrlConnection.getOutputStream());
            dataOutputStream.writeBytes(message);

            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        } catch (IOException ioException) {
            Logger.e(TAG,"IOException",ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG,"IOException",e1);
        }

        String status = null;
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e1) {
                Logger.e(TAG,"IOException",e1);
            }

            // To Use Gson Library to parsing the json stream
            String content = convertStreamToString(inputStream);
            Logger.i("getContent content", content);

            Gson gson = new Gson();
            ForgotUserNamePassword userNameResponse = gson.fromJson(content, ForgotUserNamePassword.class);

            // "success" means only that the reply carried results; a non-200 reply has already
            // left status as null.
            if (userNameResponse.getResults() != null) {
                status = "success";
            } else {
                status = "failed";
            }
        }
        return status;
    }

    /**
     * ***************************************************************
     * To post progress updates to iin services
     * 
     * @param progressUpdate
     * @return
     * @throws ConnectTimeoutException
     */
    public static String postProgress(ArrayList<ProgressUpdate> progressUpdate)
            throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;
        try {
            url = new URL(EndpointManager.POST_PROGRESS);
        } catch (MalformedURLException malformException) {
            Logger.e(TAG,"MalformedURLException",malformException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
            // The body is JSON rather than form data, so the request declares it as such and asks
            // for JSON back.
            httpsUrlConnection.setRequestProperty("Content-Type",
                    "application/json");
            httpsUrlConnection.setRequestProperty("Accept", "application/json");

            // No streaming mode is set here, so the connection buffers the body until the request
            // is sent.
            DataOutputStream dataOutputStream = new DataOutputStream(
                    httpsUrlConnection.getOutputStream());

            Gson gson = new Gson();
            // The whole list becomes one JSON array; two updates give "[{...},{...}]" and an empty
            // list gives "[]".
            String progressUpdateString = gson.toJson(progressUpdate);
            // Encodes explicitly as UTF-8 and uses write, not writeBytes, so non-ASCII characters
            // in the JSON are kept intact.
            dataOutputStream.write(progressUpdateString.getBytes("UTF-8"));

            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        } catch (IOException ioException) {
            Logger.e(TAG,"IOException",ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG,"IOException",e1);
        }

        String status = null;
        if (responseCode == HttpsURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e1) {
                Logger.e(TAG,"IOException",e1);
            }

            // To Use Gson Library to parsing the json stream
            final String content = convertStreamToString(inputStream);
            Logger.i("getContent content post progress", content);
            // Any 200 reply counts as success. The body is read only so it can be logged, and its
            // content is never checked.
            status = "success";
        } 

        return status;
    }

    /**
     * ***************************************************************
     * To get "severTime" details from iin services using following parameters
     * 
     * @return
     * @throws ConnectTimeoutException
     */
    public static BaseUser getServerTime() throws ConnectTimeoutException {

        URL url = null;
        HttpsURLConnection httpsUrlConnection = null;

        try {
            // The endpoint is used as is, with no parameters added.
            url = new URL(EndpointManager.GET_SERVER_TIME);
        } catch (MalformedURLException malformException) {
            Logger.e(TAG,"MalformedURLException",malformException);
        }

        setDefaultSslContext();

        try {
            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.setRequestProperty("Cookie", Cache.cookie);
        } catch (IOException ioException) {
            Logger.e(TAG,"IOException",ioException);
        }

        int responseCode = 0;
        try {
            responseCode = httpsUrlConnection.getResponseCode();
        } catch (IOException e1) {
            Logger.e(TAG,"IOException",e1);
        }

        BaseUser baseUser = null;
        if (responseCode == HttpsURLConnection.HTTP_OK) {

            InputStream inputStream = null;
            try {
                inputStream = httpsUrlConnection.getInputStream();
            } catch (IOException e1) {
                Logger.e(TAG,"IOException",e1);
            }

            // To Use Gson Library to parsing the json stream
            String content = convertStreamToString(inputStream);
            // Every "data" in the body becomes "serverTime", values included, before Gson binds it
            // to BaseUser.
            String new_content = content.replace("data", "serverTime");
            Logger.i("get serverTime", new_content);

            Gson gson = new Gson();
            // The body has already been rewritten, so {"data":123} reaches Gson as
            // {"serverTime":123}.
            baseUser = gson.fromJson(new_content, BaseUser.class);

            try {
                // A body that parses to null throws here and leaves Cache.serverTime unchanged.
                // Otherwise the cache takes the parsed value, even a null one.
                Cache.serverTime = baseUser.getServerTime();
            } catch (NullPointerException e) {
                Logger.i(TAG, "exception in server time");
            }
        } 
        return baseUser;
    }

    /**
     * ***************************************************************
     * To convert input stream into string using BufferdReader
     * 
     * @param inputStream
     * @return
     */
    public static String convertStreamToString(InputStream inputStream) {
        // The reader buffers 100 chars at a time and decodes with the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream), 100);
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line is re-ended with "\n". For
                // example, "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            Logger.e("IOException","" + e.getMessage());
        } catch (NullPointerException e) {
            Logger.e("NullPointerException","" + e.getMessage());
        } finally {
            try {
                // The stream is closed in finally so it is released even when a read fails. In
                // that case the lines read so far are still returned.
                inputStream.close();
            } catch (IOException e) {
                Logger.e("IOException",e.getMessage());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns a new client that shares the given client's connection manager and parameters and
     * registers https on port 443 with a CustomSSLSocketFactory. Its TLS context uses the
     * platform's default trust, and hostname checks are browser-compatible, so a wildcard such as
     * "*.host" matches subdomains at any depth. If any step throws, the empty catch leaves the
     * result null.
     */
    private static DefaultHttpClient sslClient(final DefaultHttpClient client) {

        DefaultHttpClient client1 = null;
        try {
            final SSLContext ctx = SSLContext.getInstance("TLS");
            // Null trust managers use the platform's trusted certificates
            ctx.init(null, null, null);
            final SSLSocketFactory ssf = new CustomSSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final ClientConnectionManager ccm = client.getConnectionManager();
            final SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            // Because the connection manager is shared, the https registration above also applies
            // to the client that was passed in.
            client1 = new DefaultHttpClient(ccm, client.getParams());
        } catch (Exception ex) {
        }
        return client1;
    }

    /**
     * Sets the process-wide default factory, so every HttpsURLConnection created afterwards uses
     * it, including ones outside this class. If setup fails, the stack trace is printed and the
     * previous default stays in place.
     */
    private static void setDefaultSslContext() {
        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            // Null trust managers use the platform's trusted certificates
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
