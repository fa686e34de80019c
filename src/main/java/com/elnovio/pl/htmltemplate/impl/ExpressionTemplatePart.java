/*
 * Writes the value of one expression into the output, escaped according to where it appears in the
 * HTML. Null values write nothing. HtmlAppender values write themselves for that position, and any
 * other value is written through its string form.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.escape.HtmlEscaping;

import java.io.IOException;

/**
 * A single expression.
 */
class ExpressionTemplatePart implements TemplatePart {
  /**
   * Where in the document the value lands; it selects the escaping.
   */
  private final HtmlAppender.Context _context;
  private final TemplateExpression _expression;

  ExpressionTemplatePart(HtmlAppender.Context context, TemplateExpression expression) {
    _context = context;
    _expression = expression;
  }

  Object expressionValue(HtmlTemplateRenderContext context) {
    return context.evaluateExpression(_expression);
  }

  @Override
  public void render(HtmlTemplateRenderContext context) throws IOException {
    Object expressionValue = context.evaluateExpression(_expression);
    if (expressionValue == null) {
      return;
    }

    Appendable output = context.getOutput();
    if (expressionValue instanceof HtmlAppender) {
      ((HtmlAppender)expressionValue).appendTo(output, _context);
    } else {
      renderAsString(output, expressionValue);
    }
  }

  @Override
  public boolean isConstant() {
    return _expression.isConstant();
  }

  @Override
  public void estimateOutputSize(OutputSizeEstimate estimate) {
    estimate.addChars(_expression.estimatedOutputSize());
  }

  /**
   * Inside a start tag only HtmlAppender values are accepted, so a plain value throws here. Script
   * and style contents are appended without escaping.
   */
  private void renderAsString(Appendable output, Object expressionValue) throws IOException {
    switch (_context) {
      case TAG:
        throw new IllegalArgumentException("Expression within tag must evaluate to an HtmlAttributeBuilder");
      case ATTRIBUTE_VALUE:
        HtmlEscaping.appendAttributeValue(output, expressionValue.toString());
        break;
      case INPUT_VALUE:
        HtmlEscaping.appendInputValue(output, expressionValue.toString());
        break;
      case HTML:
        HtmlEscaping.appendHtmlWithLineBreaks(output, expressionValue.toString());
        break;
      case HTML_PRESERVE_WHITESPACE:
        HtmlEscaping.appendHtmlNoLineBreaks(output, expressionValue.toString());
        break;
      case JAVA_SCRIPT:
      case CSS:
        output.append(expressionValue.toString());
        break;
    }
  }
}
