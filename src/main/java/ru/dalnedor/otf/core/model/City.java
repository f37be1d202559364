/*
 * Gson model of a city: a display name and a projectID, both with getters; id is parsed but has no
 * getter.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("projectID")
    private String projectID;

    public String getName() {
        return name;
    }

    public String getProjectID() {
        return projectID;
    }
}
