/*
 * Measures elapsed time and, when a target is set, counts down to it, ticking on the looper of the
 * thread that built the Handler. start records the start time and posts a runnable that calls
 * update every repeat_msec and re-posts itself until stop. update computes elapsed and remaining
 * time and reports them through the tickCallback and lastFireCallback hooks that subclasses
 * override.
 */
package torlaza.pro.erecorder;

import android.os.Handler;
import android.os.SystemClock;

public class NLDTimer {

    Handler handler = new Handler();
    public long repeat_msec;
    long start_time;
    long current_time;


    public Time pased_time;//経過時間
    public Time target_time;//目標時間
    public Time countdown_time;

    boolean target_time_flag;//目標時間が設定されているかどうか
    boolean timer_stop_flag;//処理を停止するか？

    boolean stop_zero_flag = true;

    int count;

    /**
     * count tracks start calls since the last tick that ended the chain.
     */
    public NLDTimer(int _repeat_msec) {
        repeat_msec = _repeat_msec;
        count = 0;
    }

    /**
     * Reposts itself every repeat_msec. stop() only ends the chain after the current tick, and the
     * next start() posts it again.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            update();
            if (!timer_stop_flag) {
                handler.postDelayed(this, repeat_msec);
            } else {
                count = 0;
            }
        }
    };

    public void start() {
        timer_stop_flag = false;

        start_time = SystemClock.elapsedRealtime();
        // Posts the runnable only when none is pending. Otherwise the pending one carries on, and
        // the call just resets start_time and the stop flag.
        if (count == 0) {
            handler.postDelayed(runnable, repeat_msec);
        }
        count++;
    }

    public void stop() {
        timer_stop_flag = true;
    }

    /**
     * With a 10 s target and 10,200 ms elapsed, the countdown is -200, so lastFireCallback fires.
     * If stop_zero_flag is true, elapsed time is clamped to the target, the countdown is set to
     * zero and stop ends the chain. If the flag is false, lastFireCallback fires on every later
     * tick and the countdown goes negative.
     */
    void update() {
        current_time = SystemClock.elapsedRealtime() - start_time;
        pased_time = new Time(current_time);
        if (target_time_flag) {//目標時間が設定されていれば計算
            countdown_time = new Time(target_time.time - current_time);
            if (countdown_time.time <= 0) {
                lastFireCallback(1);
            }
            if (countdown_time.time <= 0 && stop_zero_flag == true) {
                pased_time = target_time;
                countdown_time = new Time(0, 0, 0);
                stop();
            }

        }
        // The tick hook runs after the target handling, so it sees the clamped values.
        tickCallback(1);
    }

    /**
     * Overridden by subclasses; here the argument is returned unchanged.
     */
    public int tickCallback(int dummy) {
        return dummy;
    }

    public int lastFireCallback(int dummy) {
        return dummy;
    }

    public void setTargetTime(long msec) {
        target_time_flag = true;
        target_time = new Time(msec);
    }

    public void setTargetTime(int hour, int min, int sec) {
        target_time_flag = true;
        target_time = new Time(hour, min, sec);
    }

    public void setTargetZeroStop(boolean flag) {
        stop_zero_flag = flag;
    }

    public class Time {
        long time;
        public int hour;
        public int minute;
        public int sec;

        /**
         * 3,723,500 ms gives hour 1 and a remainder of 123,500; that gives minute 2 and a
         * remainder of 3,500, which gives sec 3. The leftover milliseconds are dropped.
         */
        Time(long _time) {
            time = _time;

            hour = (int) (time / 3600000);
            int rest = (int) (time % 3600000);

            minute = rest / 60000;
            rest = rest % 60000;
            sec = rest / 1000;
        }

        /**
         * 1 h 2 min 3 s gives 3,723,000 ms. The products are computed in int, so hour must not
         * exceed 596 or the first product overflows.
         */
        Time(int _hour, int _min, int _sec) {
            hour = _hour;
            minute = _min;
            sec = _sec;
            time = 3600000 * hour;
            time += 60000 * minute;
            time += sec * 1000;
        }
    }
}
