/*
 * Performs a blocking HTTP GET and reports the outcome to the registered listener as an
 * UploadResult. download tags the calling thread's traffic and opens and connects the request
 * through openConnection. It then either reports NotModified for a 304 or reads the whole body
 * with readStream, which also sends progress callbacks. Transport errors are retried by calling
 * download again with a higher attempt number, and the finally block disconnects and untags the
 * thread.
 */
package app.measure

import com.raltatia.sdk.domain.download.Downloader
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

internal class HttpDownloader(
    val trafficStatTagger: TrafficTagger,
    val stethoInterceptor: ConnectionCallback
) : Downloader {

    /**
     * With no listener set, downloads still run, but every result and progress report is dropped.
     */
    private var listener: Downloader.DownloadListener? = null

    override fun setListener(listener: Downloader.DownloadListener?) {
        this.listener = listener
    }

    override fun download(url: String, headers: Map<String, String>, attempt: Int) {
        var connection: HttpURLConnection? = null
        try {
            trafficStatTagger.tagThread(Thread.currentThread())

            stethoInterceptor.onSuccess(url)

            connection = openConnection(url, headers, stethoInterceptor)

            // A 304 has no body, so the stream is not read. For other statuses readStream reads
            // inputStream; on an error status that throws an IOException, which the else branch
            // below reports as an ErrorResult.
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                listener?.onDownloadResult(UploadResult.NotModified)
            } else {
                val body = readStream(connection, stethoInterceptor)
                listener?.onDownloadResult(UploadResult.Success(body.toByteArray()))
            }
        } catch (e: Exception) {
            when (e) {
                is UnknownHostException, is NoRouteToHostException -> {
                    listener?.onDownloadResult(UploadResult.NetworkFailure)
                }

                is SocketException, is SocketTimeoutException, is SSLException, is ConnectException -> {
                    // Retries recurse on the same thread. A call that starts at attempt 1 retries
                    // at 2 and 3, and a transport error at 3 reports NetworkFailure, giving three
                    // tries in total.
                    if (attempt == 3) {
                        listener?.onDownloadResult(UploadResult.NetworkFailure)
                    } else {
                        download(url, headers, attempt + 1)
                    }
                }

                else -> {
                    listener?.onDownloadResult(UploadResult.ErrorResult(e))
                }
            }
        } finally {
            connection?.disconnect()
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    fun readStream(connection: HttpURLConnection, callback: ConnectionCallback): ByteArrayOutputStream =
        ByteArrayOutputStream().also { byteArrayOutputStream ->
            val inputStream = connection.inputStream.also {
                callback.wrapInputStream(connection = connection, input = it)
            }

            BufferedInputStream(inputStream).use { bufferedStream ->
                val contentLength = connection.contentLength
                val data = ByteArray(1024)

                do {
                    val nbread = bufferedStream.read(data)
                    if (nbread > 0) {
                        byteArrayOutputStream.write(data, 0, nbread)
                    }

                    // This runs after every read, including the final one that returns -1, so the
                    // last call reports the full body size. The total passed is
                    // connection.contentLength, which is -1 when the server sends no length.
                    listener?.onDownloadProgress(byteArrayOutputStream.size(), contentLength)
                } while (nbread != -1)
            }

            // On a failed read, download() disconnects.
            connection.disconnect()
        }

    fun openConnection(
        url: String,
        headers: Map<String, String>,
        stethoInterceptor: ConnectionCallback
    ): HttpURLConnection {
        val urlConnection = URL(url).openConnection()
        // The scheme check ignores case. A URL that is neither HTTP nor HTTPS fails the cast with
        // ClassCastException, which download reports as an ErrorResult.
        val connection = if (url.startsWith("https", ignoreCase = true)) {
            urlConnection as HttpsURLConnection
        } else {
            urlConnection as HttpURLConnection
        }
        return connection.apply {
            requestMethod = "GET"
            connectTimeout = 60000
            readTimeout = 60000
            // Request properties have to be set before connect(); HttpURLConnection rejects them
            // afterwards with IllegalStateException.
            headers.forEach { setRequestProperty(it.key, it.value) }
            stethoInterceptor.writeBody(connection = this, bodyInfo = null)
            connect()
            stethoInterceptor.onComplete()
        }
    }
}
