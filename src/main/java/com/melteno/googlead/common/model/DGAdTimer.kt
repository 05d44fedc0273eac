/*
 * Runs a one-shot countdown of allTime milliseconds on a java.util.Timer thread and calls the
 * listener when it ends, with pause and resume keeping the unused time. The state field moves
 * between RUN, PAUSE and STOP. start stops first and schedules the full span, while resume
 * schedules only what is left. setTime must come before start, because the delay is read when the
 * task is scheduled, and the callback arrives on the timer thread.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.utils.DGAdLog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class DGAdTimer {
    private var timerTask: TimerTask? = null
    private var startSystemTime: Long = 0
    private var pauseSystemTime: Long = 0
    private var allTime: Long = 0
    private var state = STOP
    /**
     * Set once the listener has been called; after that, pause and resume return early, so a
     * finished countdown is not revived.
     */
    private var isFired = false

    /**
     * A single Timer thread is created on first use and shared by every later schedule.
     */
    private val timer by lazy {
        Timer()
    }

    private var dgAdTimerListener: DGAdTimerListener? = null

    interface DGAdTimerListener {
        fun onTimerResult()
    }

    fun setDGAdTimerListener(dgAdTimerListener: DGAdTimerListener) {
        this.dgAdTimerListener = dgAdTimerListener
    }

    private fun createTimerTask() {
        timerTask = object : TimerTask() {
            override fun run() {
                // Covers a run that began just before pause cancelled the task: it ends without
                // calling the listener.
                if (state == PAUSE) {
                    return
                }
                // Marked before the listener runs, so a start() inside the listener clears it again.
                isFired = true
                dgAdTimerListener?.onTimerResult()
            }
        }
    }


    fun start() {
        // Cancels any pending task first, so two countdowns never run at once.
        stop()
        DGAdLog.d(TAG, "开启间隔计时，时间" + allTime + "毫秒")
        state = RUN
        startSystemTime = System.nanoTime()
        isFired = false
        createTimerTask()
        timer.schedule(timerTask, allTime)
    }

    fun pause() {
        pauseSystemTime = System.nanoTime()
        // Example: with allTime at 5000 and 2000 ms since start, 3000 is left; here the value is
        // only logged.
        val remainingTime = allTime - TimeUnit.MILLISECONDS.convert(
            pauseSystemTime - startSystemTime,
            TimeUnit.NANOSECONDS
        )
        DGAdLog.d(TAG, "计时暂停，剩余时间" + remainingTime + "毫秒")
        if (isFired) {
            return
        }
        state = PAUSE
        if (timerTask != null) {
            timerTask!!.cancel()
        }
    }

    fun resume() {
        if (isRun()) {
            return
        }
        // Uses the time frozen at pause, so the paused span is not subtracted.
        val remainingTime = allTime - TimeUnit.MILLISECONDS.convert(
            pauseSystemTime - startSystemTime,
            TimeUnit.NANOSECONDS
        )
        DGAdLog.d(TAG, "计时恢复，剩余时间" + remainingTime + "毫秒")
        if (isFired) {
            return
        }
        state = RUN
        // The paused span moves the start on, so a later pause counts only the running time.
        startSystemTime += System.nanoTime() - pauseSystemTime
        createTimerTask()
        var result = remainingTime
        // Timer.schedule rejects negative delays, so an overrun fires at once.
        if (remainingTime < 0) {
            result = 0
        }
        timer.schedule(timerTask, result)
    }

    fun setTime(time: Long) {
        allTime = time
    }

    fun stop() {
        if (isStop()) {
            return
        }
        state = STOP
        pauseSystemTime = 0
        startSystemTime = pauseSystemTime
        if (timerTask != null) {
            timerTask!!.cancel()
        }
        timerTask = null
    }

    private fun isRun(): Boolean {
        return state == RUN
    }

    private fun isStop(): Boolean {
        return state == STOP
    }

    private fun isPause(): Boolean {
        return state == PAUSE
    }

    companion object {
        const val TAG = "DGAdTimer"
        private const val RUN = 0
        private const val STOP = 1
        private const val PAUSE = 2
    }
}
