/*
 * Builds and renders one HTML attribute in the form name='value'. The `Builder` collects literal
 * text and expression parts in source order. For `class` and `style` it handles a separator at the
 * end of a literal: the separator is held back, then either prepended to the next literal or
 * placed before the next expression as an optional separator part. `build` folds runs of constant
 * parts into literals. When rendering, the attribute is dropped if its condition is false, or if
 * its sole part is an expression whose value is null, false or an empty `HtmlAppender`; a sole
 * value of `Boolean.TRUE` renders only the bare name.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Renders attribute and value into the output.
 */
class AttributeTemplatePart implements TemplatePart
{
  private static final char QUOTE = '\'';
  private static final String ATTRIBUTE_VALUE_PREFIX = "='";
  /**
   * "='" plus the closing quote is 3 characters, and the size estimate adds this to the name
   * length.
   */
  private static final int ATTRIBUTE_VALUE_PREFIX_AND_SUFFIX_LENGTH = (ATTRIBUTE_VALUE_PREFIX + QUOTE).length();

  static Builder builder(String name, boolean isInInput)
  {
    return new Builder(name, isInInput);
  }

  static class Builder
  {
    /**
     * Only `class` (space) and `style` (semicolon) get separator handling; for other attributes
     * `separator()` returns null.
     */
    private static final Map<String, String> SEPARATORS_BY_ATTRIBUTE_NAME = separatorsByAttributeName();
    private static final Pattern LEADING_WHITESPACE_PATTERN = Pattern.compile("^\\s+");

    private final String _name;
    private final boolean _isInInput;
    private TemplateExpression _condition = null;
    private final List<TemplatePart> _valueParts = new ArrayList<>();
    /**
     * True when the last literal ended with the separator and that separator was cut off and is
     * waiting for whatever comes next.
     */
    private boolean _separatorPending = false;

    private Builder(String name, boolean isInInput)
    {
      _name = name;
      _isInInput = isInInput;
    }

    void setCondition(TemplateExpression expression)
    {
      _condition = expression;
    }

    void addValueExpression(TemplateExpression expression)
    {
      // A separator held back from the previous literal is placed before the expression as an
      // optional part, not as plain text.
      addSeparatorBeforeExpressionIfNeeded(expression);
      _valueParts.add(new ExpressionTemplatePart(getExpressionContext(), expression));
    }

    void addValueText(String text)
    {
      // Leading whitespace is stripped before the separator is handled, so a conditional value
      // such as " big" is first reduced to "big".
      text = handleSeparator(stripLeadingWhitespaceAfterCondition(text));
      if (text.isEmpty())
        return;

      _valueParts.add(new LiteralTemplatePart(text));
    }

    AttributeTemplatePart build(HtmlTemplateRenderMetrics metrics)
    {
      // The metrics are passed to `ConstantFolding`, which uses them to size the expression values
      // it renders with.
      return new AttributeTemplatePart(_name, _condition, ConstantFolding.fold(_valueParts, metrics));
    }

    private HtmlAppender.Context getExpressionContext()
    {
      // Only the `value` attribute inside an input gets the `INPUT_VALUE` context; every other
      // case uses `ATTRIBUTE_VALUE`.
      return _isInInput && "value".equals(_name) ? HtmlAppender.Context.INPUT_VALUE : HtmlAppender.Context.ATTRIBUTE_VALUE;
    }

    private String stripLeadingWhitespaceAfterCondition(String text)
    {
      // Applies only to the first value part of an attribute that has a condition; text after an
      // existing part keeps its whitespace.
      return _valueParts.isEmpty() && _condition != null ? LEADING_WHITESPACE_PATTERN.matcher(text).replaceFirst("") : text;
    }

    /**
     * Trace for `class`: "a b " ends with " ", becomes "a b" and sets pending; a following "c"
     * becomes " c" and clears pending. A separator still pending at the end is never written.
     */
    private String handleSeparator(String text)
    {
      var separator = separator();
      // Empty text leaves the pending flag as it is, so a separator can carry over an empty
      // literal.
      if (separator == null || text.isEmpty())
        return text;

      if (_separatorPending)
      {
        text = separator + text;
        _separatorPending = false;
      }

      if (text.endsWith(separator))
      {
        text = text.substring(0, text.length() - separator.length());
        _separatorPending = true;
      }

      return text;
    }

    private void addSeparatorBeforeExpressionIfNeeded(TemplateExpression expression)
    {
      if (!_separatorPending)
        return;

      _valueParts.add(new OptionalSeparatorTemplatePart(expression, separator()));
      _separatorPending = false;
    }

    private String separator()
    {
      return SEPARATORS_BY_ATTRIBUTE_NAME.get(_name);
    }
  }

  private final String _name;
  private final TemplateExpression _condition;
  private final List<TemplatePart> _valueParts;
  /**
   * Set only when exactly one value part remains after folding and that part is an expression; it
   * drives both omission and the bare-name flag form.
   */
  private final ExpressionTemplatePart _onlyExpressionPart;

  AttributeTemplatePart(String name, TemplateExpression condition, List<TemplatePart> valueParts)
  {
    _name = name;
    _condition = condition;
    _valueParts = new ArrayList<>(valueParts);
    // Computed from the folded list, so a single literal or a mix of parts leaves this null.
    _onlyExpressionPart = getOnlyExpressionPart(valueParts);
  }

  @Override
  public void render(HtmlTemplateRenderContext context) throws IOException
  {
    if (!shouldRender(context))
      return;

    var output = context.getOutput();
    output.append(" ").append(_name);
    // Example: an expression value `Boolean.TRUE` on `disabled` renders " disabled" with no
    // ='...'.
    if (isFlagAttribute(context))
    {
      //ignore the rest of the value parts. we just need the attribute name to be there.
      return;
    }

    output.append(ATTRIBUTE_VALUE_PREFIX);
    for (var valuePart : _valueParts)
    {
      valuePart.render(context);
    }
    output.append(QUOTE);
  }

  @Override
  public boolean isConstant()
  {
    // An attribute counts as constant only when its condition is absent or constant and every
    // value part is constant, which lets an enclosing fold turn it into literal text.
    return (_condition == null || _condition.isConstant()) &&
           _valueParts.stream().allMatch(TemplatePart::isConstant);
  }

  @Override
  public void estimateOutputSize(OutputSizeEstimate estimate)
  {
    estimate.addChars(_name.length() + ATTRIBUTE_VALUE_PREFIX_AND_SUFFIX_LENGTH);
    for (var valuePart : _valueParts)
      valuePart.estimateOutputSize(estimate);
  }

  private static Map<String, String> separatorsByAttributeName()
  {
    var separatorsByAttributeName = new HashMap<String, String>();
    separatorsByAttributeName.put("class", " ");
    separatorsByAttributeName.put("style", ";");

    return Collections.unmodifiableMap(separatorsByAttributeName);
  }

  private ExpressionTemplatePart getOnlyExpressionPart(List<TemplatePart> valueParts)
  {
    return valueParts.size() == 1 && valueParts.get(0) instanceof ExpressionTemplatePart ? ((ExpressionTemplatePart)valueParts.get(0)) : null;
  }

  private boolean shouldRender(HtmlTemplateRenderContext context)
  {
    if (_onlyExpressionPart != null)
    {
      var expressionValue = _onlyExpressionPart.expressionValue(context);
      // The empty string is not an `HtmlAppender`, so it still renders as name=''. Only null,
      // FALSE or an empty appender suppress the attribute.
      return expressionValue != null && !Boolean.FALSE.equals(expressionValue) && (!(expressionValue instanceof HtmlAppender) || !((HtmlAppender)expressionValue).isEmpty());
    }

    // When a sole expression part exists, the check above decides, and `_condition` is not
    // evaluated at all.
    return _condition == null || context.evaluateExpressionAsBoolean(_condition);
  }

  private boolean isFlagAttribute(HtmlTemplateRenderContext context)
  {
    return _onlyExpressionPart != null && Boolean.TRUE.equals(_onlyExpressionPart.expressionValue(context));
  }
}
