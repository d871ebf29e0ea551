/*
 * Contract for an extractor that reads from an ExtractorInput, can start a seek to a target
 * position, and can produce a SeekMap.
 */
package com.elrolix.guard;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

public interface SeekableExtractor {
    long read(ExtractorInput input) throws IOException;

    void startSeek(long target);

    SeekMap createSeekMap();
}
