package com.welbebex.launcher.services.obd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.util.Log

import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide link to an ELM327-type OBD-II adapter over Bluetooth serial (RFCOMM, SPP).
 * connect() opens it to the adapter's address, initialises the adapter and polls the live values
 * below until the adapter drops the link or cancel() closes it. Values keep their last reading.
 */
class OBDManager private constructor() {

    companion object {
        private const val TAG = "OBDManager"
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val POLL_INTERVAL_MS = 500L

        @Volatile private var INSTANCE: OBDManager? = null

        fun getInstance(): OBDManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: OBDManager().also { INSTANCE = it }
            }

        /** Two DTC bytes: the top two bits pick P/C/B/U, the other 14 are the four digits. */
        fun decodeDtc(a: Int, b: Int): String = "PCBU"[a shr 6] + "%02X%02X".format(a and 0x3F, b)
    }

    /**
     * SupervisorJob keeps the scope usable after a failed link, so connect can launch again.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var job: Job? = null
    @Volatile private var socket: BluetoothSocket? = null

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _dtcCodes = MutableStateFlow<List<String>>(emptyList())
    val dtcCodes: StateFlow<List<String>> = _dtcCodes.asStateFlow()

    private val _coolantTemp = MutableStateFlow(0)      // °C
    val coolantTemp: StateFlow<Int> = _coolantTemp.asStateFlow()

    private val _speed = MutableStateFlow(0)            // km/h
    val speed: StateFlow<Int> = _speed.asStateFlow()

    private val _fuelRate = MutableStateFlow(0f)        // L/h
    val fuelRate: StateFlow<Float> = _fuelRate.asStateFlow()

    private val _rpm = MutableStateFlow(0)
    val rpm: StateFlow<Int> = _rpm.asStateFlow()

    private val _turboBoost = MutableStateFlow(0f)      // bar above ambient
    val turboBoost: StateFlow<Float> = _turboBoost.asStateFlow()

    private val _engineLoad = MutableStateFlow(0f)      // %
    val engineLoad: StateFlow<Float> = _engineLoad.asStateFlow()

    /**
     * Opens the link unless one is already running; the trip recorder is created here so a trip
     * follows [isConnected].
     */
    @SuppressLint("MissingPermission")
    fun connect(context: Context, address: String) {
        // A second connect while polling is ignored, even for another address.
        if (job?.isActive == true) return
        TripManager.getInstance(context)
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return
        job = scope.launch {
            try {
                val s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID)
                // Stored before connect() so cancel() can close it and break a blocking connect or
                // read.
                socket = s
                s.connect()
                // ELM327 setup: reset, echo off, linefeeds off, spaces off, automatic protocol.
                // The replies are discarded.
                listOf("ATZ", "ATE0", "ATL0", "ATS0", "ATSP0").forEach { s.request(it) }
                while (isActive) {
                    s.poll()
                    _isConnected.value = true
                    delay(POLL_INTERVAL_MS)
                }
            } catch (e: Exception) {
                Log.w(TAG, "OBD link to $address ended", e)
            } finally {
                _isConnected.value = false
                try { socket?.close() } catch (_: IOException) {}
            }
        }
    }

    fun cancel() {
        job?.cancel()
        // Cancelling alone can't interrupt a blocked socket read; closing makes the read throw so
        // the job ends.
        try { socket?.close() } catch (_: IOException) {}
    }

    /** One round of the live PIDs and the stored trouble codes (mode 03), standard OBD-II scaling. */
    private fun BluetoothSocket.poll() {
        pid("0D")?.let { _speed.value = it[0] }
        // Example: 1A F8 gives (26 × 256 + 248) / 4 = 1726 rpm.
        pid("0C")?.let { _rpm.value = (it[0] * 256 + it[1]) / 4 }
        // Example: 7B (123) gives 83 °C.
        pid("05")?.let { _coolantTemp.value = it[0] - 40 }
        // Example: 80 (128) gives about 50.2 %.
        pid("04")?.let { _engineLoad.value = it[0] * 100f / 255 }
        // Example: 01 F4 (500) gives 25.0 L/h.
        pid("5E")?.let { _fuelRate.value = (it[0] * 256 + it[1]) / 20f }
        // Boost: intake manifold absolute pressure minus barometric pressure, kPa to bar.
        val map = pid("0B")
        val baro = pid("33")
        // Example: 180 kPa against 100 kPa gives 0.8 bar. If either PID fails, the previous boost
        // stays.
        if (map != null && baro != null) _turboBoost.value = (map[0] - baro[0]) / 100f
        // Example: 43 01 33 00 00 gives P0133, with the zero pair dropped as padding. A non-hex
        // pair throws NumberFormatException, which ends the link through connect's catch.
        _dtcCodes.value = replyLines("03").filter { it.startsWith("43") }.flatMap { line ->
            val body = line.drop(2).chunked(2).map { it.toInt(16) }
            // CAN replies put a count byte before the codes (odd length); older protocols don't.
            (if (body.size % 2 == 1) body.drop(1) else body).chunked(2)
                .filter { it.size == 2 && (it[0] != 0 || it[1] != 0) }
                .map { decodeDtc(it[0], it[1]) }
        }
    }

    /** The data bytes of a mode 01 reply, or null when the car does not answer that PID. */
    private fun BluetoothSocket.pid(pid: String): List<Int>? =
        replyLines("01$pid").firstOrNull { it.startsWith("41$pid") }
            ?.drop(4)?.chunked(2)?.map { it.toInt(16) }

    /**
     * Spaces are removed so "41 0C 1A F8" reads "410C1AF8". Lines such as "NO DATA" just fail the
     * callers' prefix checks.
     */
    private fun BluetoothSocket.replyLines(command: String): List<String> =
        request(command).split('\r', '\n').map { it.replace(" ", "") }

    /** Sends one command and reads the reply up to the adapter's ">" prompt. */
    private fun BluetoothSocket.request(command: String): String {
        outputStream.write("$command\r".toByteArray())
        outputStream.flush()
        val reply = StringBuilder()
        while (true) {
            val c = inputStream.read()
            // End of stream throws, so polling stops and the finally marks the link down.
            if (c < 0) throw IOException("OBD adapter closed the link")
            if (c == '>'.code) return reply.toString()
            reply.append(c.toChar())
        }
    }
}
