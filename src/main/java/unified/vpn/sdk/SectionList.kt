package unified.vpn.sdk

/**
 * Stored data by section name, and the ids of those sections; a section with no stored data is absent.
 */
data class SectionList(
    val sections: Map<String, String>,
    val metas: Map<String, ConfigSectionMeta>
)
