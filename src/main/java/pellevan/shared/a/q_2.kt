package pellevan.shared.a

/** The kind of device: a phone, or a tablet. */
enum class q_2 {
    PHONE,
    TABLET
}
