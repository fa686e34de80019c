/*
 * Gathers list items through the inherited add methods and builds an ordered or unordered list
 * from them. The overrides only cast the base result back to HtmlListBuilder, so calls can be
 * chained without losing access to withType. The type must be set exactly once before build.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.function.Supplier;

public class HtmlListBuilder
        extends HtmlChunkContainerBuilder<HtmlList> {

    public enum Type {
        ordered,
        unordered,
    }

    private HtmlListBuilder.Type _type;

    @Override
    public HtmlListBuilder addAnchor(HtmlAnchor anchor) {
        // The cast holds because the base method returns this, which is an HtmlListBuilder.
        return (HtmlListBuilder) super.addAnchor(anchor);
    }

    @Override
    public HtmlListBuilder addImage(HtmlImage image) {
        return (HtmlListBuilder) super.addImage(image);
    }

    @Override
    public HtmlListBuilder addLink(HtmlLink link) {
        return (HtmlListBuilder) super.addLink(link);
    }

    @Override
    public HtmlListBuilder addLinkBackToTopOfPage(String linkText) {
        return (HtmlListBuilder) super.addLinkBackToTopOfPage(linkText);
    }

    @Override
    public HtmlListBuilder addList(HtmlList list) {
        return (HtmlListBuilder) super.addList(list);
    }

    @Override
    public HtmlListBuilder addStringLiteral(String literal) {
        return (HtmlListBuilder) super.addStringLiteral(literal);
    }

    @Override
    public HtmlListBuilder addRawHtml(String rawHtml) {
        return (HtmlListBuilder) super.addRawHtml(rawHtml);
    }

    @Override
    public HtmlListBuilder addChunkOperation(Supplier<? extends HtmlPrintableChunk> chunkOperation) {
        return (HtmlListBuilder) super.addChunkOperation(chunkOperation);
    }

    public HtmlListBuilder withType(Type type) {
        HtmlChunkUtil.validateAttributeIsNull(_type, "List type");
        _type = type;
        return this;
    }

    @Override
    public HtmlList build() {

        HtmlChunkUtil.validateAttributeIsNotNull(_type, "List type");

        // ordered gives an HtmlOrderedList and unordered an HtmlUnorderedList; both receive the
        // builder's own chunk list, and an empty list makes the HtmlChunkContainer constructor
        // throw IllegalStateException.
        switch (_type) {
            case ordered:
                return new HtmlOrderedList(_chunks);
            case unordered:
                return new HtmlUnorderedList(_chunks);
            default:
                throw new IllegalStateException("Unknown type: " + _type);
        }
    }
}
