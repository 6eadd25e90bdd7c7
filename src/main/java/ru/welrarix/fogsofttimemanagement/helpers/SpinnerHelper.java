package ru.welrarix.fogsofttimemanagement.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivity;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivityValue;

/**
 * The spinner holds activity names; the handlers look the selected name up in
 * TimeEntryActivityStorage to get its id.
 */
public class SpinnerHelper {
    /**
     * Selects the activity that Redmine marks as default. A null list, as a malformed base URL
     * gives, leaves the spinner empty.
     */
    public static void fillSpinnerWithActivities(TimeEntryActivity activities, Context context, Spinner spinner) {
        ArrayList<String> names = new ArrayList<>();
        int defaultIndex = 0;
        if (activities != null) {
            for (TimeEntryActivityValue activity : activities.TimeEntryActivities) {
                if (activity.IsDefault) {
                    defaultIndex = names.size();
                }
                names.add(activity.Name);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(defaultIndex);
    }
}
