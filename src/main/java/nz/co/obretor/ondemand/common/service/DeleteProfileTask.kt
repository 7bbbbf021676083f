/*
 * Runnable that fails a profile delete when the HTTP response is not 2xx.
 */
package nz.co.obretor.ondemand.common.service

import retrofit2.Response

/**
 * Throwing from run turns into onError when the task is run by Completable.fromRunnable.
 */
class DeleteProfileTask(private val response: Response<*>) : Runnable {

    override fun run() {
        if (!response.isSuccessful) {
            throw Exception("Delete profile failed, with response code=${response.code()}")
        }
    }
}
