/*
 * Gson-mapped user payload carried in BaseUser's "data" key, holding the user's modules, email,
 * class id, welcome text, admin flag and hash, and credential id, all read-only through getters.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

    private static final long serialVersionUID = 5999155507757514199L;
    /**
     * Null when the "modules" key is absent, since Gson only sets fields whose keys appear in the
     * JSON.
     */
    @SerializedName("modules")
    protected ArrayList<Modules> modules;
    @SerializedName("email")
    protected String email;
    @SerializedName("classId")
    protected String classId;
    @SerializedName("welcome")
    protected String welcome;
    /**
     * A primitive boolean, so a missing "isAdmin" key reads as false from isAdmin.
     */
    @SerializedName("isAdmin")
    protected boolean isAdmin;
    @SerializedName("adminHash")
    protected String adminHash;
    @SerializedName("credentialId")
    protected String credentialId;

    public ArrayList<Modules> getModules() {
        return modules;
    }

    public String getEmail() {
        return email;
    }

    public String getClassId() {
        return classId;
    }

    public String getWelcome() {
        return welcome;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public String getAdminHash() {
        return adminHash;
    }

    public String getCredentialId() {
        return credentialId;
    }

}
