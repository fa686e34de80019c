/*
 * Collects the content of a list whose tag name ("ol" or "ul") comes from the subclass. Each added
 * link, text, literal or anchor is wrapped in an li item. A nested list is added unwrapped, after
 * a source newline. write emits nothing when no chunk has been added.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Models either a &lt;ul&gt; or &lt;ol&gt; tag.
 *
 */
abstract class HtmlList extends HtmlChunk {

    private final String _tag;

    HtmlList(final String tag) {
        _tag = tag;
    }

    @Override
    public HtmlOrderedList addOrderedList() {
        // The newline goes in first so that the nested list's opening tag starts on a fresh source
        // line.
        addNewLine();
        return super.addOrderedList();
    }

    @Override
    public HtmlUnorderedList addUnorderedList() {
        addNewLine();
        return super.addUnorderedList();
    }

    private void addNewLine() {
        _chunks.add(new HtmlNewlineInSource());
    }

    @Override
    public HtmlLink addLink() {
        final HtmlLink link = new HtmlLink();
        // The caller gets the inner link, which already sits in the list, so it is configured in
        // place and its output position is fixed by when it was added.
        _chunks.add(new HtmlListItem(link));
        return link;
    }

    @Override
    public HtmlText addText() {
        final HtmlText htmlText = new HtmlText();
        _chunks.add(new HtmlListItem(htmlText));
        return htmlText;
    }

    @Override
    public HtmlList withStringLiteral(final String literal) {
        final HtmlStringLiteral stringLiteral = new HtmlStringLiteral();
        _chunks.add(new HtmlListItem(stringLiteral));
        // The item is queued before its literal is set, which is harmless because only write reads
        // the literal.
        stringLiteral.withLiteral(literal);
        return this;
    }

    @Override
    public HtmlAnchor addAnchor() {
        final HtmlAnchor anchor = new HtmlAnchor();
        _chunks.add(new HtmlListItem(anchor));
        return anchor;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        // An empty list writes no tags at all, so no bare <ol></ol> or <ul></ul> reaches the page.
        if (!_chunks.isEmpty()) {
            writer.write("<");
            writer.write(_tag);
            writer.write(">");
            HtmlChunkUtil.writeChunks(_chunks, writer, outputType);
            writer.write("</");
            writer.write(_tag);
            writer.write(">\n");
        }
    }

    /**
     * This class models an &lt;li&gt;.
     *
     */
    private static final class HtmlListItem extends HtmlPrintableChunk {

        /**
         * The li tags are written around this chunk for every output type, not only for HTML.
         */
        private final HtmlPrintableChunk _text;

        public HtmlListItem(final HtmlPrintableChunk text) {
            _text = text;
        }

        @Override
        void write(final Writer writer, final OutputType outputType) throws IOException {
            writer.write("<li>");
            _text.write(writer, outputType);
            writer.write("</li>\n");
        }

    }

}
