/*
 * Gson-mapped response envelope for a user request: a status string, the User payload under
 * "data", an optional Error and a list of ProgressUpdate entries, each read through a getter.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseUser implements Serializable {
    private static final long serialVersionUID = -1082818695122783244L;
    @SerializedName("status")
    protected String status;
    @SerializedName("data")
    protected User data;
    protected long serverTime;
    /**
     * Error refers to this package's Error class, not java.lang.Error, because types in the same
     * package shadow java.lang.
     */
    @SerializedName("error")
    protected Error error;
    @SerializedName("ContentProgress")
    protected ArrayList<ProgressUpdate> ContentProgress;
    public String getStatus() {
        return status;
    }
    public User getResults() {
        return data;
    }
    public ArrayList<ProgressUpdate> getContentProgress(){return ContentProgress;}
    public long getServerTime() {
        return serverTime;
    }

    public Error getError() {
        return error;
    }
}
