package com.elnovio.pl.system.integration.messaging;

import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.util.StringUtil;

import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * String-to-Key HashMap that can be converted to and from a string.<br>
 * Entries are separated by ',', keys and values by ';'. Both separator
 * characters and the backslash escape character are escaped with a
 * backslash so that they can appear in the keys and values themselves.
 */
public class MarkerKeyMap extends HashMap<String,Key> {

    /**
     * Standard character between key/value entries.
     */
    static final char BTW_ENTRY_CHAR = ',';

    /**
     * Separates keys and values in the map.
     */
    static final char BTW_KEYVALUE_CHAR = ';';

    // NOTE: the escaping character escapes itself as well
    static final char BTW_SLASH_CHAR = '\\';

    // Counter appended to the prefix in putUnique
    private int _countUnique = 1;

    // String forms of the separator characters and their escaped forms
    private static final String BTW_SLASH_UNESCAPED = "" + BTW_SLASH_CHAR;
    /**
     * Backslash is escaped by doubling; the two delimiters by a backslash prefix.
     */
    private static final String BTW_SLASH_ESCAPED = "" + BTW_SLASH_CHAR  + BTW_SLASH_CHAR;

    private static final String BTW_ENTRY_UNESCAPED = "" + BTW_ENTRY_CHAR;

    private static final String BTW_ENTRY_ESCAPED = "" + BTW_SLASH_CHAR + BTW_ENTRY_CHAR;

    private static final String BTW_KEYVALUE_UNESCAPED = "" + BTW_KEYVALUE_CHAR;

    private static final String BTW_KEYVALUE_ESCAPED = "" + BTW_SLASH_CHAR + BTW_KEYVALUE_CHAR;

    /**
     * Synchronized for predictable multithreaded behavior.
     * @param key The key for the object in the map.
     * @param value Object Value
     * @return The object previously associated with the key.
     */
    public synchronized Key put(String key, Key value) {
        return super.put(key, value);
    }

    public synchronized Key get(String key) {
        return super.get(key);
    }

    public synchronized String[] getKeys() {
        // Snapshot taken under the lock; later changes to the map do not affect the returned
        // array.
        return keySet().toArray(new String[keySet().size()]);
    }

    /**
     * Rekeys the current markers array using the array of new rekeys and indexes.
     * @param rekeys Array of Rekey to apply.
     */
    public synchronized void rekey(Rekey[] rekeys) {
        // Matches are collected and put back only after the loop, because put() during entrySet
        // iteration would fail. Entries are removed only through the iterator. New IDs are not
        // matched again against later rekeys in the same pass.
        Map<String, Key> rekeyList = new HashMap<String, Key>();
        Iterator<Map.Entry<String, Key>> i = super.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry<String, Key> entry = i.next();
            for (Rekey rekey : rekeys) {
                if (entry.getValue().equals(rekey.getOldID())) {
                    i.remove();
                    rekeyList.put(entry.getKey(), rekey.getNewID());
                }
            }
        }
        for (Map.Entry<String, Key> entry : rekeyList.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the HashMap converted to a string.
     * @return A string which can be passed to fromString() to convert back to a MarkerKeyMap object.
     */
    public String toString() {
        StringBuffer retval = new StringBuffer();

        boolean first = true;
        // Entry order follows HashMap iteration, so the string order can differ between calls;
        // fromString() does not depend on it. Example: {"a,b" -> k} gives "a\,b;" followed by the
        // escaped encoding of k.
        for (Map.Entry<String, Key> entry : entrySet()) {
            if (first) {
                first = false;
            } else {
                retval.append(BTW_ENTRY_CHAR);
            }

            retval.append(escape(entry.getKey()));
            retval.append(BTW_KEYVALUE_CHAR);
            // The encoded key value is escaped the same way as the map key.
            retval.append(escape(KeyUtil.encodeToString(entry.getValue())));
        }

        return retval.toString();
    }

    /**
     * Creates a MarkerKeyMap object from a string representation.
     * @param stringMap A String representation of a MarkerKeyMap object.
     * @return A new MarkerKeyMap object.
     */
    public static MarkerKeyMap fromString(String stringMap) {
        MarkerKeyMap map = new MarkerKeyMap();

        if (stringMap != null) {
            // A null string gives an empty map.
            String[] entries = StringUtil.tokenizeUnescaped(stringMap, BTW_ENTRY_CHAR, BTW_SLASH_CHAR);

            if (entries != null) {
                for (String entry1 : entries) {
                    String[] entry = StringUtil.tokenizeUnescaped(entry1, BTW_KEYVALUE_CHAR, BTW_SLASH_CHAR);

                    // Every entry must split into exactly two parts, otherwise the whole parse
                    // fails with IllegalArgumentException.
                    if (entry == null || entry.length != 2) {
                        throw new IllegalArgumentException("badly formed key map string: '" + entry1 + "'");
                    } else {
                        map.put(unescape(entry[0]), KeyUtil.decodeFromString(unescape(entry[1])));
                    }
                }
            }
        }

        return map;
    }

    /**
     * Escape any reserved characters in the key.  Additionally, any '\' characters
     * already in the key string will be replaced with a '\\' sequence so that
     * a later call to unescape() will preserve all escape characters.
     * @param key Unescaped key
     */
    private static String escape(String key) {
        // Escape the escape character
        key = StringUtils.replace(key, BTW_SLASH_UNESCAPED, BTW_SLASH_ESCAPED);

        // Escape the marker entry delimter
        key = StringUtils.replace(key, BTW_ENTRY_UNESCAPED, BTW_ENTRY_ESCAPED);

        // Escape the key-value delimiter
        key = StringUtils.replace(key, BTW_KEYVALUE_UNESCAPED, BTW_KEYVALUE_ESCAPED);

        // Backslashes are doubled before the delimiters are prefixed; the reverse order would
        // double the added prefixes too. Example: "a;b\" becomes "a\;b\\".
        return key;
    }

    /**
     * Unescapes a string that has been escaped by escape().
     *<p> The escaped delimiters \; and \, are restored first, then
     * escaped backslashes \\ are replaced with a single backslash.
     * @param escaped Escaped key
     */
    private static String unescape(String escaped) {
        // Unescape the key-value delimiter
        escaped = StringUtils.replace(escaped, BTW_KEYVALUE_ESCAPED, BTW_KEYVALUE_UNESCAPED);

        // Unescape the marker entry delimiter
        escaped = StringUtils.replace(escaped, BTW_ENTRY_ESCAPED, BTW_ENTRY_UNESCAPED);

        // Unescape the escape character itself
        escaped = StringUtils.replace(escaped, BTW_SLASH_ESCAPED, BTW_SLASH_UNESCAPED);


        return escaped;
    }

    /**
     * Puts a new <CODE>namePrefix</CODE>-numInstance#-key into the MarkerKeyMap
     *
     *@param namePrefix The first portion of the unique key for the entry.
     *@param key The natural or surrogate key value.
     */
    public void putUnique(String namePrefix, Key key) {
        // The counter is per instance, starts at 1 and is not part of toString(), so a map from
        // fromString() starts again at 1. Existing keys are not checked: prefix "x" gives "x1",
        // "x2", and an entry already stored as "x1" is overwritten.
        put(namePrefix + _countUnique, key);
        ++_countUnique;
    }
}
