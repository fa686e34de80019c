/*
 * Text that is written only when an expression's value is not empty. Empty means null, the empty
 * string, or an HtmlAppender whose isEmpty() is true.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;

class OptionalSeparatorTemplatePart implements TemplatePart {
    private final TemplateExpression _expression;
    private final String _text;

    OptionalSeparatorTemplatePart(TemplateExpression expression, String text) {
        _expression = expression;
        _text = text;
    }

    @Override
    public void render(HtmlTemplateRenderContext context) throws IOException {
        // For example, the value "a" appends the text. Boolean false also appends it, because
        // false is not one of the empty cases.
        if (!isEmpty(context.evaluateExpression(_expression))) {
            context.getOutput().append(_text);
        }
    }

    @Override
    public boolean isConstant() {
        return _expression.isConstant();
    }

    @Override
    public void estimateOutputSize(OutputSizeEstimate estimate) {
        // Always counts the text, as if it were written.
        estimate.addChars(_text.length());
    }

    private boolean isEmpty(Object expressionValue) {
        return expressionValue == null ||
                "".equals(expressionValue) ||
                expressionValue instanceof HtmlAppender && ((HtmlAppender) expressionValue).isEmpty();
    }
}
