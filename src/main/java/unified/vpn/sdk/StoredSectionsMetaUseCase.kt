/*
 * Writes and reads per-section metas under a params hash via ConfigStorageRepository. save updates
 * each map entry separately and removes nothing that is absent from the map.
 */
package unified.vpn.sdk

internal class StoredSectionsMetaUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun save(paramsHash: String, metas: Map<String, ConfigSectionMeta>) {
        metas.forEach { (section, meta) -> configStorageRepository.updateSectionMeta(paramsHash, section, meta) }
    }

    suspend fun read(paramsHash: String, section: String): ConfigSectionMeta? =
        configStorageRepository.getSectionMeta(paramsHash, section)
}
