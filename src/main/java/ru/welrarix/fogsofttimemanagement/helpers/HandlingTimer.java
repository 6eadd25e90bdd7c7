/*
 * Counts elapsed milliseconds on an Android Handler on top of an initial offset and reports the
 * total to a TimerHandlerInterface about every 500 ms. start begins counting from the offset. stop
 * saves the total and removes pending ticks. resume continues from the saved total. run reposts
 * itself until stop removes it.
 */
package ru.welrarix.fogsofttimemanagement.helpers;

import android.os.Handler;

public class HandlingTimer implements Runnable {
    long _initialElapsed;
    long _elapsed;
    long _startTime;
    Boolean _isInited = false;
    Boolean _isActive = false;
    TimerHandlerInterface _handle;
    Handler _handler;

    public HandlingTimer(TimerHandlerInterface handle, Handler handler, long initialElapsedValue) {
        _handle = handle;
        _handler = handler;
        _initialElapsed = initialElapsedValue;
    }

    public Boolean IsInitialized() {
        return _isInited;
    }

    public Boolean IsInActiveState() {
        return _isActive;
    }

    public long GetElapsed() { return _elapsed; }

    public long GetInitialElapsed() { return _initialElapsed; }

    public void start() {
        _isInited = true;
        _isActive = true;
        _startTime = System.currentTimeMillis();
        _handler.postDelayed(this, 0);
    }

    public void resume() {
        _isActive = true;
        // Moves the start back by the saved total minus the offset, because run adds the offset
        // again. With offset 1,000 and saved total 5,000, resuming at 10,000 gives a start of
        // 6,000, and a tick at 10,500 reports 5,500.
        _startTime = System.currentTimeMillis() - _elapsed + _initialElapsed;
        _handler.postDelayed(this, 0);
    }

    public void stop() {
        _elapsed = System.currentTimeMillis() - _startTime + _initialElapsed;
        _isActive = false;
        _handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        _elapsed = System.currentTimeMillis() - _startTime + _initialElapsed;
        _handle.onHandle(_elapsed);
        _handler.postDelayed(this, 500);
    }
}
