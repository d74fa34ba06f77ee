package com.welbebex.launcher.services

import com.welbebex.launcher.stubs.WatchStandIn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WearBridgeServerTest {
    /** runBlocking returns only once stop() has ended the server it started in this scope. */
    @Test fun commandFromTheWatchReachesTheController() = runBlocking {
        // Started undispatched so collection begins before the server starts and the command is
        // sent; the timeout fails the test after 10 seconds instead of hanging.
        val received = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { WearRemoteController.commands.first() } }
        WearBridgeServer.start(this)
        WatchStandIn(WearBridgeServer.PORT).send("OPEN_LAUNCHER")
        assertSame(WearCommand.OpenLauncher, received.await())
        WearBridgeServer.stop()
    }
}
