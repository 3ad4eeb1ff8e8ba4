/*
 * Implements Config by trying to refresh the stored config sections from the backend and then
 * always answering from storage, so a failed fetch still returns whatever sections were saved
 * earlier. Reset clears both the config token and the stored section data.
 */
package unified.vpn.sdk

internal class CarrierConfig(
    private val logger: Logger,
    private val configTokenUseCase: ConfigTokenUseCase,
    private val configFetcherUseCase: ConfigFetcherUseCase,
    private val storedSectionsReaderUseCase: StoredSectionsReaderUseCase,
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase
) : Config {

    override suspend fun fetch(
        sectionDescriptors: List<SectionDescriptor>,
        params: Map<String, String>
    ): SectionList {
        val sectionNames = sectionDescriptors.map { it.sectionName }
        val requestData = RequestData(params, sectionNames)
        try {
            configFetcherUseCase.load(requestData)
            logger.info("Hermes config updated, check dump")
        } catch (e: Throwable) {
            logger.error(e)
        }
        // The result comes from storage whether or not load succeeded, and is looked up by the
        // params hash and the requested section names.
        return storedSectionsReaderUseCase.read(requestData.paramsHash(), sectionNames)
    }

    override suspend fun reset() {
        configTokenUseCase.reset()
        storedSectionsDataUseCase.clearSectionsData()
    }

    companion object {
        const val DEFAULT_UPDATE_INTERVAL_SECONDS = 900L
    }
}
