/*
 * A chunk holding a non-empty list of child chunks, rendered in list order through
 * HtmlChunkUtil.writeChunks.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

class HtmlChunkContainer extends HtmlPrintableChunk {

    protected final List<HtmlPrintableChunk> _chunks;

    HtmlChunkContainer(List<HtmlPrintableChunk> chunks) {
        // A null list and an empty list both throw IllegalStateException; otherwise the list is
        // stored as given.
        HtmlChunkUtil.validateAttributeIsNotNull(chunks, "Chunks");
        if (chunks.isEmpty()) {
            throw new IllegalStateException("At least one chunk must be given");
        }
        _chunks = chunks;
    }

    @Override
    void render(Writer writer) throws IOException {
        HtmlChunkUtil.writeChunks(_chunks, writer);
    }
}
