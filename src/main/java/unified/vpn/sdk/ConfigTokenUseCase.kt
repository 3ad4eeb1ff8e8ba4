package unified.vpn.sdk

/**
 * Reads the stored config token. Reset stores an empty, expired one, which reads as none.
 */
internal class ConfigTokenUseCase(
    private val configStorageRepository: ConfigStorageRepository
) {
    fun read(): ConfigTokenResponse? =
        configStorageRepository.loadTokenData()?.takeIf { !it.token.isNullOrEmpty() }

    fun reset() = configStorageRepository.saveTokenData(ConfigTokenResponse("", 0L, 0L))
}
