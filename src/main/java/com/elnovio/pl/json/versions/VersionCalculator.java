package com.elnovio.pl.json.versions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

/**
 * Class to compute the hash or message digest based for a given
 * algorithm and source content.
 */
public class VersionCalculator {

    /**
     * The constant name is the prefix written into hash expressions and read back with valueOf.
     * Renaming it makes existing versions.json entries unreadable.
     */
    public enum HASH_ALG {
        sha2("SHA-256");

        private final String _algorithm;
        private MessageDigest getDigest() {
            try {
               // A new digest is obtained on each call, so concurrent hashes share no state.
               return MessageDigest.getInstance(_algorithm.toUpperCase());
            } catch (NoSuchAlgorithmException e) {
               throw new VersionException(e);
            }
        }
        public static HASH_ALG getDefault() {
           return sha2;
        }

        HASH_ALG(String algorithm) {
           _algorithm = Objects.requireNonNull(algorithm);
        }
    }

    static final byte LINE_FEED = '\n';
    static final byte CARRIAGE_RETURN = '\r';

    public static byte[] stringToUTF8Bytes (String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Compute the hash or message digest the byte data. Any carriage
     * return or linefeed characters are stripped from the stream.
     *
     * @param hashtype the string name of the hash algorithm
     * @param content the data to be hashed
     * @return a Base64 String representation of the hash digest.
     */
    public static String hash(String hashtype, String content) {
        // An unknown name throws IllegalArgumentException.
        HASH_ALG hash_alg = HASH_ALG.valueOf(hashtype);
        return hash(hash_alg, content);

    }

    /**
     * Compute the hash or message digest the byte data. Any carriage
     * return or linefeed characters are stripped from the stream.
     *
     * @param hash_alg the fixed hash algorithm
     * @param content the data to be hashed
     * @return a Base64 String representation of the hash digest.
     */
    public static String hash(HASH_ALG hash_alg, String content) {
        MessageDigest md = hash_alg.getDigest();
        byte[] data = stringToUTF8Bytes(content);
        for(byte b : data) {
            // Line breaks are dropped so that CRLF and LF files hash the same. In UTF-8, bytes
            // 0x0A and 0x0D occur only as those characters, so multibyte text is not altered.
            if ((b == LINE_FEED) || (b == CARRIAGE_RETURN)) {
                continue;
            }
            md.update(b);
        }
        // SHA-256 gives 32 bytes, which encode to 44 characters with padding. Standard Base64 has
        // no '-', so the first dash in a hash expression always ends the algorithm name.
        return Base64.getEncoder().encodeToString(md.digest());
    }

}
