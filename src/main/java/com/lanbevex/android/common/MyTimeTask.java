/*
 * Wraps one Timer around one TimerTask. start creates the timer only when none exists, so repeated
 * starts schedule nothing more, and stop clears it.
 */
package com.lanbevex.android.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a TimerTask on its own timer thread every period milliseconds, the first run at once. A
 * stopped task cannot be started again; make a new MyTimeTask instead.
 */
public class MyTimeTask {
    private final long period;
    private final TimerTask task;
    private Timer timer;

    public MyTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            // Timer.schedule throws on a period of zero or less, and also on a TimerTask that was
            // already scheduled once.
            timer.schedule(task, 0, period);
        }
    }

    /**
     * Cancels the task and the timer; a run already going finishes.
     */
    public void stop() {
        if (timer != null) {
            task.cancel();
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
