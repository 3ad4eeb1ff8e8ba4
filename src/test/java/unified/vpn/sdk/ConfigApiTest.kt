/*
 * Tests section config fetching against a partner API server. Data comes from the server after
 * login and is served from storage until its check time is one request interval old. Sections the
 * server lacks are cleared, and stored data is returned when the server is down. Storage is keyed
 * by a hash of the request params, computed once from the same country map that fetch uses.
 * Suspend calls run through await on the IO dispatcher while the test thread idles the main
 * looper, since the SDK answers on that looper. One test builds a ConfigFetcherUseCase by hand
 * with its own clock to check the interval boundary.
 */
package unified.vpn.sdk

import android.os.Looper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unified.vpn.sdk.stub.PartnerApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigApiTest {
    private val carrier = "config_carrier"
    private val params = mapOf("country" to "de")
    /**
     * Built with an empty section list; the tests rely on fetch storing every section under this
     * same hash whichever sections are requested.
     */
    private val hash = RequestData(params, emptyList()).paramsHash()
    private lateinit var server: PartnerApiServer
    private lateinit var sdk: UnifiedSdk
    private lateinit var storage: ConfigStorageRepository

    @Before
    fun setUp() {
        server = PartnerApiServer.start("127.0.0.1", 0)
        UnifiedSdk.init(RuntimeEnvironment.getApplication())
        sdk = UnifiedSdk.getInstance(ClientInfo.newBuilder().carrierId(carrier).baseUrl(server.url).build())
        // A second repository over the key-value storage the SDK uses, so tests can read and alter
        // what fetch stored.
        storage = ConfigStorageRepository(DepsLocator.instance().provide(KeyValueStorage::class.java), carrier, Gson())
    }

    @After
    fun tearDown() {
        server.stop()
        UnifiedSdk.clearInstances()
    }

    // Callbacks come on the main looper, so the coroutine runs elsewhere while the looper is idled.
    private fun <T> await(block: suspend () -> T): T {
        // Dispatchers.IO keeps the coroutine off the test thread, which has to stay free to idle
        // the looper.
        val job: Deferred<T> = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", job.isCompleted)
        // The job has already finished, so runBlocking only collects its result or rethrows its
        // exception.
        return runBlocking { job.await() }
    }

    private fun login() {
        var user: User? = null
        sdk.backend.login(AuthMethod.anonymous(), object : Callback<User> {
            override fun success(response: User) {
                user = response
            }

            override fun failure(e: VpnException) = throw e
        })
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s; the callback sets user while the looper is idled.
        while (user == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("login", user != null)
    }

    private fun fetch(vararg sections: String): Map<String, String> =
        await { sdk.config.fetch(sections.map { SectionDescriptor(it) }, params) }.sections

    // Sets a section's stored check time one request interval (the server's ttl) ago.
    private fun age(section: String) = await {
        // requestInterval is in seconds and is converted to milliseconds before being subtracted
        // from the current time.
        val interval = TimeUnit.SECONDS.toMillis(ConfigSettingsUseCase(storage).requestInterval())
        storage.updateSectionTime(hash, section, System.currentTimeMillis() - interval)
    }

    @Test
    fun fetchGetsServerDataThenStoredUntilIntervalPasses() {
        login()
        assertEquals(mapOf("general" to "{\"mode\":\"balanced\"}", "features" to "{\"split_tunnel\":false}"),
            fetch("general", "features"))

        server.putSection("general", "{\"mode\":\"fast\"}")
        // The server value changed, but the stored copy is still inside its interval, so the old
        // value comes back.
        assertEquals("{\"mode\":\"balanced\"}", fetch("general", "features")["general"])

        age("general")
        assertEquals(mapOf("general" to "{\"mode\":\"fast\"}", "features" to "{\"split_tunnel\":false}"),
            fetch("general", "features"))
    }

    @Test
    fun sectionIsFreshUntilExactlyOneIntervalOrWithoutVersion() {
        login()
        var now = 1_000_000L
        // The carrier's backend, already logged in by login(); its access token feeds the config
        // token fetch.
        val backend = DepsLocator.instance().provide(CarrierDepsHolder::class.java).backends[carrier]!!
        val tokenApi = TokenApi(backend, Gson())
        // The last argument is the clock, which reads now, so the test can move time one
        // millisecond at a time.
        val fetcher = ConfigFetcherUseCase(
            Logger.create("test"), ConfigSettingsUseCase(storage),
            ConfigDataLoaderUseCase(
                Logger.create("test"),
                ValidTokenUseCase(ConfigTokenUseCase(storage), TokenFetchUseCase(tokenApi, { backend.accessToken!! }, storage)),
                tokenApi, "1", "1"
            ),
            SectionsFetcherUseCase(SectionVersionLoaderUseCase(tokenApi), storage),
            StoredSectionsDataUseCase(storage), StoredSectionsVersionUseCase(storage), StoredSectionsMetaUseCase(storage),
            { now }
        )
        val request = RequestData(params, listOf("general"))
        val stored = { await { fetcher.load(request); storage.getSectionData(hash, "general") } }
        assertEquals("{\"mode\":\"balanced\"}", stored())
        server.putSection("general", "{\"mode\":\"fast\"}")
        // One millisecond short of 3600 s the stored value is kept; adding the last millisecond
        // makes it stale, and the server value is loaded.
        now += TimeUnit.SECONDS.toMillis(3600) - 1
        assertEquals("{\"mode\":\"balanced\"}", stored())
        now += 1
        assertEquals("{\"mode\":\"fast\"}", stored())

        // a fresh time without a stored version is asked for all the same
        await { storage.updateSectionVersion(hash, "general", ""); storage.updateSectionData(hash, "general", "") }
        // Version and data were blanked while the check time stayed fresh, yet the load still
        // fetches and stores the server's current value.
        assertEquals("{\"mode\":\"fast\"}", stored())
    }

    @Test
    fun sectionServerLacksIsClearedFromStorage() {
        login()
        await {
            storage.updateSectionData(hash, "gone", "old")
            storage.updateSectionVersion(hash, "gone", "99")
        }
        // The server answers only general, so gone drops out of the result, and its stored data
        // and version are cleared to empty strings.
        assertEquals(mapOf("general" to "{\"mode\":\"balanced\"}"), fetch("general", "gone"))
        assertEquals("", await { storage.getSectionData(hash, "gone") })
        assertEquals("", await { storage.getSectionVersion(hash, "gone") })
    }

    @Test
    fun expiredConfigTokenIsResetAndFetchRetried() {
        login()
        fetch("general")
        val first = storage.loadTokenData()!!.token
        // Once tokens expire, the fetch has to obtain a new token and retry, which leaves a
        // different non-empty token stored.
        server.expireConfigTokens()
        server.putSection("general", "{\"mode\":\"fast\"}")
        age("general")
        assertEquals("{\"mode\":\"fast\"}", fetch("general")["general"])
        assertTrue(storage.loadTokenData()!!.token.let { it.isNotEmpty() && it != first })
    }

    @Test
    fun serverDownGivesStoredData() {
        login()
        fetch("general")
        server.stop()
        // Aged so that a server request is due; with the server stopped, the stored data is
        // returned instead of an error.
        age("general")
        assertEquals(mapOf("general" to "{\"mode\":\"balanced\"}"), fetch("general"))
    }

    @Test
    fun resetClearsTokenAndSections() {
        login()
        fetch("general", "features")
        await { sdk.config.reset() }
        // reset drops the stored token. With the server down afterwards, the fetch has neither
        // stored sections nor server data, so the result is an empty map.
        assertEquals(null, ConfigTokenUseCase(storage).read())
        server.stop()
        assertEquals(emptyMap<String, String>(), fetch("general", "features"))
    }

    @Test
    fun requestIntervalIsClampedTo60And86400() {
        val settings = ConfigSettingsUseCase(storage)
        val read = { ttl: Long -> await { settings.store(CdmsConfig(ttl)); settings.requestInterval() } }
        // With no ttl stored, the interval defaults to 900 s.
        assertEquals(900L, await { settings.requestInterval() })
        // A stored ttl of 59 reads as 60, 60 as 60, 86400 as 86400 and 86401 as 86400, checking
        // each bound and one value past it.
        assertEquals(listOf(60L, 60L, 86400L, 86400L), listOf(59L, 60L, 86400L, 86401L).map(read))
    }
}
