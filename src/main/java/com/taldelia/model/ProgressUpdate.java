/*
 * Gson-mapped record of one progress entry, linking a content id to a credentials id with a
 * progress value; BaseUser carries a list of these under "ContentProgress". The setters allow an
 * entry to be built or changed in code.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProgressUpdate implements Serializable {
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("_id")
    protected String id;
    @SerializedName("contentId")
    protected String contentId;
    @SerializedName("credentialsId")
    protected String credentialsId;
    /**
     * Boxed Integer, so it is null when absent, unlike Content's int progress, which defaults to
     * -1.
     */
    @SerializedName("progress")
    protected Integer progress;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }


    public String getContentId() {
        return contentId;
    }

    public void setContentId(String value) {
        contentId = value;
    }

    public String getCredentialsId() {
        return credentialsId;
    }

    public void setCredentialsId(String value) {
        credentialsId = value;
    }


    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer value) {
        progress = value;
    }
}
