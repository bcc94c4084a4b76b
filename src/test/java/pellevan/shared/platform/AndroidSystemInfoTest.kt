/*
 * Checks each AndroidSystemInfo figure under Robolectric. Each test sets shadow state on the
 * shared application Context first and only then builds a fresh instance, because the vals are
 * read once during construction. Helpers plug in an audio output, give the active network a
 * transport, send a sticky battery broadcast and set memory figures, and each call replaces what
 * the one before set. GlDriver stands in for GLES20.glGetString so the GPU strings can be checked.
 */
package pellevan.shared.platform

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.opengl.GLES20
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import java.io.File
import java.nio.file.Files
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import pellevan.shared.common.CurrentDateTime

@RunWith(RobolectricTestRunner::class)
class AndroidSystemInfoTest {

    /**
     * The one application whose system services the helpers configure and every built instance
     * reads.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Built as the README's example builds it, with a chosen clock and cpufreq folder (by default one without its files). */
    private fun systemInfo(
        clock: CurrentDateTime = CurrentDateTime(),
        cpuFrequencyDir: File = context.filesDir,
    ): SystemInfo {
        val dependencies = object : SystemInfo.Dependencies {
            override val context = this@AndroidSystemInfoTest.context
            override val currentDateTime = clock
        }
        return AndroidSystemInfo(dependencies, cpuFrequencyDir)
    }

    /**
     * Makes the output list a single device of the given type, so a second call drops the first.
     */
    private fun plugOutput(type: Int) {
        val audio = context.getSystemService(AudioManager::class.java)
        shadowOf(audio).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(type).build()))
    }

    /**
     * Attaches capabilities with a single transport to the current active network, replacing any
     * set before.
     */
    private fun setActiveTransport(transport: Int) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(connectivity).setNetworkCapabilities(connectivity!!.activeNetwork, capabilities)
    }

    /**
     * Sticky, so readBattery's registerReceiver(null, ...) returns it; a later broadcast replaces
     * the earlier one.
     */
    private fun sendBattery(level: Int, scale: Int, status: Int) {
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status),
        )
    }

    private fun setMemory(total: Long, free: Long) {
        val memory = ActivityManager.MemoryInfo().apply { totalMem = total; availMem = free }
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
    }

    @Test
    fun device() {
        ShadowBuild.setBrand("brimero")
        ShadowBuild.setModel("BX-7")
        ShadowBuild.setBoard("bx7board")
        ShadowBuild.setManufacturer("Brimero Ltd")
        ShadowBuild.setVersionRelease("15")
        RuntimeEnvironment.setQualifiers("fr-rFR")
        plugOutput(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        // The default zone is JVM-wide and is what readDevice formats with. It is set for this
        // test and restored in finally so it does not leak into others.
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            val clock = object : CurrentDateTime() {
                override fun now() = 1_700_000_000_000L
            }
            val device = systemInfo(clock).device
            assertEquals(
                listOf("brimero", "BX-7", "bx7board", "Brimero Ltd", "15"),
                listOf(device.brand, device.model, device.board, device.manufacturer, device.os),
            )
            // The default qualifiers give a smallest width under 600dp.
            assertEquals(DeviceType.PHONE, device.type)
            assertTrue(device.headphonesPlugged)
            assertEquals("2023-11-14 23:13:20", device.time)
            assertEquals("fr_FR", device.locale)
            assertEquals("Europe/Berlin", device.timeZone)
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun connection() {
        setActiveTransport(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("Carrier One")
        val connection = systemInfo().connection
        assertEquals("wifi", connection.type)
        assertEquals("Carrier One", connection.carrier)
    }

    @Test
    fun battery() {
        // 150 * 100 / 200 gives 75 percent.
        sendBattery(level = 150, scale = 200, status = BatteryManager.BATTERY_STATUS_CHARGING)
        val battery = systemInfo().battery
        assertEquals(75, battery.level)
        assertEquals("charging", battery.status)
    }

    @Test
    fun processor() {
        // readProcessor reads these fields only on Android S or later, so these assertions hold
        // only when the runner's SDK is at least S.
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "BX-SoC 9")
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MANUFACTURER", "Brimero Silicon")
        // A temporary folder standing in for cpufreq. The trailing newlines check that
        // readFrequency trims before parsing.
        val cpu = Files.createTempDirectory("cpufreq").toFile()
        File(cpu, "cpuinfo_min_freq").writeText("300000\n")
        File(cpu, "cpuinfo_max_freq").writeText("2841600\n")
        val processor = systemInfo(cpuFrequencyDir = cpu).processor
        assertEquals("BX-SoC 9", processor.name)
        assertEquals("Brimero Silicon", processor.vendor)
        assertEquals(Runtime.getRuntime().availableProcessors(), processor.cores)
        assertEquals(300000L, processor.frequencyMin)
        assertEquals(2841600L, processor.frequencyMax)
    }

    @Test
    @Config(shadows = [GlDriver::class])
    fun gpu() {
        val gpu = systemInfo().gpu
        assertEquals("Mali-G78", gpu.name)
        assertEquals("ARM", gpu.vendor)
    }

    @Test
    fun calculateRam() {
        setMemory(total = 8_000_000_000L, free = 3_000_000_000L)
        val ram = systemInfo().calculateRam()
        assertEquals(8_000_000_000L, ram.total)
        assertEquals(3_000_000_000L, ram.free)
    }

    @Test
    fun calculateStorage() {
        // The arguments are block count, free blocks and available blocks. mainFree is expected as
        // 300 blocks, which shows the available figure is used, not the free one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500, 200, 100)
        val storage = systemInfo().calculateStorage()
        val block = ShadowStatFs.BLOCK_SIZE.toLong()
        assertEquals(
            listOf(1000 * block, 300 * block, 500 * block, 100 * block),
            listOf(storage.mainTotal, storage.mainFree, storage.sdTotal, storage.sdFree),
        )
    }

    @Test
    fun calculateScreen() {
        // xhdpi is 320 dpi, two pixels per dp, so 400 by 700 dp gives 800 by 1400 pixels.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-xhdpi")
        val screen = systemInfo().calculateScreen()
        assertEquals(800, screen.width)
        assertEquals(1400, screen.height)
        assertEquals(320, screen.dpi)
    }

    @Test
    fun typeIsATabletFrom600dp() {
        RuntimeEnvironment.setQualifiers("sw599dp")
        assertEquals(DeviceType.PHONE, systemInfo().device.type)
        RuntimeEnvironment.setQualifiers("sw600dp")
        assertEquals(DeviceType.TABLET, systemInfo().device.type)
    }

    @Test
    fun headphonesAreWiredOrBluetoothOutputs() {
        // The built-in speaker is not in HEADPHONE_TYPES.
        plugOutput(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        assertFalse(systemInfo().device.headphonesPlugged)
        plugOutput(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        assertTrue(systemInfo().device.headphonesPlugged)
    }

    @Test
    fun connectionTypes() {
        setActiveTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("cellular", systemInfo().connection.type)
        setActiveTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals("ethernet", systemInfo().connection.type)
        // With the default network marked inactive, the type comes out as none.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        assertEquals("none", systemInfo().connection.type)
    }

    @Test
    fun batteryStatuses() {
        // No battery broadcast has been sent yet, so there is no sticky intent: level is 0 and
        // status empty.
        assertEquals(listOf(0, ""), systemInfo().battery.let { listOf(it.level, it.status) })
        mapOf(
            BatteryManager.BATTERY_STATUS_DISCHARGING to "discharging",
            BatteryManager.BATTERY_STATUS_FULL to "full",
            BatteryManager.BATTERY_STATUS_NOT_CHARGING to "not charging",
            BatteryManager.BATTERY_STATUS_UNKNOWN to "unknown",
        ).forEach { (status, name) ->
            sendBattery(level = 40, scale = 100, status = status)
            // A fresh instance per status, since battery is read only at construction.
            assertEquals(name, systemInfo().battery.status)
        }
    }

    @Test
    fun frequenciesAreZeroWithoutCpufreqFiles() {
        // The default folder is filesDir, which holds no cpufreq files, so both figures read as 0.
        val processor = systemInfo().processor
        assertEquals(0L, processor.frequencyMin)
        assertEquals(0L, processor.frequencyMax)
    }

    @Test
    fun noSdCardMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        val storage = systemInfo().calculateStorage()
        assertEquals(0L, storage.sdTotal)
        assertEquals(0L, storage.sdFree)
    }

    @Test
    fun functionsMeasureAnewWhileValsKeepTheirFigures() {
        sendBattery(level = 80, scale = 100, status = BatteryManager.BATTERY_STATUS_DISCHARGING)
        setMemory(total = 4000, free = 3000)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 90, 90)
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-mdpi")
        val info = systemInfo()
        // Taken before the state changes below.
        val before = listOf(info.calculateRam().free, info.calculateStorage().mainFree, info.calculateScreen().width.toLong())

        sendBattery(level = 20, scale = 100, status = BatteryManager.BATTERY_STATUS_DISCHARGING)
        setMemory(total = 4000, free = 1000)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10)
        RuntimeEnvironment.setQualifiers("w700dp-h400dp-mdpi")
        // At mdpi one dp is one pixel, so width moves from 400 to 700 when the qualifiers swap.
        val block = ShadowStatFs.BLOCK_SIZE.toLong()
        assertEquals(listOf(3000L, 90 * block, 400L), before)
        assertEquals(
            listOf(1000L, 10 * block, 700L),
            listOf(info.calculateRam().free, info.calculateStorage().mainFree, info.calculateScreen().width.toLong()),
        )
        // The level-20 broadcast came after construction, so battery still reports 80.
        assertEquals(80, info.battery.level)
    }

    /** The device's GL driver, which Robolectric lacks. */
    @Implements(GLES20::class)
    class GlDriver {
        companion object {
            @JvmStatic
            @Implementation
            fun glGetString(name: Int): String? = when (name) {
                GLES20.GL_RENDERER -> "Mali-G78"
                GLES20.GL_VENDOR -> "ARM"
                else -> null
            }
        }
    }
}
