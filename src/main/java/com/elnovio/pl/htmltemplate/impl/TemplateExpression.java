/*
 * The contract for expressions: evaluate against a render context, index() naming the context's
 * cache slot, and containsMatch walking the expression tree. The default usesVariable and
 * isConstant are both answered through containsMatch.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.function.Predicate;

interface TemplateExpression {
    Object evaluate(HtmlTemplateRenderContext context);

    int index();

    boolean containsMatch(Predicate<TemplateExpression> predicate);

    default boolean usesVariable(String variableName) {
        return containsMatch(e -> (e instanceof VariableTemplateExpression &&
                variableName.equals(((VariableTemplateExpression) e).getVariableName())));
    }

    /**
     * Constant means that no variable expression appears anywhere in the tree.
     */
    default boolean isConstant() {
        return !containsMatch(VariableTemplateExpression.class::isInstance);
    }

    /**
     * Defaults to 0 unless an implementation overrides it.
     */
    default int estimatedOutputSize() {
        return 0;
    }
}
