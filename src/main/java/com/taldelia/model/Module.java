/*
 * Gson-mapped payload of a modules response, holding the list of Modules under "modules" and the
 * "welcome" text, both read through getters.
 */
package com.taldelia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Module implements Serializable {
    private static final long serialVersionUID = 5999155507757514199L;
    @SerializedName("modules")
    protected ArrayList<Modules> modules;
    @SerializedName("welcome")
    protected String welcome;

    public ArrayList<Modules> getModules() {
        return modules;
    }

    public String getWelcome() {
        return welcome;
    }
}
