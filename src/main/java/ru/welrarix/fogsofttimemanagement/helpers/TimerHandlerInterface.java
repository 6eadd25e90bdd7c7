/*
 * Callback that receives a timer's elapsed milliseconds on each tick.
 */
package ru.welrarix.fogsofttimemanagement.helpers;

public interface TimerHandlerInterface {
    void onHandle(long elapsed);
}
