/*
 * Builds a SystemInfo the way a caller does and prints every figure through the data classes'
 * generated toString, so each line shows field names with values. The five vals are read at
 * construction; the three calculate calls measure at print time. It asserts nothing, so it passes
 * whenever construction and every read finish without throwing.
 */
package pellevan.shared.platform

import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.shared.common.CurrentDateTime

/**
 * The README's example: Robolectric stands in for the device. It builds the SystemInfo from the application
 * Context and the system clock, as a caller does, and prints every value. Run on its own with
 * `mvn -q test -Dtest=SystemInfoExample`.
 */
@RunWith(RobolectricTestRunner::class)
class SystemInfoExample {

    @Test
    fun printAll() {
        val dependencies = object : SystemInfo.Dependencies {
            override val context: Context = RuntimeEnvironment.getApplication()
            override val currentDateTime = CurrentDateTime()
        }
        // Uses the default cpu0 cpufreq path, so both frequencies print as 0 unless that folder is
        // readable where the test runs.
        val info: SystemInfo = AndroidSystemInfo(dependencies)
        println("device:     ${info.device}")
        println("connection: ${info.connection}")
        println("battery:    ${info.battery}")
        println("processor:  ${info.processor}")
        println("gpu:        ${info.gpu}")
        println("ram:        ${info.calculateRam()}")
        println("storage:    ${info.calculateStorage()}")
        println("screen:     ${info.calculateScreen()}")
    }
}
