/*
 * Base for builders that gather child chunks into _chunks in call order, which a subclass's build
 * then reads. Each add method returns the base builder type, so subclasses override them to return
 * their own type for chaining.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

abstract class HtmlChunkContainerBuilder<C extends HtmlPrintableChunk> implements HtmlPrintableChunkBuilder<C> {

    protected final List<HtmlPrintableChunk> _chunks = new ArrayList<>();

    public HtmlChunkContainerBuilder<C> addAnchor(HtmlAnchor anchor) {
        _chunks.add(anchor);
        return this;
    }

    public HtmlChunkContainerBuilder<C> addImage(HtmlImage image) {
        _chunks.add(image);
        return this;
    }

    public HtmlChunkContainerBuilder<C> addLink(HtmlLink link) {
        _chunks.add(link);
        return this;
    }

    public HtmlChunkContainerBuilder<C> addLinkBackToTopOfPage(String linkText) {
        // Links to the fragment "#TOP", with the given text as a string literal.
        _chunks.add(new HtmlLink(new HtmlStringLiteral(linkText), "#TOP"));
        return this;
    }

    public HtmlChunkContainerBuilder<C> addList(HtmlList list) {
        _chunks.add(list);
        return this;
    }

    public HtmlChunkContainerBuilder<C> addStringLiteral(String literal) {
        _chunks.add(new HtmlStringLiteral(literal));
        return this;
    }

    public HtmlChunkContainerBuilder<C> addRawHtml(String rawHtml) {
        // Uses the HtmlStringLiteral constructor with false as its first argument, unlike
        // addStringLiteral.
        _chunks.add(new HtmlStringLiteral(false, rawHtml));
        return this;
    }

    public HtmlChunkContainerBuilder<C> addChunkOperation(Supplier<? extends HtmlPrintableChunk> chunkOperation) {
        // The supplier is wrapped here, not called.
        _chunks.add(new HtmlPrintableChunkOperation(chunkOperation));
        return this;
    }
}
