/*
 * Data holder for a single Long request interval; equality compares that one value.
 */
package unified.vpn.sdk

internal data class CdmsConfig(
    val requestInterval: Long
)
