// Stands in for the car's ELM327-type OBD-II adapter at the far end of the Bluetooth serial link.
// Under Robolectric every RFCOMM socket a device makes is one shared shadow socket: this reads the
// app's requests from that socket's output sink and answers into its input feeder, encoding the
// vehicle values it is given as OBD-II replies ending in the ">" prompt. close() is the adapter
// powering off: the app reads the end of its stream.
package com.welbebex.launcher.stubs

import android.bluetooth.BluetoothDevice
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import org.robolectric.Shadows.shadowOf

class ObdAdapterStandIn(
    device: BluetoothDevice,
    private val speedKmh: Int,
    private val rpm: Int,
    private val coolantC: Int,
    private val loadPercent: Float,
    private val fuelRateLh: Float,
    private val mapKpa: Int,
    private val baroKpa: Int,
    private val dtcs: List<String>,
) {
    private val socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
    private val requests = socket.outputStreamSink
    private val replies = socket.inputStreamFeeder
    private var echo = true
    private var spaces = true
    private val server = thread(isDaemon = true) {
        try {
            val line = StringBuilder()
            while (true) {
                val c = requests.read()
                if (c < 0) break
                if (c != '\r'.code) { line.append(c.toChar()); continue }
                val command = line.toString().trim().uppercase()
                line.clear()
                val answer = answer(command)
                // This echoes the trimmed, uppercased command, where a real adapter echoes the
                // characters as received.
                replies.write(((if (echo) "$command\r" else "") + answer.joinToString("\r") + "\r\r>").toByteArray())
                replies.flush()
            }
        } catch (_: IOException) {}
    }

    private fun answer(command: String): List<String> = when {
        command == "ATZ" -> { echo = true; spaces = true; listOf("ELM327 v1.5") }
        command.startsWith("ATE") -> { echo = command == "ATE1"; listOf("OK") }
        command.startsWith("ATS") && command.length == 4 -> { spaces = command == "ATS1"; listOf("OK") }
        // Every other AT command gets OK, where a real ELM327 answers ? to one it doesn't know.
        command.startsWith("AT") -> listOf("OK")
        command == "03" -> dtcs.map { code ->
            listOf(("PCBU".indexOf(code[0]) shl 6) or code.substring(1, 3).toInt(16), code.substring(3).toInt(16))
        }.flatten().chunked(6).map { bytes -> hex(listOf(0x43) + bytes + List(6 - bytes.size) { 0 }) }
            .ifEmpty { listOf(hex(listOf(0x43, 0, 0, 0, 0, 0, 0))) }
        command.startsWith("01") -> pid(command.substring(2))?.let { listOf(hex(listOf(0x41, command.substring(2).toInt(16)) + it)) }
            ?: listOf("NO DATA")
        else -> listOf("?")
    }

    private fun pid(pid: String): List<Int>? = when (pid) {
        "0D" -> listOf(speedKmh)
        "0C" -> (rpm * 4).let { listOf(it shr 8, it and 0xFF) }
        "05" -> listOf(coolantC + 40)
        "04" -> listOf((loadPercent * 255 / 100).roundToInt())
        "5E" -> (fuelRateLh * 20).roundToInt().let { listOf(it shr 8, it and 0xFF) }
        "0B" -> listOf(mapKpa)
        "33" -> listOf(baroKpa)
        else -> null
    }

    private fun hex(bytes: List<Int>) = bytes.joinToString(if (spaces) " " else "") { "%02X".format(it) }

    fun close() {
        replies.close()
        requests.close()
        server.interrupt()
    }
}
