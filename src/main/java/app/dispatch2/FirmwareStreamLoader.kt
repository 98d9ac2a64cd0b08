package app.dispatch2

import java.io.InputStream

/**
 * Reads a whole firmware file into [FirmwareState]: buffer holds the image as Gamepad sends it
 * after 0x8D (installFirmware writes it unchanged), progress its length in bytes, and statusCode
 * the version that the image's first six bytes give as ASCII digits, the form in which the pad
 * answers 0x84 (0 when they are not digits).
 */
fun loadFirmwareStream(input: InputStream) {
    val bytes = input.use { it.readBytes() }
    FirmwareState.buffer = bytes
    FirmwareState.progress = bytes.size
    FirmwareState.statusCode = if (bytes.size < 6) 0 else String(bytes, 0, 6, Charsets.US_ASCII).toIntOrNull() ?: 0
}
