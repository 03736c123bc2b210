/*
 * Gson-mapped response envelope whose "data" key holds a list of Classes, returned by getResults
 * alongside the status string.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassResponse implements Serializable{
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("status")
    protected String status;
    @SerializedName("data")
    protected ArrayList<Classes> data;

    public String getStatus() {
        return status;
    }

    public ArrayList<Classes> getResults() {
        return data;
    }
}
