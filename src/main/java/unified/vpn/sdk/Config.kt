package unified.vpn.sdk

/**
 * Config sections from the config API, stored per carrier.
 */
interface Config {
    suspend fun fetch(sectionDescriptors: List<SectionDescriptor>, params: Map<String, String>): SectionList

    suspend fun reset()
}
