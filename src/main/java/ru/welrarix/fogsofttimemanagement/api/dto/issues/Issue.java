/*
 * Gson model of one issue from the issues response. It holds the id, the subject (stored as
 * title), and a nested project name and priority id and name, kept in the inner Project and
 * Priority classes.
 */
package ru.welrarix.fogsofttimemanagement.api.dto.issues;

import com.google.gson.annotations.SerializedName;

public class Issue {
    @SerializedName("id")
    public int id;

    @SerializedName("subject")
    public String title;

    @SerializedName("project")
    public Project project;

    @SerializedName("priority")
    public Priority priority;

    public class Project {
        @SerializedName("name")
        public String name;
    }

    public class Priority {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;
    }
}
