/*
 * Unit tests for three helpers: LineWriter's line splitting across chunk boundaries, the
 * KeysWithValueSet view over a map, and LocaleListMerger's merging of two locale lists.
 */
package com.elrolix.guard

import androidx.core.os.LocaleListCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GuardLibraryTest {
    @Test
    fun lineWriterSplitsLinesKeepingTheirSeparators() {
        val lines = mutableListOf<Pair<String, String>>()
        val writer = object : LineWriter() {
            override fun onLine(line: String, lineSeparator: String) {
                lines += line to lineSeparator
            }
        }
        // Each call writes the whole string as one chunk, so the calls below test how state
        // carries between chunks.
        fun write(text: String) = writer.write(text.toCharArray(), 0, text.length)
        // The trailing "\r" is held until the next chunk shows it starts "\r\n", which is why "a"
        // ends up with "\r\n".
        write("a\r")
        write("\nb\nc\rd")
        // A lone "\r" at the end, followed by flush, still ends "d" with "\r".
        write("\r")
        writer.flush()
        assertEquals(listOf("a" to "\r\n", "b" to "\n", "c" to "\r", "d" to "\r"), lines)
        // Flushing text that has no separator emits it with an empty separator, as the next
        // assertion shows.
        write("tail")
        writer.flush()
        assertEquals("tail" to "", lines.last())
    }

    @Test
    fun keysWithValueSetHoldsTheKeysOfThatValue() {
        val map = linkedMapOf("a" to 1, "b" to 2, "c" to 1)
        // Only size is given here; iteration and contains come from the class, over keys whose
        // value equals 1.
        val keys = object : KeysWithValueSet<String, Int>(map, 1) {
            override val size get() = map.values.count { it == value }
        }
        // Keys come in the map's insertion order, skipping "b" whose value is 2.
        assertEquals(listOf("a", "c"), keys.toList())
        assertTrue(keys.contains("c"))
        assertFalse(keys.contains("b"))
        assertFalse(keys.contains("z"))
    }

    @Test
    fun localeListMergerKeepsFirstPlacesAndDropsNothingButDuplicates() {
        // Each locale keeps its first position and the duplicate "fr" is dropped: en,fr plus fr,de
        // gives en,fr,de.
        val merged = LocaleListMerger.merge(
            LocaleListCompat.forLanguageTags("en,fr"), LocaleListCompat.forLanguageTags("fr,de")
        )
        assertEquals("en,fr,de", merged.toLanguageTags())
        // With an empty first list the result is empty; the second list is not used.
        assertTrue(LocaleListMerger.mergeIfNonEmpty(LocaleListCompat.getEmptyLocaleList(), merged).isEmpty)
        assertEquals(Locale.GERMAN.language, LocaleListMerger.mergeIfNonEmpty(LocaleListCompat.forLanguageTags("de"), merged)[0]!!.language)
    }
}
