package com.fensatec.missions;

import android.util.Log;

import com.fensatec.missions.FNMissions.IMission;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

//要操作IMission的Perform方法，就要保证这个方法在同一个线程内
public class FNMissionRunner extends Thread implements UncaughtExceptionHandler {

    static final String Tag = FNMissionRunner.class.getSimpleName();

    /**
     * A null queue is replaced by a private empty deque, so the runner still starts but only this
     * class can feed it.
     */
    public FNMissionRunner(BlockingDeque<FNMissions.IMission> queue) {
        this.queue = queue;
        if (this.queue == null) {
            this.queue = new LinkedBlockingDeque<FNMissions.IMission>();
        }
    }

    @Override
    public void run() {
        // 该线程是外界的凭借，当这个线程发生异常时，
        // 整个程序会自动退出，所以我们要在这里捕捉。
        setUncaughtExceptionHandler(this);

        try {
            // Missions run one at a time in queue order on this thread; takeFirst blocks while the
            // queue is empty. A mission that throws is logged, and the next one runs.
            while (true) {
                Log.d(Tag, "queue_lentgh:" + queue.size());
                IMission mission = queue.takeFirst();
                try {
                    mission.perform();
                } catch (RuntimeException e) {
                    Log.d(Tag, "mission failed: " + e);
                }

                // 保证有机会中断线程
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // 跳出循环，线程退出
            Log.d(Tag, "interrupted: " + e.getMessage());
        } catch (Throwable e) {
            Log.d(Tag, "uncaught exception2: " + e.getMessage());
        }
    }

    /**
     * Only logs; the thread has already ended when this is called.
     */
    public void uncaughtException(Thread t, Throwable e) {
        Log.d(Tag, "uncaught exception: " + e.getMessage());
    }

    private BlockingDeque<IMission> queue;
}
