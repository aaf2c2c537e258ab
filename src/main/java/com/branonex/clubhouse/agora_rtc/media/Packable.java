package com.branonex.clubhouse.agora_rtc.media;

/**
 * This interface defines methods of object which can be marshaled together with a socket payload.
 * It is where protocol details lay.
 */
public interface Packable {
    /**
     * Writes this object's fields into out and returns the buffer so further fields can be
     * appended by chaining.
     */
    ByteBuf marshal(ByteBuf out);
}
