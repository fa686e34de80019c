/*
 * A constant string expression. It never depends on a variable, and its estimated output size is
 * the string's length. Equality and hash use only the text and ignore the index, so two literals
 * with the same text and different indexes are equal.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Objects;

class LiteralTemplateExpression extends TemplateExpressionBase {
    private final String _value;

    LiteralTemplateExpression(String value, int index) {
        super(index);
        _value = value;
    }


    @Override
    public Object evaluate(HtmlTemplateRenderContext context) {
        return _value;
    }

    @Override
    public boolean usesVariable(String variableName) {
        return false;
    }

    @Override
    public int estimatedOutputSize() {
        return _value.length();
    }


    @Override
    public int hashCode() {
        return Objects.hash(_value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LiteralTemplateExpression expression = (LiteralTemplateExpression) o;
        return _value.equals(expression._value);
    }

    @Override
    public String toString() {
        // Quotes the value in single quotes and escapes inner quotes with a backslash: it's
        // becomes 'it\'s'.
        return "'" + _value.replace("'", "\\'") + "'";
    }
}
