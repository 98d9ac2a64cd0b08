/*
 * Presents the first byteCount bytes of a Buffer2 as a ByteString without copying them. The
 * constructor takes the data arrays of the buffer's segments. It records, in one int array, where
 * each segment ends within this string and where its bytes start within its array. Byte lookup,
 * equality, hashing and copying all walk that directory, using a binary search to find the segment
 * holding a position. Text, substring and case operations first flatten the bytes into a plain
 * ByteString, and write links new segments over the same arrays onto another buffer.
 */
package bytes;

import java.util.Arrays;

import segment.Segment;

/** An immutable sequence of bytes that provides direct access to its internal byte arrays. */
public final class SegmentedByteString extends ByteString {
    /**
     * The buffer's data arrays, referenced rather than copied; an array may hold bytes outside
     * this string, so every read goes through directory.
     */
    public final transient byte[][] segments;
    /**
     * Two halves of segments.length entries: first each segment's exclusive end offset within this
     * string, then the start index of its bytes within its array. For example, segments of 3 bytes
     * at index 0 and 4 bytes at index 5, with byteCount 6, give {3, 6, 0, 5}.
     */
    public final transient int[] directory;

    public SegmentedByteString(Buffer2 buffer, int byteCount) {
        super(null);
        // Throws ArrayIndexOutOfBoundsException when byteCount is negative or exceeds the buffer's
        // size, so both walks below stop before running off the segment list.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        // The loop stops once the running total reaches byteCount, so the last segment counted may
        // extend past it.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment for a non-empty buffer?
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        segments = new byte[segmentCount][];
        directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            offset += s.limit - s.pos;
            // Clamps the last segment's end so only byteCount bytes are covered; segments of 3 and
            // 4 bytes with byteCount 6 give ends 3 and 6, not 7.
            if (offset > byteCount) {
                offset = byteCount;
            }
            directory[segmentCount] = offset;
            directory[segments.length + segmentCount] = s.pos;
            // Sets the segment's shared flag, since its array is now also referenced by this
            // object.
            s.shared = true;
            segmentCount++;
        }
    }

    public final ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    public byte getByte(int pos) {
        // Rejects positions outside 0 to size() - 1 before the segment lookup.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        // With directory {3, 6, 0, 5}, pos 4 lies in segment 1, which starts at string offset 3
        // and array index 5, so the byte is read at index 4 - 3 + 5 = 6.
        return segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            // Accepts any ByteString, flat or segmented, comparing sizes first and then content
            // through rangeEquals.
            return that.size() == size()
                && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so content whose hash really is zero is rehashed on every
        // call.
        int result = hash;
        if (result != 0) return result;

        result = 1;
        int segmentCount = segments.length;
        for (int s = 0, pos = 0; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            int segmentSize = nextSegmentOffset - pos;

            for (int i = segmentOffset, limit = segmentOffset + segmentSize; i < limit; i++) {
                // Same 31-based polynomial as Arrays.hashCode over the concatenated bytes, so the
                // result depends only on content, not on how it is split into segments.
                result = 31 * result + segment[i];
            }

            pos = nextSegmentOffset;
        }
        hash = result;
        return result;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // An out-of-range request returns false instead of throwing.
        if (offset < 0 || offset > size() - byteCount) return false;

        int s = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            // The expression reduces to the smaller of byteCount and the bytes left in segment s
            // from offset; offset 1 in a segment ending at 3 gives 2.
            int segmentSize = Math.min(byteCount, directory[s] - segmentOffset + segmentOffset - offset);

            int segmentPos = directory[segments.length + s];
            // Passes this segment's slice to other.regionMatches, so other may itself be flat or
            // segmented.
            if (!other.regionMatches(otherOffset, segments[s], offset - segmentOffset + segmentPos, segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            s++;
        }

        return true;
    }

    @Override
    public boolean regionMatches(int offset, byte[] other, int otherOffset, int byteCount) {
        // Both ranges are checked up front, so the segment walk below never indexes past either
        // array.
        if (offset < 0 || offset > size() - byteCount
            || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        int s = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int segmentSize = Math.min(byteCount, directory[s] - segmentOffset + segmentOffset - offset);

            int segmentPos = directory[segments.length + s];
            // After each matching slice, both offsets advance by its size and the walk moves to
            // the next segment.
            if (!Util.arrayRangeEquals(segments[s], offset - segmentOffset + segmentPos, //
                other, otherOffset, segmentSize)) {
                return false;
            }

            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            s++;
        }

        return true;
    }

    @Override
    public int size() {
        // The last exclusive end offset is the total length.
        return directory[segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        // Flattens to a contiguous ByteString first, which copies every byte on each call.
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    public byte[] toByteArray() {
        // Each segment contributes its end offset minus the previous end offset in bytes, copied
        // from its start index in its array.
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentCount = segments.length;
        for (int s = 0, pos = 0; s < segmentCount; s++) {
            int segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];

            System.arraycopy(segments[s], segmentOffset, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public void write(Buffer2 buffer) {
        int segmentCount = segments.length;
        int pos = 0;
        for (int s = 0; s < segmentCount; s++) {
            int segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];

            // Wraps the same array in a new Segment spanning exactly the slice this string uses,
            // so no bytes are copied.
            Segment segment = new Segment(
                segments[s], segmentOffset, segmentOffset + nextSegmentOffset - pos, true, false, 1);
            // Buffer segments form a circular list: an empty buffer gets a one-element loop,
            // otherwise the segment is pushed after head.prev, the current tail.
            if (buffer.head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }

            pos = nextSegmentOffset;
        }
        // After the loop pos equals size(), so the buffer grows by exactly the bytes appended.
        buffer.size += pos;
    }

    /**
     * Returns the index of the segment that contains the byte at {@code pos}. This is a binary search
     * which makes this operation {@code O(log(segments))}.
     */
    public final int segmentIndex(int pos) {
        // Searches for pos + 1 because end offsets are exclusive: with ends {3, 6}, pos 2 finds 3
        // at index 0, while pos 3 misses with insertion point 1, which ~i recovers.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }
}
