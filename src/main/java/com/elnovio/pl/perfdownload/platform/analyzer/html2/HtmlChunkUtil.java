/*
 * Holds the shared helpers for chunks and builders. They render a list of chunks in order, check
 * that a field is still unset or has been set, and turn page names into forms fit for file names.
 * Every validation failure is an IllegalStateException that carries the given description.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;

class HtmlChunkUtil {

    public static void writeChunks(List<? extends HtmlPrintableChunk> chunks, Writer writer) throws IOException {
        // An empty list counts as an error rather than writing nothing.
        if (chunks.isEmpty()) {
            throw new IllegalStateException("There is nothing to print; this is likely an error");
        }
        for (HtmlPrintableChunk chunk : chunks) {
            chunk.render(writer);
        }
    }

    public static void validateChunkIsNull(HtmlPrintableChunk chunk, String chunkDescription) {
        validateChunkNullValue(chunk, chunkDescription, true);
    }

    public static void validateAttributeIsNull(Object attribute, String attributeDescription) {
        // Chunks go through the chunk variant, so an error for a value set twice can show the
        // existing value rendered as HTML.
        if (attribute instanceof HtmlPrintableChunk) {
            validateChunkIsNull((HtmlPrintableChunk) attribute, attributeDescription);
        } else {
            validateAttributeNullValue(attribute, attributeDescription, true);
        }
    }

    public static void validateChunkIsNotNull(HtmlPrintableChunk chunk, String chunkDescription) {
        validateChunkNullValue(chunk, chunkDescription, false);
    }

    public static void validateAttributeIsNotNull(Object attribute, String attributeDescription) {
        if (attribute instanceof HtmlPrintableChunk) {
            validateChunkIsNotNull((HtmlPrintableChunk) attribute, attributeDescription);
        } else {
            validateAttributeNullValue(attribute, attributeDescription, false);
        }
    }

    private static void validateChunkNullValue(
            HtmlPrintableChunk chunk,
            String chunkDescription,
            boolean shouldBeNull) {
        // True only when nullness disagrees with what is expected, for example when shouldBeNull
        // is true and the chunk is set.
        if ((chunk == null) != shouldBeNull) {
            if (shouldBeNull) {

                // Render the chunk in order to provide a better error message

                try (StringWriter writer = new StringWriter()) {
                    chunk.render(writer);
                    // This IllegalStateException passes straight out, since the catch below only
                    // takes IOException; an IOException from render is wrapped as
                    // UncheckedIOException.
                    throw new IllegalStateException(chunkDescription + " already specified as: " + writer.toString());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }

            } else {
                throw new IllegalStateException(chunkDescription + " must be specified");
            }
        }
    }

    private static void validateAttributeNullValue(
            Object attribute,
            String attributeDescription,
            boolean shouldBeNull) {
        if ((attribute == null) != shouldBeNull) {
            if (shouldBeNull) {
                throw new IllegalStateException(attributeDescription + " already specified as: " + attribute);
            } else {
                throw new IllegalStateException(attributeDescription + " must be specified");
            }
        }
    }

    /**
     * Example: "my page-1" loses its space to become "mypage-1", the hyphen becomes "_" to give
     * "mypage_1", and the lowercase first letter is raised to give "Mypage_1". A name that is
     * empty once spaces are removed makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static String constructBaseName(String name) {

        // Get rid of non-word characters

        String allWordChars = name.replace(" ", "");
        allWordChars = allWordChars.replaceAll("\\W", "_");

        if (Character.isLowerCase(allWordChars.charAt(0))) {
            return Character.toUpperCase(allWordChars.charAt(0)) + allWordChars.substring(1);
        } else {
            return allWordChars;
        }
    }

    /**
     * Throws IllegalArgumentException for an empty name; otherwise drops every non-word character,
     * so "a b-c" becomes "abc".
     */
    public static String normalizeName(String name, String nameDescription) {
        if (name.length() == 0) {
            throw new IllegalArgumentException("Please specify a name for: " + nameDescription);
        }
        return name.replaceAll("\\W", "");
    }

    /**
     * Private so that this holder of static helpers is never instantiated.
     */
    private HtmlChunkUtil() {
    }
}
