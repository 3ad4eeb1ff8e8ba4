/*
 * A millisecond clock; DEFAULT reads System.currentTimeMillis.
 */
package unified.vpn.sdk

fun interface TimeProvider {
    fun provide(): Long

    companion object {
        val DEFAULT = TimeProvider { System.currentTimeMillis() }
    }
}
