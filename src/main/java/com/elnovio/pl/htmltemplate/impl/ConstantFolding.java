/*
 * Pre-renders runs of constant template parts into literal text so that they are not re-rendered
 * each time. `fold` groups consecutive constant parts, and `foldPending` renders each group into a
 * fresh string render context whose expression values are all `UNDEFINED`. The result is split
 * into a start literal, a children placeholder if one was rendered, and an end literal. If any
 * constant part fails to render, the whole input list is returned unchanged.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folds constant parts of a template by rendering them into literal parts.
 */
class ConstantFolding
{
  /**
   * Renders each run of consecutive constant parts into literals.
   * Returns the original parts if rendering a constant part fails.
   */
  static List<TemplatePart> fold(List<TemplatePart> parts, HtmlTemplateRenderMetrics metrics)
  {
    // `RenderException` from any run jumps to the catch, so one failed run cancels folding for
    // every run in the list.
    try
    {
      var result = new ArrayList<TemplatePart>();
      var pendingConstants = new ArrayList<TemplatePart>();
      for (var part : parts)
      {
        if (part.isConstant())
        {
          pendingConstants.add(part);
        }
        else
        {
          // The pending run is flushed before the non-constant part, which keeps the original
          // order of the output.
          result.addAll(foldPending(pendingConstants, metrics));
          pendingConstants.clear();
          result.add(part);
        }
      }
      // Constants after the last non-constant part form a final run.
      result.addAll(foldPending(pendingConstants, metrics));
      return result;
    }
    catch (RenderException e)
    {
      return parts;
    }
  }

  private static List<TemplatePart> foldPending(List<TemplatePart> pendingConstants, HtmlTemplateRenderMetrics metrics)
  {
    // nothing to gain when the constants are already only literals around a children placeholder
    if (isAlreadyMinimal(pendingConstants))
      return pendingConstants;

    // Each run gets a new context, so output from one run never leaks into another.
    var renderContext = createRenderContext(metrics);
    for (var constant : pendingConstants)
    {
      try
      {
        constant.render(renderContext);
      }
      catch (Exception e)
      {
        // Any failure becomes the private marker exception that `fold` catches to fall back to the
        // original parts.
        throw new RenderException();
      }
    }
    return convertTemplateResultToLiterals(renderContext);
  }

  private static boolean isAlreadyMinimal(List<TemplatePart> constants)
  {
    return switch (constants.size())
    {
      case 0 -> true;
      case 1 -> constants.get(0) instanceof LiteralTemplatePart || constants.get(0) instanceof ChildrenTemplatePart;
      case 2 ->
        constants.get(0) instanceof LiteralTemplatePart && constants.get(1) instanceof ChildrenTemplatePart ||
        constants.get(0) instanceof ChildrenTemplatePart && constants.get(1) instanceof LiteralTemplatePart;
      // Only the shape literal, children, literal counts as minimal for three parts; for example
      // [literal "<p", constant attribute, literal ">"] is rendered into the single literal "<p
      // ...>".
      case 3 -> constants.get(0) instanceof LiteralTemplatePart && constants.get(1) instanceof ChildrenTemplatePart && constants.get(2) instanceof LiteralTemplatePart;
      default -> false;
    };
  }

  private static List<TemplatePart> convertTemplateResultToLiterals(HtmlTemplateRenderContext renderContext)
  {
    var literals = new ArrayList<TemplatePart>();

    // Text rendered before the children placeholder becomes the start literal, and text after it
    // becomes the end literal.
    addLiteral(literals, renderContext.start());
    if (renderContext.childrenRendered())
      literals.add(ChildrenTemplatePart.get());
    addLiteral(literals, renderContext.end());

    return literals;
  }

  private static void addLiteral(List<TemplatePart> parts, String value)
  {
    // Empty output adds no literal, so a run that renders nothing folds to an empty list.
    if (!value.isEmpty())
      parts.add(new LiteralTemplatePart(value));
  }

  private static HtmlTemplateRenderContext createRenderContext(HtmlTemplateRenderMetrics metrics)
  {
    return HtmlTemplateRenderContext.forStringRender(metrics, new EmptyExpressionValueProvider(metrics));
  }

  private ConstantFolding()
  {
    throw new UnsupportedOperationException("Must not be instantiated");
  }

  static class EmptyExpressionValueProvider implements ExpressionValueProvider
  {
    private final HtmlTemplateRenderMetrics _metrics;

    EmptyExpressionValueProvider(HtmlTemplateRenderMetrics metrics)
    {
      _metrics = metrics;
    }

    @Override
    public Object[] initialExpressionValues()
    {
      // There is one slot per expression, and each is `UNDEFINED` because there is no real data
      // when folding.
      var values = new Object[_metrics.expressionCount()];
      Arrays.fill(values, HtmlTemplateRenderContext.UNDEFINED);
      return values;
    }
  }

  private static class RenderException extends RuntimeException
  {
  }
}
