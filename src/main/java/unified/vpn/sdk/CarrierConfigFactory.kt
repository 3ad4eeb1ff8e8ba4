/*
 * Wires up the carrier config objects. One ConfigStorageRepository, built over the given key-value
 * storage and carrier, is shared by every storage-backed use case. One TokenApi, built from the
 * backend option, serves token, section-version and config requests. The resulting CarrierConfig
 * fetches through ConfigFetcherUseCase and reads back through StoredSectionsReaderUseCase.
 */
package unified.vpn.sdk

import com.google.gson.Gson

internal class CarrierConfigFactory {

    companion object {
        private val logger = Logger.create("CarrierConfig")

        fun create(
            opts: Map<String, Any?>,
            gson: Gson,
            tokenRepository: AccessTokenProvider,
            keyValueStorage: KeyValueStorage,
            carrier: String,
            appVersion: String,
            sdkVersion: String
        ): Config {
            val configStorageRepository = ConfigStorageRepository(keyValueStorage, carrier, gson)
            val configTokenUseCase = ConfigTokenUseCase(configStorageRepository)

            // The opts map must hold a CarrierBackend under "backend". A missing, null or
            // differently typed entry makes this cast throw.
            val backend = opts["backend"] as CarrierBackend
            val tokenApi = TokenApi(backend, gson)
            val accessTokenFetcherUseCase =
                TokenFetchUseCase(tokenApi, tokenRepository, configStorageRepository)
            // Passed to ConfigDataLoaderUseCase, which calls refreshToken on it before every
            // request and reset on it after an unauthorized reply.
            val validTokenUseCase =
                ValidTokenUseCase(configTokenUseCase, accessTokenFetcherUseCase)

            val sectionsVersionFetcherUseCase = SectionVersionLoaderUseCase(tokenApi)
            val configSectionFetcherUseCase =
                SectionsFetcherUseCase(sectionsVersionFetcherUseCase, configStorageRepository)
            val configSectionVersionStorageUseCase =
                StoredSectionsVersionUseCase(configStorageRepository)
            val configSectionsDataStorageUseCase =
                StoredSectionsDataUseCase(configStorageRepository)
            val configSectionMetaStorageUseCase =
                StoredSectionsMetaUseCase(configStorageRepository)
            val configLoaderUseCase =
                ConfigDataLoaderUseCase(logger, validTokenUseCase, tokenApi, appVersion, sdkVersion)
            val configSectionsReaderUseCase =
                StoredSectionsReaderUseCase(
                    configSectionsDataStorageUseCase,
                    configSectionMetaStorageUseCase
                )
            val configSettingsUseCase = ConfigSettingsUseCase(configStorageRepository)
            val timeProvider = TimeProvider.DEFAULT
            val configFetcherUseCase = ConfigFetcherUseCase(
                logger,
                configSettingsUseCase,
                configLoaderUseCase,
                configSectionFetcherUseCase,
                configSectionsDataStorageUseCase,
                configSectionVersionStorageUseCase,
                configSectionMetaStorageUseCase,
                timeProvider
            )
            // The same StoredSectionsDataUseCase instance goes to the reader, the fetcher and
            // CarrierConfig, so reset clears the data that the reader and the fetcher share.
            return CarrierConfig(
                logger,
                configTokenUseCase,
                configFetcherUseCase,
                configSectionsReaderUseCase,
                configSectionsDataStorageUseCase
            )
        }
    }
}
