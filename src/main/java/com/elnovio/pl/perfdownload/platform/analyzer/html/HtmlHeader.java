package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * Models an Html &lt;Hn&gt; tag, where {@code 1 <= n <= 6}.
 *
 */
public final class HtmlHeader extends HtmlPrintableChunk {

    /**
     * Boxed so that null means "no size yet"; write checks it is set before emitting anything.
     */
    private Integer _headerSize;

    private HtmlPrintableChunk _text;

    HtmlHeader() {
        // no-op;
    }

    /**
     * Sets the size of the header.
     *
     * @param headerSize
     *          The header size, between {@code 1} and {@code 6}, inclusive.
     */
    public HtmlHeader withHeaderSize(final int headerSize) {
        // The size is checked for null before assignment, so it is meant to be set once per
        // header.
        HtmlChunkUtil.validateAttributeIsNull(_headerSize, "Size for header");

        _headerSize = headerSize;
        return this;
    }

    /**
     * Sets the plain text of the header.
     *
     * @param text
     *          The text to display. This text is the display text not the URL.
     */
    public HtmlHeader withStringText(final String text) {
        // Text, link and anchor share the single _text slot, so only one of the three may be
        // chosen.
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");

        _text = new HtmlStringLiteral().withLiteral(text);
        return this;
    }

    /**
     * Uses a link as the content of the header.
     *
     * @return  An {@link HtmlLink}  which becomes part of this header.
     */
    public HtmlLink withLink() {
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");

        final HtmlLink link = new HtmlLink();
        _text = link;
        return link;
    }

    /**
     * Uses an anchor as the content of the header.
     *
     * @return  An {@link HtmlAnchor}  which becomes part of this header.
     */
    public HtmlAnchor withAnchor() {
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");

        final HtmlAnchor anchor = new HtmlAnchor();
        _text = anchor;
        return anchor;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        HtmlChunkUtil.validateAttributeIsNotNull(_headerSize, "Size for header");
        HtmlChunkUtil.validateChunkIsNotNull(_text, "Text for header");

        // CSV output writes nothing at all for a header, not even its text.
        if (outputType == OutputType.HTML) {
            writer.write("<h");

            // The same number opens and closes the tag, e.g. size 2 gives <h2>...</h2>.
            writer.write(_headerSize.toString());
            writer.write(">");

            _text.write(writer, outputType);

            writer.write("</h");
            writer.write(_headerSize.toString());
            writer.write(">\n");
        }
    }

}
