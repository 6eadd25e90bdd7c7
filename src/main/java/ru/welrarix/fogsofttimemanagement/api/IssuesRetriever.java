/*
 * Parses the JSON text returned by the user-issues GET request into an array of issues. The
 * request runs on the io scheduler, and the parsing in map runs on the Android main thread because
 * map comes after observeOn.
 */
package ru.welrarix.fogsofttimemanagement.api;

import com.google.gson.GsonBuilder;

import ru.welrarix.fogsofttimemanagement.api.dto.issues.Issue;
import ru.welrarix.fogsofttimemanagement.api.dto.issues.IssuesContainer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class IssuesRetriever {

    public Observable<Issue[]> getUserIssuesAsync(RequestMaker reqMaker) {

        return reqMaker.createGetUserIssuesRequest().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, Issue[]>() {
                    @Override
                    public Issue[] call(String s) {
                        IssuesContainer issuesContainer = new GsonBuilder().create().fromJson(s,
                                IssuesContainer.class);
                        // A null body parses to a null container, and a body without an issues
                        // field leaves the array null; both cases yield an empty array, so this
                        // map never emits null. A null body is what createGetUserIssuesRequest
                        // emits when the URL is malformed.
                        if (issuesContainer != null && issuesContainer.issues != null) {
                            return issuesContainer.issues;
                        } else {
                            return new Issue[0];
                        }
                    }
                });
    }
}
