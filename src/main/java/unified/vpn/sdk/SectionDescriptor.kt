/*
 * A data class holding one section name, so equal names compare equal.
 */
package unified.vpn.sdk

data class SectionDescriptor(
    val sectionName: String
)
