/*
 * Wraps android.util.Log with a per-instance tag and two process-wide filters held in the
 * companion: a minimum priority and a tag allow-list that is off while empty. Each public method
 * builds its message and hands it to log, which applies both filters and appends the stack trace
 * when given a throwable.
 */
package unified.vpn.sdk

import android.util.Log

/**
 * Logging over android.util.Log. Messages below [level] are dropped, and so are tags outside
 * [tags] when that set is not empty.
 */
class Logger private constructor(private val tag: String) {

    fun verbose(format: String, vararg args: Any?) = log(Log.VERBOSE, format(format, args), null)

    fun debug(message: String, vararg args: Any?) = log(Log.DEBUG, format(message, args), null)

    fun info(message: String) = log(Log.INFO, message, null)

    fun warning(format: String, vararg args: Any?) = log(Log.WARN, format(format, args), null)

    fun warning(throwable: Throwable) = log(Log.WARN, throwable.message.orEmpty(), throwable)

    fun error(throwable: Throwable) = log(Log.ERROR, throwable.message.orEmpty(), throwable)

    fun error(throwable: Throwable, message: String) = log(Log.ERROR, message, throwable)

    /**
     * Skips String.format when there are no arguments, so a lone message containing a percent sign
     * prints unchanged.
     */
    private fun format(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else String.format(format, *args)

    private fun log(priority: Int, message: String, throwable: Throwable?) {
        // Read once so both checks see one set; e.g. with level WARN, debug and info calls return
        // early.
        val allowed = tags
        if (priority < level || (allowed.isNotEmpty() && tag !in allowed)) {
            return
        }
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }

    companion object {
        /**
         * Lowest priority logged, as android.util.Log's constants.
         */
        @Volatile
        @JvmStatic
        var level: Int = Log.INFO

        @Volatile
        @JvmStatic
        var tags: Set<String> = emptySet()

        @JvmStatic
        fun create(tag: String): Logger = Logger(tag)
    }
}
