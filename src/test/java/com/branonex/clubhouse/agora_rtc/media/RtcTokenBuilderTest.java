/*
 * Checks RtcTokenBuilder tokens by taking one apart. The token is split into Content and Message,
 * and then the signature, checksums, expiry and privileges are checked apart from the builder. The
 * two tests differ only in the uid and the decimal text it should be signed as.
 */
package com.branonex.clubhouse.agora_rtc.media;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RtcTokenBuilderTest {
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";
    private static final String CERT = "fedcba9876543210fedcba9876543210";
    private static final String CHANNEL = "room-42";
    private static final int PRIVILEGE_TS = 1700003600;

    @Test
    public void uidZeroIsSignedAsEmptyUidString() throws Exception {
        checkToken(0, "");
    }

    @Test
    public void negativeUidIsSignedAsUnsignedDecimal() throws Exception {
        // -2 read as an unsigned 32-bit number is 4294967296 - 2 = 4294967294.
        checkToken(-2, "4294967294");
    }

    private void checkToken(int uid, String uidString) throws Exception {
        // Taken before the build, so the expiry check below has a lower bound.
        long now = System.currentTimeMillis() / 1000;
        String token = new RtcTokenBuilder().buildTokenWithUid(APP_ID, CERT, CHANNEL, uid,
                RtcTokenBuilder.Role.Role_Publisher, PRIVILEGE_TS);

        assertTrue(token.startsWith("006" + APP_ID));
        RtcTokenBuilder.Content content = new RtcTokenBuilder.Content();
        // Skips the 3-character "006" prefix and the 32-character app id (35 characters), then
        // decodes the Base64 body.
        content.unmarshal(new ByteBuf(Base64.getDecoder().decode(token.substring(3 + APP_ID.length()))));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CERT.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signature covers app id, channel and uid text, followed by the message bytes passed
        // to doFinal.
        mac.update((APP_ID + CHANNEL + uidString).getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(mac.doFinal(content.message), content.signature);
        assertEquals(crc(CHANNEL), content.crcChannelName);
        assertEquals(crc(uidString), content.crcUid);

        RtcTokenBuilder.Message message = new RtcTokenBuilder.Message();
        message.unmarshal(new ByteBuf(content.message));
        // Masks the int to its unsigned 32-bit value, so a timestamp past the int range still
        // compares correctly.
        long ts = message.ts & 0xFFFFFFFFL;
        // Expects expiry 24 hours after now, with five seconds of slack for the build time.
        assertTrue(ts >= now + 24 * 3600 && ts <= now + 24 * 3600 + 5);
        assertEquals(4, message.privileges.size());
        for (short key = 1; key <= 4; key++) {
            // The publisher role is expected to grant privilege keys 1 to 4, each with the given
            // timestamp.
            assertEquals(PRIVILEGE_TS, (int) message.privileges.get(key));
        }
    }

    private static int crc(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        // Keeps the low 32 bits of the CRC32 value as a signed int, the same type as the token's
        // checksum fields.
        return (int) crc.getValue();
    }
}
