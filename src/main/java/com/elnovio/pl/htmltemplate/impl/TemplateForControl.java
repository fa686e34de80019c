/*
 * Loop control: evaluates its expression once, turns the result into an Iterable, binds each
 * element to the loop variable in the context, and calls the body renderer once per element. The
 * variable is pushed before iterating and popped in finally, so the context's stack stays balanced
 * even when the body throws.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

class TemplateForControl {
    private final String _variableName;
    private final TemplateExpression _expression;

    static TemplateForControl create(String variableName, TemplateExpression expression) {
        return new TemplateForControl(variableName, expression);
    }

    private TemplateForControl(String variableName, TemplateExpression expression) {
        // Interned so that the reference comparisons on names in the render context and in
        // StringLookup match other interned copies of the same name.
        _variableName = variableName.intern();
        _expression = expression;
    }

    String getVariableName() {
        return _variableName;
    }

    boolean isConstant() {
        return _expression.isConstant();
    }

    void repeat(HtmlTemplateRenderContext context, LoopBodyRenderer renderer) throws IOException {
        context.pushForLoopVariable(_variableName);
        try {
            for (Object value : expressionAsIterable(context)) {
                context.setForLoopVariable(_variableName, value);
                renderer.render(context);
            }
        } finally {
            context.popForLoopVariable(_variableName);
        }
    }

    private Iterable<?> expressionAsIterable(HtmlTemplateRenderContext context) {
        Object value = context.evaluateExpression(_expression);
        // A null value runs the body zero times.
        if (value == null) {
            return Collections.emptyList();
        }

        if (value instanceof Iterable) {
            return (Iterable<?>) value;
        } else if (value instanceof Object[]) {
            // Arrays of primitives are not Object[], so they fall through to the error below.
            return Arrays.asList((Object[]) value);
        } else if (value instanceof Number) {
            // Truncated to int and iterated as 0 to n-1. For example 3.7 gives 0, 1 and 2, and 0
            // or a negative number gives no iterations.
            return new NumericIterable(((Number) value).intValue());
        } else {
            // Any other type throws, for example a String or a Map.
            throw new IllegalArgumentException("Cannot use :for :in to iterate " + value);
        }
    }

    interface LoopBodyRenderer {
        void render(HtmlTemplateRenderContext context) throws IOException;
    }

    private static class NumericIterable implements Iterable<Object> {
        private final int _limit;

        NumericIterable(int limit) {
            _limit = limit;
        }

        @Override
        public Iterator<Object> iterator() {
            return new Iterator<Object>() {
                private int _value = 0;

                @Override
                public boolean hasNext() {
                    return _value < _limit;
                }

                @Override
                public Object next() {
                    if (_value >= _limit) {
                        throw new NoSuchElementException("Cannot iterate beyond " + _limit);
                    }
                    return _value++;
                }
            };
        }
    }
}
