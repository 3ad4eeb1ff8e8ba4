package unified.vpn.sdk

/**
 * Marks a function that other parts call.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class ExpectedApi
