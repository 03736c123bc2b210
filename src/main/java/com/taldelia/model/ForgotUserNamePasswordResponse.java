/*
 * Gson-mapped payload of the forgot username or password response, holding only the email taken
 * from the JSON "email" key.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForgotUserNamePasswordResponse implements Serializable {
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("email")
    protected String email;


    public String getEmail() {
        return email;
    }

}
