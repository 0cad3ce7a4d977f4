/*
 * Splits an ampersand-separated payload into eight encoded fields and decodes each one with the
 * Encoder. Fields 1 to 7 are then decrypted with field 0 as the key and returned as a
 * DecodedPayload. isValidPayload checks only the field count, and decodePayload indexes all eight
 * fields without checking, so callers validate first.
 */
package app.measure

import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class PayloadDecryptor(
    val encoder: Encoder,
    val cryptor: Cryptor
) {

    val charset: Charset = Charset.forName("UTF-8")

    var keyHolder: KeyHolder? = null

    fun isValidPayload(encryptedData: String): Boolean {
        // Kotlin's split keeps empty fields, so "a&&b&c&d&e&f&g" counts as 8, while seven or nine
        // fields fail.
        return encryptedData.split("&").size == 8
    }

    fun decodePayload(encryptedData: String): DecodedPayload? {
        return try {
            val encryptedDataSplit = encryptedData.split("&")
            val decodedCeK = encoder.decode(encryptedDataSplit[0])
            val decodedPayload = encoder.decode(encryptedDataSplit[1])
            val decodedTimestamp = encoder.decode(encryptedDataSplit[2])
            val decodedClientLibVersion = encoder.decode(encryptedDataSplit[3])
            val decodedStealthMode = encoder.decode(encryptedDataSplit[4])
            val decodedRetentionTaskId = encoder.decode(encryptedDataSplit[5])
            val decodedRetentionTaskName = encoder.decode(encryptedDataSplit[6])
            val decodedRetentionJobId = encoder.decode(encryptedDataSplit[7])

            val decryptedPayload = cryptor.decrypt(decodedCeK, decodedPayload)
            val decryptedTimestamp = cryptor.decrypt(decodedCeK, decodedTimestamp)
            val decryptedClientLibVersion = cryptor.decrypt(decodedCeK, decodedClientLibVersion)
            val decryptedStealthMode = cryptor.decrypt(decodedCeK, decodedStealthMode)
            val decryptedRetentionTaskId = cryptor.decrypt(decodedCeK, decodedRetentionTaskId)
            val decryptedRetentionTaskName = cryptor.decrypt(decodedCeK, decodedRetentionTaskName)
            val decryptedRetentionJobId = cryptor.decrypt(decodedCeK, decodedRetentionJobId)

            // The constructor order differs from the wire order. The client library version comes
            // first, then payload, timestamp and stealth mode, and the retention job id comes
            // before the task id and task name.
            DecodedPayload(
                String(decryptedClientLibVersion, Charsets.UTF_8),
                String(decryptedPayload, Charsets.UTF_8),
                String(decryptedTimestamp, Charsets.UTF_8),
                String(decryptedStealthMode, Charsets.UTF_8),
                String(decryptedRetentionJobId, Charsets.UTF_8),
                String(decryptedRetentionTaskId, Charsets.UTF_8),
                String(decryptedRetentionTaskName, Charsets.UTF_8)
            )
        } catch (e: Exception) {
            e.toString()
            // Only the listed crypto failures become null. Anything else is rethrown, including an
            // IndexOutOfBoundsException from a payload with fewer than eight fields.
            when (e) {
                is NoSuchPaddingException,
                is NoSuchAlgorithmException,
                is InvalidKeyException,
                is BadPaddingException,
                is InvalidAlgorithmParameterException,
                is IllegalBlockSizeException -> null
                else -> throw e
            }
        }
    }
}
