/*
 * Holds the state of one render: a cache of expression values indexed by expression index, a stack
 * of loop variables, and output split into a start part and an end part. Parts write to
 * getOutput(), and switchOutputToEnd() moves writing to the end part after appending children at
 * most once. Loop variables must be pushed, set and popped in stack order. Setting or popping a
 * variable clears the cached values of every expression that uses it, so evaluateExpression
 * recomputes them against the new binding.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.HtmlTemplate;

import java.io.IOException;

class HtmlTemplateRenderContext implements HtmlTemplate.Result {
    private static final LoopVariable[] EMPTY_LOOP_VARIABLES = new LoopVariable[0];
    /**
     * Sentinel kept apart from null, because null is a valid expression or loop value. It marks a
     * cache slot that has not been computed yet, or a loop variable that has been pushed but not
     * set.
     */
    static final Object UNDEFINED = new Object();

    private static class LoopVariable {
        private final String _name;
        private Object _value;

        private LoopVariable(String name) {
            _name = name;
            _value = UNDEFINED;
        }
    }

    private final HtmlTemplateRenderMetrics _metrics;
    private final Object[] _expressionValuesByIndex;
    private final LoopVariable[] _loopVariables;

    private int _loopDepth = 0;
    private final Appendable _start;
    private boolean _childrenRendered = false;
    private Appendable _end;
    private Appendable _output;
    private final HtmlTemplate.ChildAppender _childAppender;

    static HtmlTemplateRenderContext forStringRender(HtmlTemplateRenderMetrics metrics, ExpressionValueProvider values) {
        return new HtmlTemplateRenderContext(metrics, values, null, null);
    }

    static HtmlTemplateRenderContext forAppend(HtmlTemplateRenderMetrics metrics, ExpressionValueProvider values, Appendable output, HtmlTemplate.ChildAppender childAppender) {
        return new HtmlTemplateRenderContext(metrics, values, output, childAppender);
    }

    private HtmlTemplateRenderContext(HtmlTemplateRenderMetrics metrics, ExpressionValueProvider values, Appendable output, HtmlTemplate.ChildAppender childAppender) {
        _metrics = metrics;
        _childAppender = childAppender;
        _expressionValuesByIndex = values.initialExpressionValues();
        // The stack is sized once, so at most maxLoopDepth loop variables may be pushed at the
        // same time.
        _loopVariables = metrics.maxLoopDepth() > 0 ? new LoopVariable[metrics.maxLoopDepth()] : EMPTY_LOOP_VARIABLES;
        // With a caller's Appendable, start and end share it and _end is already non-null, so
        // nothing is split. In string mode a builder sized from the metrics is used, and _end
        // stays null until the switch.
        _start = output != null ? output : new StringBuilder(metrics.estimatedStartSize());
        _end = output;
        _output = _start;
    }


    @Override
    public String start() {
        return _start.toString();
    }

    @Override
    public String end() {
        // An empty string when a string render never switched to the end part.
        return _end != null ? _end.toString() : "";
    }

    boolean childrenRendered() {
        return _childrenRendered;
    }

    Appendable getOutput() {
        return _output;
    }

    /**
     * The child appender runs only on the first call, and only if one was given. The end builder
     * is created only when _end is null, so later calls keep writing to the same end buffer.
     */
    void switchOutputToEnd() throws IOException {
        if (_childAppender != null && !_childrenRendered) {
            _childAppender.appendTo(_output);
        }
        _childrenRendered = true;
        if (_end == null) {
            _end = new StringBuilder(_metrics.estimatedEndSize());
            _output = _end;
        }
    }

    /**
     * Searches the stack from the top, so an inner loop variable hides an outer one with the same
     * name. Names are compared by reference, so the caller must pass the same String instance that
     * was pushed. If no loop variable matches, the value comes from cache slot index, and an
     * uncomputed slot reads as null.
     */
    Object getVariableValue(String name, int index) {
        for (int i = _loopDepth - 1; i >= 0; i--) {
            LoopVariable loopVariable = _loopVariables[i];
            if (loopVariable._name == name) {
                if (loopVariable._value == UNDEFINED) {
                    throw new IllegalStateException("getVariableValue called before loop variable '" + name + "' defined");
                }
                return loopVariable._value;
            }
        }
        Object value = _expressionValuesByIndex[index];
        return value == UNDEFINED ? null : value;
    }

    /**
     * Memoizes: the expression is evaluated only while its slot is UNDEFINED. The result,
     * including null, is stored until a loop variable change clears it.
     */
    Object evaluateExpression(TemplateExpression expression) {
        Object value = _expressionValuesByIndex[expression.index()];
        if (value == UNDEFINED) {
            value = expression.evaluate(this);
            _expressionValuesByIndex[expression.index()] = value;
        }
        return value;
    }

    /**
     * A Boolean is used as it is, and any other non-null value counts as true. For example "" or 0
     * give true, and only null gives false.
     */
    boolean evaluateExpressionAsBoolean(TemplateExpression expression) {
        Object value = evaluateExpression(expression);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return value != null;
        }
    }

    void pushForLoopVariable(String variableName) {
        _loopVariables[_loopDepth++] = new LoopVariable(variableName);
    }

    /**
     * Clears the values cached under the previous element before binding the new one, so
     * expressions that depend on the variable are recomputed on each iteration.
     */
    void setForLoopVariable(String variableName, Object value) {
        LoopVariable loopVariable = verifyIsCurrentLoopVariable(variableName, "set");
        removeCachedValuesFor(loopVariable);
        loopVariable._value = value;
    }

    void popForLoopVariable(String variableName) {
        verifyIsCurrentLoopVariable(variableName, "pop");
        // Clears the values computed with the popped binding so the outer scope does not see them.
        // The slot is then nulled.
        removeCachedValuesFor(_loopVariables[--_loopDepth]);
        _loopVariables[_loopDepth] = null;
    }

    private LoopVariable verifyIsCurrentLoopVariable(String variableName, String operation) {
        LoopVariable top = _loopDepth > 0 ? _loopVariables[_loopDepth - 1] : null;
        // Also a reference comparison. Calls on an empty stack, or with a name other than the top
        // one, throw.
        if (top == null || top._name != variableName) {
            throw new IllegalStateException("Cannot " + operation + " variable that is not on top of stack");
        }
        return top;
    }

    private void removeCachedValuesFor(LoopVariable loopVariable) {
        // A variable that was never set cannot have contributed to any cached value.
        if (loopVariable._value == UNDEFINED) {
            return;
        }

        // Resets every cached slot whose index is in the variable's dependency set back to
        // UNDEFINED.
        ExpressionIndexSet expressionsUsingLoopVariable = _metrics.expressionsUsingLoopVariable(loopVariable._name);
        for (int i = 0; i < _expressionValuesByIndex.length; i++) {
            Object value = _expressionValuesByIndex[i];
            if (value != UNDEFINED && expressionsUsingLoopVariable.contains(i)) {
                _expressionValuesByIndex[i] = UNDEFINED;
            }
        }
    }
}
