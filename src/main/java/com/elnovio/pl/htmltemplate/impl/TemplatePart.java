/*
 * The contract for nodes of the render tree: render writes to the context's current output,
 * isConstant reports independence from variables, and estimateOutputSize adds to a running
 * estimate. By default a part has no children and cannot be trimmed, because trim returns an empty
 * Optional.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.Optional;

interface TemplatePart {
    void render(HtmlTemplateRenderContext context) throws IOException;

    boolean isConstant();

    default boolean containsChildren() {
        return false;
    }

    interface TrimResult {
        String trimmed();
        Optional<TemplatePart> modifiedPart();
    }

    enum TrimSite {START, END}

    default Optional<TrimResult> trim(TrimSite site) {
        return Optional.empty();
    }

    void estimateOutputSize(OutputSizeEstimate estimate);
}
