/*
 * A heading chunk: for size 2 it writes a newline, "<h2>", the rendered text chunk, "</h2>" and
 * another newline.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

public class HtmlHeader extends HtmlPrintableChunk {

    private final Integer _headerSize;
    private final HtmlPrintableChunk _text;

    HtmlHeader(Integer headerSize, HtmlPrintableChunk text) {
        // Both the size and the text must be non-null; the size itself is not range-checked.
        HtmlChunkUtil.validateAttributeIsNotNull(headerSize, "Size for header");
        HtmlChunkUtil.validateChunkIsNotNull(text, "Text for header");
        _headerSize = headerSize;
        _text = text;
    }

    @Override
    void render(Writer writer) throws IOException {
        writer.write("\n<h");
        writer.write(_headerSize.toString());
        writer.write(">");
        _text.render(writer);
        writer.write("</h");
        writer.write(_headerSize.toString());
        writer.write(">\n");
    }
}
