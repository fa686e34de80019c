/*
 * A fixed piece of text that always renders identically. Render appends it to whichever buffer the
 * context is writing at the time, and its full length is counted in the size estimate.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.Optional;

class LiteralTemplatePart implements TemplatePart {
    private final String _text;

    LiteralTemplatePart(String text) {
        _text = text;
    }

    @Override
    public void render(HtmlTemplateRenderContext context) throws IOException {
        context.getOutput().append(_text);
    }


    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public Optional<TrimResult> trim(TrimSite site) {
        // For either site it reports its entire text as trimmed() and gives no replacement part.
        return Optional.of(new TrimResult() {
            @Override
            public String trimmed() {
                return _text;
            }

            @Override
            public Optional<TemplatePart> modifiedPart() {
                return Optional.empty();
            }
        });
    }

    @Override
    public void estimateOutputSize(OutputSizeEstimate estimate) {
        // Counted toward start or end, depending on which side the estimate is on.
        estimate.addChars(_text.length());
    }
}
