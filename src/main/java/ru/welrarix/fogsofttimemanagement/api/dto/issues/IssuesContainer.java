/*
 * Gson root of an issues list response: an Issue array under "issues".
 */
package ru.welrarix.fogsofttimemanagement.api.dto.issues;

import com.google.gson.annotations.SerializedName;

public class IssuesContainer {
    @SerializedName("issues")
    public Issue[] issues;
}
