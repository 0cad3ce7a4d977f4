/*
 * Sends a byte payload by HTTPS POST and reports progress and a result to the listener given to
 * setListener. upload tags the current thread, opens the connection, applies timeouts and headers,
 * writes the body, then waits for the response status. The finally block always disconnects and
 * untags the thread. Exceptions are sorted by type: host-lookup and routing failures end at once,
 * other socket, SSL and connect errors retry by calling upload recursively, and anything else
 * becomes an error result. stethoInterceptor receives callbacks at each of these stages.
 */
package app.measure

import java.io.BufferedOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

/**
 * Upload is performed over simple HTTP POST.
 */
class HttpUploader(private val trafficStatTagger: TrafficTagger,
                   private val stethoInterceptor: ConnectionCallback,
                   private val crashReporter: Logger) : Uploader {
    /**
     * Every notification uses a safe call, so uploads run before setListener report nothing.
     */
    private var listener: Uploader.UploadListener? = null

    override fun setListener(listener: Uploader.UploadListener) {
        this.listener = listener
    }

    /**
     * A retry happens only while attempt differs from UPLOAD_ATTEMPTS, so a first call with
     * attempt 1 allows up to three tries.
     */
    override fun upload(url: String,
                        payload: ByteArray,
                        headers: Map<String, String>,
                        attempt: Int) {
        stethoInterceptor.onSuccess(url)
        val thisThread = Thread.currentThread()
        // The connection is declared outside the try so the finally block can disconnect it even
        // when a later step throws.
        var connection: HttpsURLConnection? = null
        try {
            trafficStatTagger.tagThread(thisThread)
            val urlObject = URL(url)
            val urlConnection = urlObject.openConnection() as HttpsURLConnection
            connection = urlConnection
            with (urlConnection) {
                requestMethod = "POST"
                connectTimeout = UPLOAD_FAILURE
                readTimeout = UPLOAD_FAILURE
                doOutput = true
                doInput = true
                useCaches = false
                headers.forEach { (key, value) ->
                    setRequestProperty(key, value)
                }

                stethoInterceptor.writeBody(urlConnection, payload)
                BufferedOutputStream(outputStream).use { output ->
                    var index = 0
                    // A payload under 4096 bytes is written at once, with a single progress report
                    // of size out of size.
                    if (payload.size < 4096) {
                        output.write(payload, 0, payload.size)
                        output.flush()
                        listener?.onProgress(payload.size, payload.size)
                    } else {
                        // Write in 4096-byte chunks, reporting the end offset of each chunk
                        while (index < payload.size) {
                            // The last chunk is cut to the bytes that remain: 10000 bytes are
                            // written as 4096, 4096 and 1808, reporting 4096, 8192 and 10000.
                            val step = if (index + 4096 > payload.size) {
                                payload.size - index
                            } else {
                                4096
                            }
                            output.write(payload, index, step)
                            output.flush()
                            listener?.onProgress(index + step, payload.size)
                            index += 4096
                        }
                    }
                }
                // Reading responseCode makes the request complete and waits for the reply. The
                // value is thrown away, so any status that arrives without an exception leads to
                // Success.
                responseCode
                stethoInterceptor.onComplete()
                stethoInterceptor.wrapInputStream(urlConnection, inputStream)
                disconnect()
            }
            listener?.onResult(UploadResult.Success())
        } catch (exception: Exception) {
            when (exception) {
                is UnknownHostException,
                is NoRouteToHostException -> {
                    // These errors are reported as NetworkFailure straight away, with no retry.
                    listener?.onResult(UploadResult.NetworkFailure)
                    stethoInterceptor.onFailure(exception as IOException)
                }
                is SocketException,
                is SocketTimeoutException,
                is SSLException,
                is ConnectException -> {
                    // On the last attempt the failure is reported. Otherwise the nested call sends
                    // its own result to the listener.
                    if (attempt == UPLOAD_ATTEMPTS) {
                        listener?.onResult(UploadResult.NetworkFailure)
                    } else {
                        upload(url, payload, headers, attempt + 1)
                    }
                    stethoInterceptor.onFailure(exception as IOException)
                }
                is IOException -> {
                    listener?.onResult(UploadResult.ErrorResult(exception))
                    stethoInterceptor.onFailure(exception)
                }
                else -> {
                    // Exceptions that are not IOExceptions are also sent to crashReporter.
                    listener?.onResult(UploadResult.ErrorResult(exception))
                    crashReporter.logException("Upload failed due to an unhandled error", exception)
                }
            }
        } finally {
            // This runs on success and on failure, so untagging always matches the tagThread call
            // at the start of the try.
            connection?.disconnect()
            trafficStatTagger.untagThread(thisThread)
        }
    }

    companion object {
        private const val UPLOAD_FAILURE = 60 * 1000 // 60 seconds
        private const val UPLOAD_ATTEMPTS = 3
    }
}
