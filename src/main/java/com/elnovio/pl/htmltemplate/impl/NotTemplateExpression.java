/*
 * Logical negation of another expression. The inner expression is evaluated through the context,
 * so its value is cached and its truthiness rules apply. containsMatch tests both this node and
 * the inner tree, so usesVariable and isConstant see through the negation. Equality compares only
 * the inner expression.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Objects;
import java.util.function.Predicate;

class NotTemplateExpression extends TemplateExpressionBase {
    private final TemplateExpression _other;

    NotTemplateExpression(TemplateExpression other, int index) {
        super(index);
        _other = other;
    }

    @Override
    public Object evaluate(HtmlTemplateRenderContext context) {
        // For example, an inner null gives true, while an inner "" or 0 gives false, because any
        // non-null non-Boolean is true.
        return !context.evaluateExpressionAsBoolean(_other);
    }

    @Override
    public boolean containsMatch(Predicate<TemplateExpression> predicate) {
        return super.containsMatch(predicate) || _other.containsMatch(predicate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NotTemplateExpression expression = (NotTemplateExpression) o;
        return _other.equals(expression._other);
    }

    @Override
    public String toString() {
        return "!" + _other;
    }
}
