/*
 * Declares the contract for reading a device's hardware and environment details: identity and OS,
 * network, battery, processor, GPU, memory, storage and screen. Each category is a nested
 * interface of read-only values. Five are properties, while RAM, storage and screen come from
 * calculate functions. Dependencies pairs an Android Context with a CurrentDateTime for
 * implementations.
 */
package pellevan.shared.platform

import android.content.Context

import pellevan.shared.common.CurrentDateTime

interface SystemInfo {

    val device: Device
    val connection: Connection
    val battery: Battery
    val processor: Processor
    val gpu: Gpu

    /**
     * These are functions rather than properties, so each call may return a different reading.
     */
    fun calculateRam(): Ram
    fun calculateStorage(): Storage
    fun calculateScreen(): Screen

    interface Dependencies {
        val context: Context
        val currentDateTime: CurrentDateTime
    }

    interface Device {
        val brand: String
        val model: String
        val board: String
        val manufacturer: String
        val type: DeviceType
        val os: String
        val headphonesPlugged: Boolean
        val time: String
        val locale: String
        val timeZone: String
    }

    interface Connection {
        val type: String
        val carrier: String
    }

    interface Battery {
        val level: Int
        val status: String
    }

    interface Ram {
        val total: Long
        val free: Long
    }

    /**
     * Main storage and SD card each report a separate total and free pair.
     */
    interface Storage {
        val mainTotal: Long
        val mainFree: Long
        val sdTotal: Long
        val sdFree: Long
    }

    interface Processor {
        val name: String
        val vendor: String
        val cores: Int
        val frequencyMin: Long
        val frequencyMax: Long
    }

    interface Screen {
        val width: Int
        val height: Int
        val dpi: Int
    }

    interface Gpu {
        val name: String
        val vendor: String
    }
}
