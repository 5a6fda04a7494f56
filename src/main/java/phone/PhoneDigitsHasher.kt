package phone

import java.security.MessageDigest

/**
 * Hashes the digit-only form of a phone number: equal digits give an equal hash.
 */
object PhoneDigitsHasher {
    fun hash(digits: String): String =
        MessageDigest.getInstance("SHA-256").digest(digits.toByteArray()).joinToString("") { "%02x".format(it) }
}
