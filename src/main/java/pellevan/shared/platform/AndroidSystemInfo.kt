/*
 * Gathers a device's hardware, network, battery and display figures from Android system services,
 * Build fields, sysfs and a short-lived EGL context, and hands them out behind the SystemInfo
 * interfaces. Device, connection, battery, processor and GPU are read once, by the property
 * initializers during construction. RAM, storage and screen are measured again on every calculate
 * call. Results are private data classes, so callers see only the interfaces, while toString and
 * equality come from the data classes.
 */
package pellevan.shared.platform

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Display
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The SystemInfo of an Android device, read from [dependencies]' Context. The vals are read once,
 * when the class is built; the functions read anew on each call. [cpuFrequencyDir] holds cpu0's
 * cpufreq files.
 */
class AndroidSystemInfo(
    private val dependencies: SystemInfo.Dependencies,
    private val cpuFrequencyDir: File = File("/sys/devices/system/cpu/cpu0/cpufreq"),
) : SystemInfo {

    /**
     * A getter, not a stored field: each use reads dependencies.context again. Constructor
     * properties are set before the initializers below run, so it already works inside them.
     */
    private val context: Context get() = dependencies.context

    /**
     * These initializers run in declaration order inside the constructor. Anything a read function
     * uses must be a constructor property or be declared above, or it is still null when read. A
     * throw in any of them fails construction.
     */
    override val device: SystemInfo.Device = readDevice()
    override val connection: SystemInfo.Connection = readConnection()
    override val battery: SystemInfo.Battery = readBattery()
    override val processor: SystemInfo.Processor = readProcessor()
    override val gpu: SystemInfo.Gpu = readGpu()

    override fun calculateRam(): SystemInfo.Ram {
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        return Ram(memory.totalMem, memory.availMem)
    }

    override fun calculateStorage(): SystemInfo.Storage {
        // Figures are block count times block size. Main free is availableBytes, the space open to
        // apps, rather than the raw free blocks.
        val main = StatFs(Environment.getDataDirectory().path)
        // External storage is read only when its state is exactly MEDIA_MOUNTED. Read-only or
        // removed media leave this null, so both sd figures become 0.
        val sd = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            StatFs(Environment.getExternalStorageDirectory().path)
        } else {
            null
        }
        return Storage(main.totalBytes, main.availableBytes, sd?.totalBytes ?: 0, sd?.availableBytes ?: 0)
    }

    override fun calculateScreen(): SystemInfo.Screen {
        // Fills in the full pixel size of the default display with densityDpi: for example, 400 by
        // 700 dp at xhdpi, two pixels per dp, gives 800 by 1400 at 320 dpi.
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics)
        return Screen(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
    }

    private fun readDevice(): SystemInfo.Device {
        val configuration = context.resources.configuration
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val headphones = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in HEADPHONE_TYPES }
        val timeZone = TimeZone.getDefault()
        // Locale.US keeps the digits and layout fixed whatever the device language. The formatter
        // uses the same zone object whose id goes into timeZone, so the two always agree.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { this.timeZone = timeZone }
        // A smallest width of 600dp or more is a TABLET: sw599dp is a PHONE and sw600dp a TABLET.
        // The locale is the first configuration locale, such as fr_FR.
        return Device(
            brand = Build.BRAND,
            model = Build.MODEL,
            board = Build.BOARD,
            manufacturer = Build.MANUFACTURER,
            type = if (configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.PHONE,
            os = Build.VERSION.RELEASE,
            headphonesPlugged = headphones,
            time = format.format(Date(dependencies.currentDateTime.now())),
            locale = configuration.locales[0].toString(),
            timeZone = timeZone.id,
        )
    }

    private fun readConnection(): SystemInfo.Connection {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, leaves this null and the type none.
        val capabilities = connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
        // Checked in this order, so a network with both Wi-Fi and cellular transports reports
        // wifi. Transports outside the three listed also give none.
        val type = when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "none"
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return Connection(type, telephony.networkOperatorName ?: "")
    }

    private fun readBattery(): SystemInfo.Battery {
        // With a null receiver nothing is registered. The call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none has been sent.
        val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.let {
            // Percent by integer division: level 150 on scale 200 gives 150 * 100 / 200 = 75. A
            // missing level counts as 0 and a missing scale as 100; no intent gives 0.
            it.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        } ?: 0
        // Null only when there is no intent, which gives the empty string. A missing status extra
        // falls to BATTERY_STATUS_UNKNOWN and, like any unlisted code, gives unknown.
        val status = when (intent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            null -> ""
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "not charging"
            else -> "unknown"
        }
        return Battery(level, status)
    }

    private fun readProcessor(): SystemInfo.Processor {
        // The SoC fields exist only from Android S. Older releases use Build.HARDWARE as the name
        // and an empty vendor, and any null field becomes empty.
        val soc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        return Processor(
            name = (if (soc) Build.SOC_MODEL else Build.HARDWARE) ?: "",
            vendor = (if (soc) Build.SOC_MANUFACTURER else "") ?: "",
            cores = Runtime.getRuntime().availableProcessors(),
            frequencyMin = readFrequency("cpuinfo_min_freq"),
            frequencyMax = readFrequency("cpuinfo_max_freq"),
        )
    }

    private fun readFrequency(name: String): Long {
        val file = File(cpuFrequencyDir, name)
        // Only cpu0 is read. A missing or unreadable file gives 0. A readable one must hold a
        // whole number once trimmed, such as 300000 and a newline, or toLong throws.
        return if (file.canRead()) file.readText().trim().toLong() else 0
    }

    /** Reads the OpenGL ES strings through a 1x1 pbuffer context that is released again. */
    private fun readGpu(): SystemInfo.Gpu {
        // glGetString answers only while a GL context is current on this thread, hence this setup:
        // initialize the default display, pick one config that renders ES 2 to a pbuffer, and bind
        // a context to a 1x1 surface.
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        val configAttributes = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE,
        )
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, IntArray(1), 0)
        val surface = EGL14.eglCreatePbufferSurface(
            display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0,
        )
        val eglContext = EGL14.eglCreateContext(
            display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0,
        )
        EGL14.eglMakeCurrent(display, surface, surface, eglContext)
        val gpu = Gpu(GLES20.glGetString(GLES20.GL_RENDERER) ?: "", GLES20.glGetString(GLES20.GL_VENDOR) ?: "")
        // The context is unbound before it and the surface are destroyed, and the display is
        // terminated last.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, eglContext)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglTerminate(display)
        return gpu
    }

    private data class Device(
        override val brand: String,
        override val model: String,
        override val board: String,
        override val manufacturer: String,
        override val type: DeviceType,
        override val os: String,
        override val headphonesPlugged: Boolean,
        override val time: String,
        override val locale: String,
        override val timeZone: String,
    ) : SystemInfo.Device

    private data class Connection(override val type: String, override val carrier: String) : SystemInfo.Connection

    private data class Battery(override val level: Int, override val status: String) : SystemInfo.Battery

    private data class Ram(override val total: Long, override val free: Long) : SystemInfo.Ram

    private data class Storage(
        override val mainTotal: Long,
        override val mainFree: Long,
        override val sdTotal: Long,
        override val sdFree: Long,
    ) : SystemInfo.Storage

    private data class Processor(
        override val name: String,
        override val vendor: String,
        override val cores: Int,
        override val frequencyMin: Long,
        override val frequencyMax: Long,
    ) : SystemInfo.Processor

    private data class Screen(override val width: Int, override val height: Int, override val dpi: Int) :
        SystemInfo.Screen

    private data class Gpu(override val name: String, override val vendor: String) : SystemInfo.Gpu

    /**
     * Counts wired headsets and headphones, and Bluetooth A2DP, SCO and LE headsets, as
     * headphones; the built-in speaker is not counted.
     */
    private companion object {
        val HEADPHONE_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
        )
    }
}
