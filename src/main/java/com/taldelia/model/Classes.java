/*
 * Holds an id and a name that Gson fills from the server's JSON, plus an isSelected flag changed
 * through setIsSelected. It is Serializable, so it can be written with Java serialization.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of an admin's classes, as the classes call lists them.
 */
public class Classes implements Serializable {

    /**
     * Fixed, so serialized copies still read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 2254375085384017720L;

    @SerializedName("id")
    protected String id;

    @SerializedName("name")
    protected String name;

    /** Set on the device when the admin picks this class. */
    protected boolean isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean value) {
        isSelected = value;
    }
}
