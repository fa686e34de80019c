package com.elnovio.pl.m12n.osgi.maven;

import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

/**
 * Writes properties in the order of the given map, which {@link Properties#store} does not keep.
 */
public final class PropertiesUtil {

    private PropertiesUtil() {
    }

    /**
     * Writes the comment, then one escaped "key=value" line per entry in map order. Unlike
     * {@link Properties#store} no date is written, so the same map always gives the same text.
     */
    public static void store(Writer writer, String comment, Map<String, String> properties) throws IOException {
        if (comment != null) {
            writer.write("# " + comment + System.lineSeparator());
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            writer.write(escapedLine(entry.getKey(), entry.getValue()) + System.lineSeparator());
        }
        writer.flush();
    }

    /**
     * Escapes one entry the way {@link Properties#store(java.io.OutputStream, String)} does (ISO 8859-1,
     * other characters as \\uXXXX).
     */
    private static String escapedLine(String key, String value) throws IOException {
        Properties single = new Properties();
        single.setProperty(key, value);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        single.store(out, null);
        for (String line : new String(out.toByteArray(), Charsets.ISO_8859_1).split("\\R")) {
            if (!line.startsWith("#")) {
                return line;
            }
        }
        throw new IllegalStateException("No line written for " + key);
    }
}
