package com.ixletor.vstb7.analytics.provider.conviva.internal

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.Worker
import throttle.ThrottleReporter
import throttle.ThrottleState

/**
 * A worker which, if a throttle state is pending, reports it and
 * then marks the state as pending again.
 */
class PeriodicThrottleFetcher(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams){

    /**
     * Pending is set back to true whether or not a report went out, and every run returns success,
     * so WorkManager never retries this work.
     */
    override fun doWork(): Result {
        if (ThrottleState.isPending()) {
            // The count is read before sending so the report carries what was pending at that
            // moment.
            val pendingCount = ThrottleReporter.pending();
            ThrottleReporter.send(pendingCount);
        }

        ThrottleState.setPending(true); // Set pending to true, again
        return Result.success();
    }
}
