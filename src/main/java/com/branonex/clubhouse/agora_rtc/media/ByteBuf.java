package com.branonex.clubhouse.agora_rtc.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Little-endian buffer the token parts are packed into and read back from: byte strings as a
 * uint16 length and the bytes, ints as uint32, maps as a uint16 count and sorted key/value pairs.
 */
public class ByteBuf {
    /** A token's packed parts take under a hundred bytes. */
    private static final int CAPACITY = 1024;

    private final ByteBuffer buffer;

    /** An empty buffer to write into. */
    public ByteBuf() {
        // The size is fixed at 1024 bytes. A write past it throws BufferOverflowException instead
        // of growing the buffer.
        buffer = ByteBuffer.allocate(CAPACITY).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A buffer reading bytes from the start. */
    public ByteBuf(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The bytes written so far. */
    public byte[] asBytes() {
        // position counts the bytes written, so the unused tail of the buffer is left out.
        byte[] out = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, out, 0, out.length);
        return out;
    }

    public ByteBuf put(short v) {
        buffer.putShort(v);
        return this;
    }

    public ByteBuf put(int v) {
        buffer.putInt(v);
        return this;
    }

    public ByteBuf put(byte[] v) {
        // The cast keeps only the low 16 bits of the length, so arrays must stay under 65,536
        // bytes; 65,536 would be written as 0.
        put((short) v.length);
        buffer.put(v);
        return this;
    }

    public ByteBuf putIntMap(TreeMap<Short, Integer> map) {
        // Entries go out in the TreeMap's ascending key order, each as a uint16 key and then a
        // uint32 value.
        put((short) map.size());
        for (Map.Entry<Short, Integer> e : map.entrySet()) {
            put(e.getKey());
            put(e.getValue());
        }
        return this;
    }

    public short readShort() {
        return buffer.getShort();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public byte[] readBytes() {
        // Masking with 0xFFFF reads the length unsigned, so 0xFFFF gives 65,535 rather than -1.
        byte[] v = new byte[readShort() & 0xFFFF];
        buffer.get(v);
        return v;
    }

    public TreeMap<Short, Integer> readIntMap() {
        TreeMap<Short, Integer> map = new TreeMap<>();
        // The count is masked to read it unsigned. Each entry is read key first, then value, as
        // putIntMap writes them.
        for (int n = readShort() & 0xFFFF; n > 0; n--) {
            short key = readShort();
            map.put(key, readInt());
        }
        return map;
    }
}
