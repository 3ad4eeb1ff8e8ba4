package unified.vpn.sdk

/**
 * A stored section's version and the time (TimeProvider milliseconds) it was last stored.
 */
internal data class StoredSectionInfo(
    val version: String,
    val time: Long
)
