package com.welbebex.launcher.services

import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Local bridge for the watch companion: a socket server on the loopback at [PORT] that reads
 * commands, one per line, from one connection at a time and passes them to
 * [WearRemoteController]. It lives in the scope given to [start]; [stop] ends it sooner.
 */
object WearBridgeServer {
    private const val TAG = "WearBridgeServer"
    const val PORT = 47321

    private var job: Job? = null

    fun start(scope: CoroutineScope) {
        // Stopping first means a repeated start never leaves two servers fighting over PORT.
        stop()
        job = scope.launch(Dispatchers.IO) {
            val server = ServerSocket()
            var client: Socket? = null
            // accept() and readLine() block without seeing cancellation; closing the sockets ends them.
            launch { try { awaitCancellation() } finally { server.close(); client?.close() } }
            try {
                // Set before bind so a restart can take PORT again while the previous socket is
                // still in TIME_WAIT.
                server.reuseAddress = true
                server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT))
                while (true) {
                    // use closes each connection before the next accept, so a second client waits
                    // until the first hangs up.
                    server.accept().use { socket ->
                        client = socket
                        socket.getInputStream().bufferedReader().forEachLine { line ->
                            WearCommand.parse(line)?.let(WearRemoteController::dispatch)
                        }
                    }
                }
            } catch (e: IOException) {
                Log.d(TAG, "Bridge closed: ${e.message}")
            }
            // Without this, the closer coroutine's awaitCancellation would keep the job alive
            // after the bridge has ended.
            cancel()
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
