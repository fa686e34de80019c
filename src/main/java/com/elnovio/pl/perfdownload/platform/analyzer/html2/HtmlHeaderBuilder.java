/*
 * Builds an HtmlHeader from a size and one text chunk. Text, link and anchor all fill the same
 * field, so only one of withText, withLink and withAnchor may be called, and a second call throws
 * IllegalStateException.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public class HtmlHeaderBuilder implements HtmlPrintableChunkBuilder<HtmlHeader> {

    private Integer _headerSize;
    private HtmlPrintableChunk _text;

    public HtmlHeaderBuilder withHeaderSize(int headerSize) {
        HtmlChunkUtil.validateAttributeIsNull(_headerSize, "Size for header");
        _headerSize = headerSize;
        return this;
    }

    public HtmlHeaderBuilder withText(String text) {
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");
        _text = new HtmlStringLiteral(text);
        return this;
    }

    public HtmlHeaderBuilder withLink(HtmlLink link) {
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");
        _text = link;
        return this;
    }

    public HtmlHeaderBuilder withAnchor(HtmlAnchor anchor) {
        HtmlChunkUtil.validateChunkIsNull(_text, "Text for header");
        _text = anchor;
        return this;
    }

    @Override
    public HtmlHeader build() {
        // A missing size or text is reported by the HtmlHeader constructor.
        return new HtmlHeader(_headerSize, _text);
    }
}
