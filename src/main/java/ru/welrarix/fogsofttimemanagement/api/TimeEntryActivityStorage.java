/*
 * Caches the time-entry activity list in a static field shared by all instances, so that the first
 * fetch serves every later getActivitiesAsync call. reloadActivitiesAsync clears the cache, starts
 * the request immediately and relays the result through a BehaviorSubject. getActivityByName
 * searches only what is already cached and returns null until a load has stored a value.
 */
package ru.welrarix.fogsofttimemanagement.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivity;
import ru.welrarix.fogsofttimemanagement.api.dto.TimeEntryActivityValue;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class TimeEntryActivityStorage {
    /**
     * Assigned inside the subscriber below, which runs on an io-scheduler thread, and read by
     * every instance of this class.
     */
    static private TimeEntryActivity _activities;

    public Observable<TimeEntryActivity> getActivitiesAsync(RequestMaker reqMaker) {

        Observable<TimeEntryActivity> result;
        if (_activities != null) {
            result = Observable.just(_activities);
        } else {
            result = reloadActivitiesAsync(reqMaker);
        }

        return result;
    }

    public Observable<TimeEntryActivity> reloadActivitiesAsync(RequestMaker reqMaker) {
        // Clearing first means that if getActivitiesAsync is called before this request finishes,
        // it starts another request.
        _activities = null;

        // The subject is returned immediately while the request runs; subscribers that arrive
        // before completion receive the latest value, and subscribers that arrive after
        // onCompleted receive only the terminal event.
        final BehaviorSubject<TimeEntryActivity> requestSubject = BehaviorSubject.create();

        // This subscribe call starts the request at the moment reloadActivitiesAsync is called,
        // not when the returned subject is subscribed.
        reqMaker.createGetActivitiesRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Gson gson = new GsonBuilder().create();
                        // A null body, emitted when the URL is malformed, parses to null, so the
                        // cache stays empty and null is pushed to subscribers.
                        _activities = gson.fromJson(s, TimeEntryActivity.class);
                        requestSubject.onNext(_activities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        requestSubject.onError(throwable);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        requestSubject.onCompleted();
                    }
                });

        return requestSubject;
    }

    public TimeEntryActivityValue getActivityByName(final String name) {

        if (_activities != null) {
            for (TimeEntryActivityValue val : _activities.TimeEntryActivities) {
                // Null-safe comparison: an entry with a null name matches only a null argument.
                if (val.Name == null ? name == null : val.Name.equals(name)) {
                    return val;
                }
            }

            return null;
        } else {
            return null;
        }
    }
}
