/*
 * Keeps per-task counters next to the dependencies used to read them, with value equality over a
 * chosen subset of fields.
 */
package app.measure

/**
 * Holds the network usage values tracked for a task
 */
class TaskNetworkStatsCollector(
    val telephony: Telephony,
    val dataUsageReader: DataUsageReader,
    val dateTimeRepository: DateTimeRepository,
    val networkStateRepository: NetworkStateRepository,
    val taskName: String,
    val wifiOnly: Boolean,
    val taskId: Int
) {
    /**
     * Read once when the instance is built; later network changes are not seen unless a caller
     * reassigns this.
     */
    var networkType: Int = telephony.getNetworkType()
    /**
     * The byte and timestamp counters all start at -1 until a caller assigns them.
     */
    var lastRxBytes: Long = -1L
    var lastTxBytes: Long = -1L
    var lastTimestamp: Long = -1L
    var lastMobileBytes: Long = -1L

    /**
     * Equality ignores telephony, networkStateRepository, lastTxBytes and lastTimestamp, and
     * hashCode uses the same fields, so equal instances hash alike. The compared counters are
     * mutable, so changing them after an instance is placed in a hash-based collection makes it
     * impossible to find there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskNetworkStatsCollector

        if (dataUsageReader != other.dataUsageReader) return false
        if (dateTimeRepository != other.dateTimeRepository) return false
        if (taskName != other.taskName) return false
        if (wifiOnly != other.wifiOnly) return false
        if (taskId != other.taskId) return false
        if (networkType != other.networkType) return false
        if (lastRxBytes != other.lastRxBytes) return false
        return lastMobileBytes == other.lastMobileBytes
    }

    override fun hashCode(): Int {
        var result = dataUsageReader.hashCode()
        result = 31 * result + dateTimeRepository.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + wifiOnly.hashCode()
        result = 31 * result + taskId
        result = 31 * result + networkType
        result = 31 * result + lastRxBytes.hashCode()
        result = 31 * result + lastMobileBytes.hashCode()
        return result
    }
}
