/*
 * Gson-mapped lecture with its id, title, order, owning module name and the list of Content items
 * under "contents", all exposed read-only through getters.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Lecture implements Serializable {
    private static final long serialVersionUID = -6009290667211442240L;
    @SerializedName("_id")
    protected String id;
    @SerializedName("title")
    protected String title;
    /**
     * Held as a String; the lecture list parses it to sort by number, so "2" comes before "10".
     */
    @SerializedName("order")
    protected String order;
    /**
     * Gson leaves this null when the JSON has no "contents" key, so callers iterating getContents
     * need a null check.
     */
    @SerializedName("contents")
    protected ArrayList<Content> contents;
    @SerializedName("module")
    protected String module;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getModule() {
        return module;
    }

    public String getOrder() {
        return order;
    }

    public ArrayList<Content> getContents() {
        return contents;
    }
}
