package com.branonex.clubhouse.agora_rtc.media;

/**
 * This interface extends {@link Packable} to add
 * {@link PackableEx#unmarshal} which can be used to containers which can be unmarshalled.
 */
public interface PackableEx extends Packable {
    /**
     * Reads fields back in the same order marshal wrote them; any mismatch in order shifts every
     * later field.
     */
    void unmarshal(ByteBuf in);
}
