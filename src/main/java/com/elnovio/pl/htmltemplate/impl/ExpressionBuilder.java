/*
 * Turns parsed expression trees into TemplateExpression objects and deduplicates them, so equal
 * sub-expressions across a template share one instance and one index. Each new expression takes
 * the current map size as its index. This yields indexes 0 to n-1, which getExpressions verifies
 * before returning the set.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.antlr.HtmlParser;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Builds normalized TemplateExpression instances from their tree nodes.
 */
class ExpressionBuilder {
  /**
   * Maps each expression to its canonical instance; relies on equals and hashCode ignoring the
   * index, so a duplicate with a different index still finds the first one.
   */
  private Map<TemplateExpression, TemplateExpression> _normalizedExpressions = new HashMap<>();

  /**
   * @return Obtains the set of expressions in this builder.
   */
  Set<TemplateExpression> getExpressions() {
    verifyExpressionIndexes();

    return _normalizedExpressions.keySet();
  }

  /**
   * Obtains an instance of a TemplateExpression corresponding to the provided HTML parse
   * tree node.
   *
   * @param ctx The node.
   * @return A template expression equal to the expression.
   */
  TemplateExpression buildExpression(HtmlParser.ExpressionContext ctx) {
    // Children are built before index() is read, since Java evaluates arguments left to right, so
    // a parent's index comes after all its newly added children. Example: "a.b and a.b" gives a=0
    // and a.b=1; the second a.b reuses both, so the and gets 2.
    if (ctx instanceof HtmlParser.NotExpressionContext) {
      HtmlParser.NotExpressionContext notExpressionContext = (HtmlParser.NotExpressionContext)ctx;
      return normalize(new NotTemplateExpression(buildPath(notExpressionContext.namePath()), index()));
    } else if (ctx instanceof HtmlParser.AndExpressionContext) {
      HtmlParser.AndExpressionContext andExpressionContext = (HtmlParser.AndExpressionContext)ctx;
      return normalize(new BinaryTemplateExpression(
          BinaryTemplateExpression.Operation.AND,
          buildExpression(andExpressionContext.expression(0)),
          buildExpression(andExpressionContext.expression(1)),
          index()));
    } else if (ctx instanceof HtmlParser.OrExpressionContext) {
      HtmlParser.OrExpressionContext orExpressionContext = (HtmlParser.OrExpressionContext)ctx;
      return normalize(new BinaryTemplateExpression(
          BinaryTemplateExpression.Operation.OR,
          buildExpression(orExpressionContext.expression(0)),
          buildExpression(orExpressionContext.expression(1)),
          index()));
    } else if (ctx instanceof HtmlParser.TernaryExpressionContext) {
      HtmlParser.TernaryExpressionContext ternaryExpressionContext = (HtmlParser.TernaryExpressionContext)ctx;
      return normalize(new TernaryTemplateExpression(
          buildExpression(ternaryExpressionContext.expression(0)),
          buildExpression(ternaryExpressionContext.expression(1)),
          ternaryExpressionContext.EXPRESSION_ELSE() != null
              ? buildExpression(ternaryExpressionContext.expression(2))
              : null,
          index()));
    } else if (ctx instanceof HtmlParser.PathExpressionContext) {
      HtmlParser.PathExpressionContext pathExpressionContext = (HtmlParser.PathExpressionContext)ctx;
      // buildPath already normalizes, so no extra normalize is needed here.
      return buildPath(pathExpressionContext.namePath());
    } else if (ctx instanceof HtmlParser.LiteralExpressionContext) {
      HtmlParser.LiteralExpressionContext literalExpressionContext = (HtmlParser.LiteralExpressionContext)ctx;
      return buildLiteral(literalExpressionContext);
    } else if (ctx instanceof HtmlParser.SubExpressionContext) {
      HtmlParser.SubExpressionContext subExpressionContext = (HtmlParser.SubExpressionContext)ctx;
      // Parentheses add no node; the inner expression is returned directly.
      return buildExpression(subExpressionContext.expression());
    } else {
      throw new IllegalStateException("Unknown expression type: " + ctx);
    }
  }

  /**
   * A discarded duplicate does not grow the map, so its index is reused by the next new
   * expression.
   */
  private int index() {
    return _normalizedExpressions.size();
  }

  /**
   * With count keys, every index being below count and none repeating means the indexes are
   * exactly 0 to count-1.
   */
  private void verifyExpressionIndexes() {
    int count = _normalizedExpressions.size();
    BitSet bitSet = new BitSet(count);
    for (TemplateExpression expression : _normalizedExpressions.keySet()) {
      int index = expression.index();
      if (index < count && !bitSet.get(index)) {
        bitSet.set(index);
      } else {
        throw new IllegalStateException("Expression '" + expression + "' has invalid index: " + index);
      }
    }
  }

  /**
   * Builds the chain left to right: "a.b.c" becomes field c of field b of variable a, with each
   * link normalized.
   */
  private TemplateExpression buildPath(HtmlParser.NamePathContext ctx) {
    TemplateExpression result = normalize(new VariableTemplateExpression(
        ctx.variableName().getText(),
        index()));
    for (HtmlParser.FieldAccessContext fieldAccessContext : ctx.fieldAccess()) {
      result = normalize(new FieldTemplateExpression(
          result,
          fieldAccessContext.EXPRESSION_NAME().getText(),
          index()));
    }
    return result;
  }

  private TemplateExpression buildLiteral(HtmlParser.LiteralExpressionContext ctx) {
    String fullLiteral = ctx.getText();
    // Drops the first and last characters, the enclosing quotes, and turns \' into '; for example,
    // 'it\'s' becomes it's.
    String literalBody = fullLiteral.substring(1, fullLiteral.length() - 1).replace("\\'", "'");
    return normalize(new LiteralTemplateExpression(literalBody, index()));
  }

  private TemplateExpression normalize(TemplateExpression expression) {
    // Returns the stored instance if an equal one exists, otherwise stores and returns the new
    // one.
    TemplateExpression existing = _normalizedExpressions.putIfAbsent(expression, expression);
    return existing != null ? existing : expression;
  }
}
