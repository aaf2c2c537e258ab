package com.branonex.clubhouse.agora_rtc.media;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.TreeMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the version 006 access token that lets a user into a voice channel.
 */
public class RtcTokenBuilder {
    private static final String VERSION = "006";
    /** Privilege keys of the token's privileges map. */
    private static final short JOIN_CHANNEL = 1;
    private static final short PUBLISH_AUDIO = 2;
    private static final short PUBLISH_VIDEO = 3;
    private static final short PUBLISH_DATA = 4;
    /** The token itself expires a day after it is built. */
    private static final int TOKEN_LIFE_SECONDS = 24 * 3600;

    /** The role the token grants; a publisher may join and publish. */
    public enum Role {
        Role_Publisher
    }

    /**
     * Returns "006" + appId + Base64 of the packed {@link Content}. uid 0 is signed as the empty
     * uid string, any other as its unsigned decimal; every privilege of the publisher expires at
     * privilegeTs (seconds).
     */
    public String buildTokenWithUid(String appId, String appCertificate, String channelName, int uid,
                                    Role role, int privilegeTs) throws Exception {
        // An unsigned string keeps a negative int uid positive, e.g. -1 signs as "4294967295".
        String uidString = uid == 0 ? "" : Integer.toUnsignedString(uid);
        Message message = new Message();
        // A fresh salt on every call means two tokens built from the same inputs differ.
        message.salt = new SecureRandom().nextInt();
        // ts is the token's own expiry, a day (86,400 s) from now, and is separate from
        // privilegeTs.
        message.ts = (int) (System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS);
        // The TreeMap packs keys in order 1 to 4, whatever order they are put in.
        message.privileges.put(JOIN_CHANNEL, privilegeTs);
        message.privileges.put(PUBLISH_AUDIO, privilegeTs);
        message.privileges.put(PUBLISH_VIDEO, privilegeTs);
        message.privileges.put(PUBLISH_DATA, privilegeTs);
        Content content = new Content();
        // The message is packed once. These exact bytes are both signed and embedded, so they must
        // not be rebuilt in between.
        content.message = message.marshal(new ByteBuf()).asBytes();
        // The signed text is the app id, channel name and uid string joined with no separators.
        content.signature = sign(appCertificate, appId + channelName + uidString, content.message);
        content.crcChannelName = crc32(channelName);
        content.crcUid = crc32(uidString);
        // This uses standard Base64 with padding, not the URL-safe alphabet.
        return VERSION + appId + Base64.getEncoder().encodeToString(content.marshal(new ByteBuf()).asBytes());
    }

    /** HMAC-SHA256 keyed with the certificate over the text's bytes followed by the message. */
    private static byte[] sign(String appCertificate, String text, byte[] message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appCertificate.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(text.getBytes(StandardCharsets.UTF_8));
        return mac.doFinal(message);
    }

    private static int crc32(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        // getValue holds the unsigned 32-bit CRC in a long. The cast keeps the same bits as a
        // signed int.
        return (int) crc.getValue();
    }

    /** The signed part: a random salt, the token's expiry and the privileges map. */
    public static class Message implements PackableEx {
        public int salt;
        public int ts;
        public TreeMap<Short, Integer> privileges = new TreeMap<>();

        @Override
        public ByteBuf marshal(ByteBuf out) {
            // The order is salt, ts, then privileges. unmarshal reads the fields back in this same
            // order.
            return out.put(salt).put(ts).putIntMap(privileges);
        }

        @Override
        public void unmarshal(ByteBuf in) {
            salt = in.readInt();
            ts = in.readInt();
            privileges = in.readIntMap();
        }
    }

    /** What the token carries after the version and app id. */
    public static class Content implements PackableEx {
        public byte[] signature;
        public int crcChannelName;
        public int crcUid;
        public byte[] message;

        @Override
        public ByteBuf marshal(ByteBuf out) {
            // The order is signature, channel CRC, uid CRC, then message. unmarshal must match it.
            return out.put(signature).put(crcChannelName).put(crcUid).put(message);
        }

        @Override
        public void unmarshal(ByteBuf in) {
            signature = in.readBytes();
            crcChannelName = in.readInt();
            crcUid = in.readInt();
            message = in.readBytes();
        }
    }
}
