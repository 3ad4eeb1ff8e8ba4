/*
 * Reads the stored data and meta of each requested section, keeping only sections whose data is
 * non-empty.
 */
package unified.vpn.sdk

/**
 * Builds the SectionList from what is stored under the params hash.
 */
internal class StoredSectionsReaderUseCase(
    private val storedSectionsDataUseCase: StoredSectionsDataUseCase,
    private val storedSectionsMetaUseCase: StoredSectionsMetaUseCase
) {
    suspend fun read(paramsHash: String, sections: List<String>): SectionList {
        val data = mutableMapOf<String, String>()
        val metas = mutableMapOf<String, ConfigSectionMeta>()
        sections.forEach { section ->
            val sectionData = storedSectionsDataUseCase.read(paramsHash, section)
            // Empty data drops the section and skips its meta lookup; a section with data but no
            // meta appears only in the data map.
            if (sectionData.isNotEmpty()) {
                data[section] = sectionData
                storedSectionsMetaUseCase.read(paramsHash, section)?.let { metas[section] = it }
            }
        }
        return SectionList(data, metas)
    }
}
