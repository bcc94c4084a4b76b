/*
 * Pins the application id, version code and a set of generated resource ids to fixed numbers, so
 * any change in the generated BuildConfig or R classes fails this test rather than passing
 * unnoticed.
 */
package pellevan.saypromo

import com.brimero.laststronghold.BuildConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The given constants keep their values; in saypromo's R, R.java's value stands where the merged R.2 named another. */
class ConstantsTest {

    @Test
    fun givenValues() {
        assertEquals("com.brimero.laststronghold", BuildConfig.APPLICATION_ID)
        assertEquals(27, BuildConfig.VERSION_CODE)
        assertEquals(2132148229, pellevan.saykit.R.xml.sk_network_security_config)
        assertEquals(0x7f0603d7, R.color.sp_system_bars_background)
        assertEquals(0x7f0a0552, R.id.sp_web_player)
        assertEquals(2131362988, R.id.sp_video_player)
        assertEquals(2131231571, R.drawable.sp_logo)
        assertEquals(2131558842, R.layout.sp_store)
        assertEquals(2132018464, R.style.sp_store)
        // The styleable must be an array holding exactly android.R.attr.radius.
        assertArrayEquals(intArrayOf(android.R.attr.radius), R.styleable.sp_rounded_image_view)
    }
}
