package unified.vpn.sdk

import android.os.Bundle

/**
 * Stores each section that the check returned a version for: its data (from the check, kept when
 * the version is unchanged, or else from /config/get), version and time.
 */
internal class SectionsFetcherUseCase(
    private val sectionVersionLoaderUseCase: SectionVersionLoaderUseCase,
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun loadSections(
        time: Long,
        data: RequestData,
        analyticsBundle: Bundle,
        sections: Map<String, String>,
        sectionData: Map<String, String>
    ) {
        val paramsHash = data.paramsHash()
        for ((section, version) in sections) {
            val storedData = configStorageRepository.getSectionData(paramsHash, section)
            val storedVersion = configStorageRepository.getSectionVersion(paramsHash, section)
            val value = sectionData[section]
                ?: storedData.takeIf { version == storedVersion && it.isNotEmpty() }
                ?: sectionVersionLoaderUseCase.load(
                    configStorageRepository.getSectionMeta(paramsHash, section) ?: ConfigSectionMeta(emptyList()),
                    section,
                    version,
                    analyticsBundle
                ).getOrNull()
                // Left unstored (and so stale) to be asked again on the next fetch.
                ?: continue
            configStorageRepository.updateSectionData(paramsHash, section, value)
            configStorageRepository.updateSectionVersion(paramsHash, section, version)
            configStorageRepository.updateSectionTime(paramsHash, section, time)
        }
    }
}
