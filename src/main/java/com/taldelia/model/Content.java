/*
 * Gson-mapped description of one piece of lecture content, with JSON-backed fields such as title,
 * type, duration and URLs. lectureId, background and progress carry no SerializedName and are set
 * through addLectureId, setBackground and setProgress.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Content implements Serializable {
    /**
     * Six distinct int codes from 0 to 5; any of them can be passed to setBackground, which stores
     * the int without checking it.
     */
    public static final int GAP = 0;
    public static final int ALL_ROUNDED = 1;
    public static final int TOP_ROUNDED = 2;
    public static final int ALL_SHARP = 3;
    public static final int BOTTOM_ROUNDED = 4;
    public static final int MODULE_TITLE = 5;

    private static final long serialVersionUID = -8248680252198600165L;
    @SerializedName("title")
    protected String title;
    @SerializedName("type")
    protected String type;
    @SerializedName("description")
    protected String description;
    @SerializedName("tags")
    protected String tags;
    @SerializedName("duration")
    protected int duration;
    /**
     * The JSON "data" value is kept as a plain String and is returned by getUrlData.
     */
    @SerializedName("data")
    protected String data;
    @SerializedName("revision")
    protected String revision;
    @SerializedName("published")
    protected Boolean published;
    @SerializedName("_id")
    protected String id;
    @SerializedName("url")
    protected String url;
    @SerializedName("moduleName")
    protected String moduleName;
    @SerializedName("ccUrl")
    protected String ccUrl;

    protected String lectureId;
    protected int background;
    /**
     * Starts at -1, so content with no stored progress can be told apart from 0. Gson runs the
     * implicit no-arg constructor, so -1 stays when the JSON has no progress key.
     */
    protected int progress = -1;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    public String getRevision() {
        return revision;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    /**
     * Overwrites any earlier lecture id; the value is read back by getLectureId.
     */
    public void addLectureId(String id) {
        lectureId = id;
        return;
    }

    public String getLectureId() {
        return lectureId;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String name)
    {
        moduleName = name;
    }

    public int getBackground()
    {
        return background;
    }

    public void setBackground( int value )
    {
        background = value;
    }

    /**
     * Reads the same background field as getBackground, so a setBackground call changes what both
     * methods return.
     */
    public int getContentType()
    {
        return background;
    }

    public int getDuration()
    {
        return duration;
    }

    public String getUrlData(){ return data; }

    public String getUrl() { return url; }

    public String getCcUrl() { return ccUrl; }

    public int getProgress() { return progress; }
    public void setProgress( int value ) { progress = value; }
}
