/*
 * Whether an issue's timer is running or paused.
 */
package ru.welrarix.fogsofttimemanagement.models;

public enum IssueState {
    InProgress,
    Paused
}
