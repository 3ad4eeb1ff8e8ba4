/*
 * Reads each requested section's stored version and time, keyed by the request's params hash, into
 * a map from section name.
 */
package unified.vpn.sdk

internal class StoredSectionsVersionUseCase(
    private val configStorageRepository: ConfigStorageRepository,
) {
    suspend fun load(data: RequestData): Map<String, StoredSectionInfo> {
        // An empty section list yields an empty map; paramsHash() is evaluated twice per section.
        return data.sections.associateWith { section ->
            StoredSectionInfo(
                version = configStorageRepository.getSectionVersion(
                    paramsHash = data.paramsHash(),
                    section = section,
                ),
                time = configStorageRepository.getSectionTime(
                    paramsHash = data.paramsHash(),
                    section = section,
                )
            )
        }
    }
}
