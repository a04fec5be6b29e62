package com.caltero.app

import kotlin.jvm.internal.Lambda

/**
 * Formats one byte as two lowercase hex digits, so -1 gives "ff" and 10 gives "0a".
 */
internal object UploadIdByteToHex : Lambda<CharSequence>(1), Function1<Byte, CharSequence> { override fun invoke(b: Byte): CharSequence { return String.format("%02x", b) }   }
