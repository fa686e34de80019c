/*
 * Stores the cache slot index. Its containsMatch tests only this node, so expressions with
 * subexpressions must override it to include their children.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.function.Predicate;

abstract class TemplateExpressionBase implements TemplateExpression {
    private final int _index;

    TemplateExpressionBase(int index) {
        _index = index;
    }

    @Override
    public boolean containsMatch(Predicate<TemplateExpression> predicate) {
        return predicate.test(this);
    }

    @Override
    public int index() {
        return _index;
    }
}
