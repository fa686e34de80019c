package com.elnovio.pl.system.util;

import gw.util.StreamUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSumUtil {
    private MessageDigest shaDigest;

    /**
     * Initializes the SHA message digest.
     */
    public CheckSumUtil() {
        try {
            // "SHA" selects SHA-1 in the standard JDK providers, so the digest is 20 bytes, or 40
            // hex characters.
            shaDigest = MessageDigest.getInstance("SHA");
            shaDigest.reset();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No implementation of SHA available to CheckSumUtil", e);
        }
    }

    /**
     * Encodes a byte into the message digest.
     */
    public void encodeBaseByte(byte b) {
        shaDigest.update(b);
    }

    /**
     * Encodes an integer into the message digest.
     */
    public void encodeInt(int i) {
        // Big-endian order: 0x01020304 feeds the bytes 01, 02, 03, 04 in turn.
        encodeBaseByte((byte) ((i >>> 24) & 0xff));
        encodeBaseByte((byte) ((i >>> 16) & 0xff));
        encodeBaseByte((byte) ((i >>> 8) & 0xff));
        encodeBaseByte((byte) (i & 0xff));
    }

    /**
     * Encodes an Integer into the message digest.
     */
    public void encodeInteger(Integer integer) {
        // Auto-unboxing throws NullPointerException when integer is null.
        encodeInt(integer);
    }

    /**
     * Encodes a String into the message digest.
     */
    public void encodeString(String whatToEncode)  {
        shaDigest.update(StreamUtil.toBytes(whatToEncode));
    }

    /**
     * Encodes an array of bytes into the message digest.
     */
    public void encodeBytes(byte[] bytes)  {
        shaDigest.update(bytes);
    }

    /**
     * Returns the value of the message digest.
     */
    public byte[] getResultAsByteArray() {
        // digest() also resets the digest, so a second call without new input returns the hash of
        // empty input.
        return shaDigest.digest();
    }

    /**
     * Returns the value of the message digest
     * in a String as a hex number.
     */
    public String getResultAsHexString() {
        byte[] result = getResultAsByteArray();
        StringBuffer resultBuffer = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            byte encodeByte = result[i];
            // The & 0xf drops the sign extension that >> applies to negative bytes. (byte) 0xAB
            // gives 'A' then 'B'; the output is upper-case, two characters per byte.
            byte b1 = (byte) ((encodeByte >> 4) & 0xf);
            char c1 = (char) ((b1 > 9) ? ('A' + (b1 - 10)) : ('0' + b1));
            byte b2 = (byte) (encodeByte & 0xf);
            char c2 = (char) ((b2 > 9) ? ('A' + (b2 - 10)) : ('0' + b2));
            resultBuffer.append(c1);
            resultBuffer.append(c2);
        }
        return resultBuffer.toString();
    }
}
