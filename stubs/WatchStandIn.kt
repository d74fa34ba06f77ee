// Stands in for the watch companion: connects to the launcher's Wear bridge on the loopback and
// sends commands, one line of text each.
package com.welbebex.launcher.stubs

import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket

class WatchStandIn(private val port: Int) {
    /** Like the watch, it tries again for a few seconds while the bridge is not yet listening. */
    fun send(command: String) {
        connect().use { socket ->
            socket.getOutputStream().bufferedWriter().apply { write(command + "\n"); flush() }
        }
    }

    private fun connect(): Socket {
        repeat(50) {
            try { return Socket(InetAddress.getLoopbackAddress(), port) } catch (_: ConnectException) { Thread.sleep(100) }
        }
        return Socket(InetAddress.getLoopbackAddress(), port)
    }
}
