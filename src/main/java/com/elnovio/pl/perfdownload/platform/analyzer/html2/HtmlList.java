/*
 * Renders its chunks as list items inside an element named by _tag. With tag "ol" and chunks A and
 * B it writes "<ol>", "<li>A</li>", "<li>B</li>" and "</ol>", each followed by a newline.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public abstract class HtmlList extends HtmlChunkContainer {

    private final String _tag;

    HtmlList(String tag, List<HtmlPrintableChunk> chunks) {
        // The superclass constructor throws on a null or empty chunk list.
        super(chunks);
        _tag = tag;
    }

    @Override
    void render(Writer writer) throws IOException {
        if (!_chunks.isEmpty()) {

            writer.write("<");
            writer.write(_tag);
            writer.write(">\n");

            if (_chunks.isEmpty()) {
                throw new IllegalStateException("There is nothing to print; this is likely an error");
            }
            for (HtmlPrintableChunk chunk : _chunks) {
                writer.write("<li>");
                chunk.render(writer);
                writer.write("</li>\n");
            }

            writer.write("</");
            writer.write(_tag);
            writer.write(">\n");

        }
    }
}
