/*
 * Gson-mapped module record with its identity, title, order, availability date, test flag and
 * link, timestamps and list of Lecture objects. Setters let id, title, classes, availability,
 * order and lectures be replaced after parsing.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Modules implements Serializable {
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("id")
    protected String id;
    @SerializedName("title")
    protected String title;
    /**
     * "classes" arrives as one String, not a list, and getClasses and setClasses pass it through
     * unchanged.
     */
    @SerializedName("classes")
    protected String classes;
    @SerializedName("availability_date")
    protected String availabilityDate;
    /**
     * A String; the modules list parses it to sort by number, so "2" comes before "10".
     */
    @SerializedName("order")
    protected String order;
    @SerializedName("test_url")
    protected String testUrl;
    /**
     * A primitive boolean, so a missing "is_test" key reads as false from isTest.
     */
    @SerializedName("is_test")
    protected boolean is_test;
    /**
     * Boxed Long, so updated and created stay null when their keys are absent rather than reading
     * as 0.
     */
    @SerializedName("updated")
    protected Long updated;
    @SerializedName("created")
    protected Long created;
    @SerializedName("name")
    protected String name;
    @SerializedName("lectures")
    protected ArrayList<Lecture> lectures;
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTest() {
        return is_test;
    }

    public String getClasses() {
        return classes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getAvailabilityDate() {
        return availabilityDate;
    }

    /**
     * Sets the same field that getAvailabilityDate returns, despite the shorter name.
     */
    public void setAvailability(String d) {
        availabilityDate = d;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String value) {
        order = value;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public Long getUpdated() {
        return updated;
    }

    public Long getCreated() {
        return created;
    }

    public ArrayList<Lecture> getLectures() {
        return lectures;
    }

    public void setLectures(ArrayList<Lecture> value) {
        lectures = value;
    }

    public String getName(){ return name; }
}
