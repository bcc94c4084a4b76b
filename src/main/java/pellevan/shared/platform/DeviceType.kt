/*
 * Two kinds; readDevice picks TABLET from a 600dp smallest width.
 */
package pellevan.shared.platform

/** The kind of device: a phone, or a tablet. */
enum class DeviceType {
    PHONE,
    TABLET
}
