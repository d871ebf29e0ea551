/*
 * Presents a sequence of ByteBuffers as one InputStream without copying them into a single array.
 * The constructor counts the segments and loads the first buffer that has bytes left. Reads take
 * bytes from the backing array, or from the native address through UnsafeMemory for direct
 * buffers, and advancePosition moves to the next segment once the current one is used up. Reads
 * track their place in currentPosition rather than in the buffer itself. segmentIndex equal to
 * segmentCount marks the end of the stream.
 */
package com.elrolix.guard;

import androidx.datastore.preferences.protobuf.Internal;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class ByteBufferIterableInputStream extends InputStream {

    public Iterator segmentIterator;
    public int segmentCount;
    public int segmentIndex;
    public boolean isArrayBacked;
    public ByteBuffer currentBuffer;
    public byte[] array;
    public int arrayOffset;
    public int currentPosition;
    public long currentAddress;

    /**
     * The iterable is walked twice, once here for segmentIterator and once below to count. It must
     * therefore yield the same buffers on each call to iterator().
     */
    public ByteBufferIterableInputStream(Iterable data) {
        segmentIterator = data.iterator();

        int count = 0;
        for (ByteBuffer buf : (Iterable<ByteBuffer>) data) {
            count++;
        }
        segmentCount = count;
        // Starts at -1 because advanceBuffer increments before loading a buffer, so the first
        // buffer gets index 0.
        segmentIndex = -1;

        if (!advanceBuffer()) {
            // 当且仅当data没有剩余字节（空可迭代对象，或只有空缓冲区）时此语句才会进行
            currentBuffer = Internal.EMPTY_BYTE_BUFFER;
            segmentIndex = segmentCount;
            currentPosition = 0;
            currentAddress = 0;
        }
    }

    @Override
    public int read() {
        if (segmentIndex == segmentCount) {
            return -1;
        }
        if (isArrayBacked) {
            byte result =
                    array[currentPosition + arrayOffset];
            advancePosition(1);

            return result & 0xFF;
        } else {
            byte result =
                    UnsafeMemory.getByte(currentPosition + currentAddress);
            advancePosition(1);
            return result & 0xFF;
        }
    }

    @Override
    public int read(byte[] output, int offset, int length) {
        if (segmentIndex == segmentCount) {
            return -1;
        }
        // A bulk read stops at the end of the current segment, so it can return fewer bytes than
        // asked even when later segments hold more. For example, a 10-byte request with 4 bytes
        // left in the segment returns 4.
        int currentRemaining = currentBuffer.limit() - currentPosition;
        if (length > currentRemaining) {
            length = currentRemaining;
        }
        if (isArrayBacked) {
            System.arraycopy(
                    array, currentPosition + arrayOffset, output, offset, length);
            advancePosition(length);
        } else {
            // The buffer's position is moved to currentPosition only for the relative get and is
            // then restored, so the caller's buffer keeps its own position.
            int prevPos = currentBuffer.position();
            ((Buffer) currentBuffer).position(currentPosition);
            currentBuffer.get(output, offset, length);
            ((Buffer) currentBuffer).position(prevPos);
            advancePosition(length);
        }
        return length;
    }

    public final void advancePosition(int numBytes) {
        currentPosition += numBytes;
        // When the last segment is used up, advanceBuffer returns false but has already raised
        // segmentIndex to segmentCount, which ends the stream. Each next() and the final failed
        // call each add one, starting from -1.
        if (currentPosition == currentBuffer.limit()) {
            advanceBuffer();
        }
    }


    /**
     * Returns false once the iterator is exhausted. Otherwise it caches either the buffer's array
     * and offset or its native address, so reads can index from currentPosition.
     */
    public final boolean advanceBuffer() {
        segmentIndex++;
        if (!segmentIterator.hasNext()) {
            return false;
        }
        currentBuffer = (ByteBuffer) segmentIterator.next();
        // A segment with no remaining bytes is skipped; segmentIndex still counts it.
        if (!currentBuffer.hasRemaining()) {
            return advanceBuffer();
        }
        currentPosition = currentBuffer.position();
        if (currentBuffer.hasArray()) {
            isArrayBacked = true;
            array = currentBuffer.array();
            arrayOffset = currentBuffer.arrayOffset();
        } else {
            isArrayBacked = false;
            currentAddress = UnsafeMemory.addressOffset(currentBuffer);
            array = null;
        }
        return true;
    }
}
