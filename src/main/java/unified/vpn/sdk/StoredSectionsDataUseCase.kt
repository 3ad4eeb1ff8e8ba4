package unified.vpn.sdk

/**
 * The stored requests and section data.
 */
internal class StoredSectionsDataUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun updateRequests(requests: List<RequestData>) = configStorageRepository.saveRequests(requests)

    suspend fun read(paramsHash: String, section: String): String =
        configStorageRepository.getSectionData(paramsHash, section)

    suspend fun clearSectionData(paramsHash: String, section: String) =
        configStorageRepository.deleteSectionData(paramsHash, section)

    /**
     * Clears data, version and time of every section of every stored request, and the requests.
     */
    suspend fun clearSectionsData() {
        val requests = configStorageRepository.loadRequests()
        requests.forEach { request ->
            request.sections.forEach { clearSectionData(request.paramsHash(), it) }
        }
        configStorageRepository.deleteRequests(requests)
    }
}
