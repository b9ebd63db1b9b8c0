/*
 * Runs the PPG upload against a LocalBackend server. One test records a session through
 * buildPpgRuntime, enqueues its upload, releases the work's constraints through the WorkManager
 * test driver, waits for it to finish and reads the window back from the history endpoint. The
 * other tests run PpgUploadWorker directly and check its Result for bad input, a missing token and
 * a stopped server. Each setUp registers and logs in a fresh user and stores the token on
 * App.context. The backend lives in the companion object, so it is shared by every test in the
 * class.
 */
package com.h2o.services.upload

import android.content.Context
import android.net.Uri
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.h2o.App
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.data.HistoryData
import com.h2o.models.requests.LoginRequest
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.services.CsvGenerator
import com.h2o.services.FakeBleGateway
import com.h2o.services.persistence.AndroidKeyValueStore
import com.h2o.services.persistence.PpgSessionRepositoryImpl
import com.h2o.services.ppg.PpgRuntime
import com.h2o.services.ppg.buildPpgRuntime
import com.h2o.stubs.server.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The automatic upload against the server stand-in. RetrofitClient reads its base URL once per
 * sandbox; this class runs in a sandbox of its own (its instrumented package is what sets it
 * apart), pointed at a server of its own, so that server can be stopped to cut the link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.h2o.api_services"])
class PpgUploadWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The getter creates a new ApiService on each use from the current RetrofitClient instance.
     */
    private val api get() = RetrofitClient.instance.create(ApiService::class.java)
    /**
     * nanoTime makes the email unique, so each setUp registers a new account on the shared
     * backend.
     */
    private val email = "ppg${System.nanoTime()}@example.com"
    private var userId = 0
    /**
     * This is read when the instance is constructed, before setUp overrides the property, so
     * restoreBaseUrl can put back whatever was set earlier.
     */
    private val earlierBaseUrl = System.getProperty(LocalBackend.BASE_URL_PROPERTY)

    companion object {
        // JUnit makes a new instance for each test, so the server is held here to outlive them. It
        // is a var because unreachableServerIsRetried replaces it.
        private var backend = LocalBackend.start()
    }

    @Before
    fun setUp() = runBlocking {
        // This must be set before RetrofitClient first reads its base URL, which happens once per
        // sandbox.
        System.setProperty(LocalBackend.BASE_URL_PROPERTY, backend.baseUrl)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        RetrofitClient.call({ api.postRegister(SignUpRequest("Ada", "Lee", email, "secret1")) }, SignUpResponse::class.java)
        val login = RetrofitClient.call({ api.postLogin(LoginRequest(email, "secret1")) }, LoginResponse::class.java)
        // The cast throws if login did not succeed, which fails setUp before any test runs.
        val data = (login as ApiResult.Success).data
        App.context.token = data.token
        userId = data.user_id
    }

    @After
    fun restoreBaseUrl() {
        if (earlierBaseUrl == null) System.clearProperty(LocalBackend.BASE_URL_PROPERTY)
        else System.setProperty(LocalBackend.BASE_URL_PROPERTY, earlierBaseUrl)
    }

    @Test
    fun finishedSessionIsUploadedThroughWorkManager() {
        val runtime = buildPpgRuntime(
            context, FakeBleGateway(), PpgSessionRepositoryImpl(AndroidKeyValueStore(context, "h2o_ppg_sessions"))
        )
        val uri = recordedCsv(runtime)
        // The upload is enqueued with the temperature written with a comma. The history check
        // below expects 36.6 back from the server.
        runtime.enqueueUpload(uri, runtime.lastCompletedFileName()!!, PpgRuntime.UploadMetadata("72", "36,6"), 0L)

        val workManager = WorkManager.getInstance(context)
        val name = PpgUploadScheduler.uniqueWorkName(uri)
        // The enqueued request waits on its constraints until the test driver marks them met for
        // the single work under this unique name.
        WorkManagerTestInitHelper.getTestDriver(context)!!
            .setAllConstraintsMet(workManager.getWorkInfosForUniqueWork(name).get().single().id)
        // The test polls every 50 ms for up to 10 seconds. If the work has not finished by then,
        // the assertion that follows sees a non-finished state and fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!workManager.getWorkInfosForUniqueWork(name).get().single().state.isFinished &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork(name).get().single().state)

        val history = runBlocking {
            // The date range is wide enough to include the window whenever it was recorded.
            RetrofitClient.call({ api.getHistoryData(userId, "2000-01-01 00:00:00", "2100-01-01 00:00:00") }, HistoryData::class.java)
        }
        // single() fails unless this freshly registered user has exactly one window.
        val window = (history as ApiResult.Success).data.windows.single()
        assertEquals("72" to "36.6", window.hr_bpm to window.body_temp_c)
    }

    @Test
    fun refusedOrInvalidUploadsFailWithoutRetry() {
        val uri = recordedCsv(null)
        // This first run is the baseline success, so each failure below comes down to the one
        // input it changes.
        assertEquals(ListenableWorker.Result.success(), runWorker(uri, 1_000L, 2_000L))
        assertEquals("finish before start", ListenableWorker.Result.failure(), runWorker(uri, 2_000L, 1_000L))
        assertEquals("no such CSV", ListenableWorker.Result.failure(), runWorker(Uri.parse("content://media/external/downloads/99"), 1_000L, 2_000L))
        // Clearing the token makes the server answer 401. The worker treats that as a failure, not
        // as a retry.
        App.context.token = null
        assertEquals("401 without a token", ListenableWorker.Result.failure(), runWorker(uri, 1_000L, 2_000L))
    }

    @Test
    fun unreachableServerIsRetried() {
        val uri = recordedCsv(null)
        // The port is kept so the new server listens where RetrofitClient already points, because
        // its base URL is read only once per sandbox.
        val port = backend.port
        backend.stop()
        try {
            assertEquals(ListenableWorker.Result.retry(), runWorker(uri, 1_000L, 2_000L))
        } finally {
            // The server is restarted in finally, so later tests still reach it even if the
            // assertion fails.
            backend = LocalBackend.start(port)
        }
    }

    /** A finished CSV with one row: through a PPG session when a runtime is given, else CsvGenerator alone. */
    private fun recordedCsv(runtime: PpgRuntime?): Uri {
        if (runtime != null) {
            runtime.start("ppg_data_1", 10)
            // Twenty bytes of 1 read as ten 0x0101 values, which is 257. This matches the ten 257s
            // that the CsvGenerator-only path writes directly.
            runtime.processRecordedPpgPacket(ByteArray(20) { 1 }, 1_000L)
            return runtime.stop("manual_stop", sendStopCommand = true)!!
        }
        val csv = CsvGenerator(context)
        csv.startRecording("ppg_data_1", 10)
        csv.appendSensorData(1_000L, IntArray(10) { 257 })
        return csv.finishRecording("manual_stop")!!
    }

    /**
     * The worker runs through TestListenableWorkerBuilder, so doWork is called directly with the
     * given input and no WorkManager scheduling or constraints apply.
     */
    private fun runWorker(uri: Uri, startedAt: Long, finishedAt: Long): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<PpgUploadWorker>(context)
            .setInputData(
                workDataOf(
                    PpgUploadScheduler.KEY_CSV_URI to uri.toString(),
                    PpgUploadScheduler.KEY_CSV_FILE_NAME to "ppg_data_1.csv",
                    PpgUploadScheduler.KEY_STARTED_AT to startedAt,
                    PpgUploadScheduler.KEY_FINISHED_AT to finishedAt,
                    PpgUploadScheduler.KEY_HEART_RATE to "72",
                    PpgUploadScheduler.KEY_BODY_TEMPERATURE to "36.6"
                )
            )
            .build()
            .doWork()
    }
}
