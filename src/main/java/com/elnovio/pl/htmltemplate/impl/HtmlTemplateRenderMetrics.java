/*
 * Computes, once from a part tree and its expression set, the figures that each render context
 * reads. These are buffer sizes for the start and end output, the expression count, the maximum
 * loop depth, a lookup from each loop variable name to the indexes of the expressions using it
 * (which the context uses to clear its cache), and a lookup from variable name to the index of its
 * variable expression. clashCount adds up the collisions in both lookups.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

class HtmlTemplateRenderMetrics {
    static final int STANDARD_BUILDER_SIZE = 16;

    private final int _estimatedStartSize;
    private final int _estimatedEndSize;
    private final int _expressionCount;
    private final StringLookup<ExpressionIndexSet> _expressionsUsingLoopVariablesByName;
    private final StringLookup<Integer> _variableExpressionIndexesByName;
    private final int _maxLoopDepth;

    HtmlTemplateRenderMetrics(TemplatePart root, Set<TemplateExpression> expressions, Set<String> loopVariableNames, int maxLoopDepth) {
        if (root != null) {
            OutputSizeEstimate estimate = new OutputSizeEstimate();
            root.estimateOutputSize(estimate);
            // Rounds the estimate up to a power of two with a floor of 16. For example 100 chars
            // gives 128, and 5 gives 8, which is raised to 16.
            _estimatedStartSize = Math.max(StringLookup.nextPowerOfTwo(estimate.startSize()), STANDARD_BUILDER_SIZE);
            _estimatedEndSize = Math.max(StringLookup.nextPowerOfTwo(estimate.endSize()), STANDARD_BUILDER_SIZE);
        } else {
            // Without a root part both buffers use the default size.
            _estimatedEndSize = _estimatedStartSize = STANDARD_BUILDER_SIZE;
        }

        _expressionCount = expressions.size();
        _expressionsUsingLoopVariablesByName = findLoopVariableUsage(expressions, loopVariableNames);
        _variableExpressionIndexesByName = findVariableExpressionIndexes(expressions);

        _maxLoopDepth = maxLoopDepth;
    }

    int estimatedStartSize() {
        return _estimatedStartSize;
    }

    int estimatedEndSize() {
        return _estimatedEndSize;
    }

    int expressionCount() {
        return _expressionCount;
    }

    ExpressionIndexSet expressionsUsingLoopVariable(String variable) {
        // A name that is not a loop variable maps to the empty set, so popping or setting it
        // clears nothing.
        return _expressionsUsingLoopVariablesByName.getOrDefault(variable, ExpressionIndexSet.EMPTY);
    }

    int maxLoopDepth() {
        return _maxLoopDepth;
    }

    int clashCount() {
        return _variableExpressionIndexesByName.clashCount() + _expressionsUsingLoopVariablesByName.clashCount();
    }

    /**
     * Returns null when no variable expression has this name.
     */
    Integer variableIndex(String variableName) {
        return _variableExpressionIndexesByName.get(variableName);
    }

    private StringLookup<ExpressionIndexSet> findLoopVariableUsage(Set<TemplateExpression> expressions, Set<String> loopVariableNames) {
        // For each loop variable name, collects the indexes of the expressions whose tree contains
        // a variable expression with that name.
        return StringLookup.create(loopVariableNames.stream().collect(Collectors.toMap(
                Function.identity(),
                name -> ExpressionIndexSet.create(expressions.stream().filter(e -> e.usesVariable(name)).mapToInt(TemplateExpression::index), expressions.size())
        )));
    }

    private StringLookup<Integer> findVariableExpressionIndexes(Set<TemplateExpression> expressions) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so each variable name
        // may appear in at most one VariableTemplateExpression of the set.
        return StringLookup.create(expressions.stream()
                .filter(e -> e instanceof VariableTemplateExpression)
                .map(e -> (VariableTemplateExpression) e)
                .collect(Collectors.toMap(VariableTemplateExpression::getVariableName, TemplateExpressionBase::index))
        );
    }
}
