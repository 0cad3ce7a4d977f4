/*
 * Converts between hex text and byte arrays: decoding turns each pair of digits into one byte, and
 * encoding writes each byte as two lowercase digits.
 */
package app.measure

internal object HexCodec {

    fun hexDigitValue(digit: Char): Int = when (digit) {
        in '0'..'9' -> digit.minus('0')
        in 'a'..'f' -> digit.minus('a').plus(10)
        in 'A'..'F' -> digit.minus('A').plus(10)
        else -> throw IllegalArgumentException("Unexpected hex digit: $digit")
    }

    fun decodeHex(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
        // The high digit is shifted left four bits and OR'd with the low digit, so "7f" gives 7
        // shl 4 or 15 = 127.
        return ByteArray(hex.length / 2) { idx ->
            hexDigitValue(hex[idx * 2]).shl(4).or(hexDigitValue(hex[idx * 2 + 1])).toByte()
        }
    }

    // Formats each byte as unsigned, two lowercase hex digits
    private object HexByteFormatter : (UByte) -> CharSequence {
        override fun invoke(byte: UByte): String = byte.toString(16).padStart(2, '0')
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun encodeHex(bytes: ByteArray): CharArray =
        bytes.asUByteArray().joinToString(separator = "", transform = HexByteFormatter).toCharArray()

}
