/*
 * Loads and saves CdmsConfig; the request interval falls back to the carrier default when nothing
 * is stored and is clamped to between 60 and 86400 seconds.
 */
package unified.vpn.sdk

internal class ConfigSettingsUseCase(
    private val storageRepository: ConfigStorageRepository,
) {

    private suspend fun load(): CdmsConfig = storageRepository.loadConfig() ?: DEFAULT_CONFIG

    /**
     * Example: a stored value of 10 reads as 60, and 100000 reads as 86400.
     */
    suspend fun requestInterval(): Long = load()
        .requestInterval
        .coerceIn(REQUEST_INTERVAL_MIN_SECONDS..REQUEST_INTERVAL_MAX_SECONDS)

    suspend fun store(config: CdmsConfig) = storageRepository.saveConfig(config)

    companion object {
        private const val REQUEST_INTERVAL_MAX_SECONDS = 86400L
        private const val REQUEST_INTERVAL_MIN_SECONDS = 60L
        val DEFAULT_CONFIG = CdmsConfig(
            requestInterval = CarrierConfig.DEFAULT_UPDATE_INTERVAL_SECONDS,
        )
    }
}
