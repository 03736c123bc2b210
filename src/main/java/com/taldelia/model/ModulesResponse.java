/*
 * Gson-mapped response envelope for a modules request: a status string, the Module payload under
 * "data" returned by getResults, and an error resolved to this package's Error class rather than
 * java.lang.Error.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModulesResponse implements Serializable {
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("status")
    protected String status;
    @SerializedName("data")
    protected Module data;
    @SerializedName("error")
    protected Error error;

    public String getStatus() {
        return status;
    }

    public Module getResults() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
