/*
 * Gson-mapped response envelope for a forgotten username or password request, pairing the status
 * string with a ForgotUserNamePasswordResponse read through getResults.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForgotUserNamePassword implements Serializable {
    private static final long serialVersionUID = -1082818695122783244L;
    @SerializedName("status")
    protected String status;
    @SerializedName("data")
    protected ForgotUserNamePasswordResponse data;



    public String getStatus() {
        return status;
    }

    public ForgotUserNamePasswordResponse getResults() {
        return data;
    }

}
