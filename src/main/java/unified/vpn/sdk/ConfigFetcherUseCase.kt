/*
 * Fetches configuration sections whose stored copy is stale or has no version, then records what
 * the server returned. load records the request, reads stored section versions and keeps only
 * those due for refresh. If any remain, it asks the data loader, and processConfig saves the
 * returned ttl as the new request interval, stores section ids, clears sections reported NOT_FOUND
 * and passes versioned sections to the sections fetcher. One analytics bundle with a random
 * attempt id travels through the whole attempt.
 */
package unified.vpn.sdk

import android.os.Bundle
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConfigFetcherUseCase(
    private val logger: Logger,
    private val configSettingsUseCase: ConfigSettingsUseCase,
    private val configDataLoaderUseCase: ConfigDataLoaderUseCase,
    private val sectionsFetcherUseCase: SectionsFetcherUseCase,
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase,
    private val storedSectionsVersionUseCase: StoredSectionsVersionUseCase,
    private val storedSectionsMetaUseCase: StoredSectionsMetaUseCase,
    private val timeProvider: TimeProvider,
) {

    suspend fun load(data: RequestData) = withContext(Dispatchers.IO) {
        storedSectionsDataUseCase.updateRequests(listOf(data))

        val analyticsBundle = Bundle().apply {
            putString("attempt_id", UUID.randomUUID().toString())
        }
        val requestInterval = configSettingsUseCase.requestInterval()
        // Captured before the network call, so loadSections receives the attempt's start time
        // rather than the response time.
        val currentTime = timeProvider.provide()
        logger.debug(message = "working with load sections")
        val sections =
            storedSectionsVersionUseCase.load(data).let {
                filterSectionsToFetch(it, requestInterval)
            }
        if (sections.isNotEmpty()) {
            // A null response ends the attempt without changing stored settings or sections.
            val response = configDataLoaderUseCase.load(data.params, analyticsBundle, sections) ?: return@withContext
            processConfig(currentTime, data, response.configs, analyticsBundle, response.ttl)
        }
    }

    private suspend fun processConfig(
        time: Long,
        data: RequestData,
        configs: Map<String, ConfigDataSection>?,
        analyticsBundle: Bundle,
        ttl: Long,
    ) {
        // The server's ttl replaces the request interval before any section is examined, so even a
        // response with no usable sections changes the next refresh window; requestInterval clamps
        // it when read.
        configSettingsUseCase.store(CdmsConfig(requestInterval = ttl))

        val sections = mutableMapOf<String, String>()
        val errors = mutableListOf<String>()
        val sectionMetas = mutableMapOf<String, ConfigSectionMeta>()
        val sectionData = mutableMapOf<String, String>()
        // A section carrying any error contributes no version, ids or data; only NOT_FOUND also
        // clears its stored data.
        configs?.forEach { (sectionName, dataSection) ->
            if (dataSection.error == null) {
                if (!dataSection.version.isNullOrEmpty()) {
                    sections[sectionName] = dataSection.version
                }
                if (dataSection.ids != null) {
                    sectionMetas[sectionName] = ConfigSectionMeta(dataSection.ids)
                }
                dataSection.data?.data?.let {
                    sectionData[sectionName] = it
                }
            }
            if (dataSection.error == ERROR_NOT_FOUND) {
                errors += sectionName
            }
        }
        if (sectionMetas.isNotEmpty()) {
            storedSectionsMetaUseCase.save(data.paramsHash(), sectionMetas)
        }
        errors.forEach {
            storedSectionsDataUseCase.clearSectionData(data.paramsHash(), it)
        }
        // Metas and clears are already applied here, so an all-error response still updates stored
        // state.
        if (sections.isEmpty()) {
            return
        }

        sectionsFetcherUseCase.loadSections(
            time = time,
            data = data,
            analyticsBundle = analyticsBundle,
            sections = sections,
            sectionData = sectionData,
        )
    }

    private fun filterSectionsToFetch(
        sections: Map<String, StoredSectionInfo>,
        requestInterval: Long,
    ): Map<String, String> {
        val newSections = mutableMapOf<String, String>()
        val currentTime = timeProvider.provide()
        sections.forEach { (sectionName, info) ->
            // Skip sections that are still fresh and already have a version
            if ((currentTime - info.time) < TimeUnit.SECONDS.toMillis(requestInterval) && info.version.isNotEmpty()) {
                return@forEach
            }
            // The stored version is passed along and may be empty when none was kept.
            newSections[sectionName] = info.version
        }
        return newSections
    }

    companion object {
        const val ERROR_NOT_FOUND = "NOT_FOUND"
    }
}
