/*
 * Wraps one java.util.Timer, whose thread is a daemon and so never keeps the JVM alive, behind a
 * lazily created singleton. A static cancelled flag, set by cancel, makes every later schedule
 * call a silent no-op rather than the IllegalStateException a cancelled Timer raises.
 */
package cn.welnetor.jraf.web;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器，默认为daemon=true
 */
public final class DaemonTimer {
    private static DaemonTimer instance = null;

    /**
     * Static, so once cancel has run, no instance of this class schedules anything again while the
     * class stays loaded.
     */
    private static boolean cancelled = false;

    private Timer timer = null;

    private DaemonTimer() {
        timer = new Timer(true);
    }

    public static DaemonTimer getInstance() {
        if (instance == null) {
            syncInit();
        }

        return instance;
    }

    /**
     * Synchronized and re-checks instance, so concurrent first calls still end up sharing a single
     * DaemonTimer.
     */
    public static synchronized void syncInit() {
        if (instance == null) {
            instance = new DaemonTimer();
        }
    }

    public void cancel() {
        DaemonTimer.cancelled = true;

        timer.cancel();
    }

    public void schedule(TimerTask task, Date firstTime, long period) {
        if (!cancelled) {
            timer.schedule(task, firstTime, period);
        }
    }

    public void schedule(TimerTask task, Date time) {
        if (!cancelled) {
            timer.schedule(task, time);
        }
    }

    public void schedule(TimerTask task, long delay) {
        if (!cancelled) {
            timer.schedule(task, delay);
        }
    }

    public void schedule(TimerTask task, long delay, long period) {
        if (!cancelled) {
            timer.schedule(task, delay, period);
        }
    }

    public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
        if (!cancelled) {
            timer.scheduleAtFixedRate(task, firstTime, period);
        }
    }

    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        if (!cancelled) {
            timer.scheduleAtFixedRate(task, delay, period);
        }
    }

}
