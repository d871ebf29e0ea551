/*
 * Splits a stream of characters into lines and hands each line, with its exact separator, to
 * onLine. A partial line is buffered between write calls. A carriage return is held as pending
 * until the next character shows whether it forms "\r\n", even across calls. flush emits whatever
 * remains.
 */
package com.elrolix.guard;

public abstract class LineWriter {
    public StringBuilder lineBuffer = new StringBuilder();
    /**
     * Set after a '\r' whose following character has not been seen yet.
     */
    public boolean pendingCarriageReturn;

    public abstract void onLine(String line, String lineSeparator);

    public void write(char[] data, int off, int len) {
        int nextImportantCharIndex = off;
        // Resolves a '\r' left at the end of the previous chunk. If this chunk starts with '\n',
        // the line is emitted with "\r\n" and the '\n' is skipped; otherwise the line ends with
        // "\r".
        if (pendingCarriageReturn && len > 0) {
            if (emitLine(data[off] == '\n')) {
                nextImportantCharIndex++;
            }
        }

        int limit = off + len;
        int lineStartIndex = nextImportantCharIndex;
        for (int i = nextImportantCharIndex; i < limit; i++) {
            switch (data[i]) {
                case '\n':
                    lineBuffer.append(data, lineStartIndex, i - lineStartIndex);
                    emitLine(true);
                    break;
                case '\r':
                    lineBuffer.append(data, lineStartIndex, i - lineStartIndex);
                    pendingCarriageReturn = true;
                    int next = i + 1;
                    // If '\r' is the last character of the chunk, nothing is emitted and the
                    // pending flag carries over to the next write. For example, "a\r\nb" emits "a"
                    // with "\r\n" and skips the '\n', then buffers "b".
                    if (next < limit && emitLine(data[next] == '\n')) {
                        i = next;
                    }
                    break;
                default:
                    continue;
            }

            lineStartIndex = i + 1;
        }

        lineBuffer.append(data, lineStartIndex, limit - lineStartIndex);
    }

    public void flush() {
        if (pendingCarriageReturn || lineBuffer.length() > 0) {
            emitLine(false);
        }
    }

    /**
     * Returns whether the separator included '\n', so callers know to skip that character.
     */
    public final boolean emitLine(boolean hasLineSeparator) {
        String lineSeparator;
        if (pendingCarriageReturn) {
            lineSeparator = hasLineSeparator ? "\r\n" : "\r";
        } else {
            lineSeparator = hasLineSeparator ? "\n" : "";
        }
        onLine(lineBuffer.toString(), lineSeparator);
        lineBuffer = new StringBuilder();
        pendingCarriageReturn = false;
        return hasLineSeparator;
    }
}
