/*
 * Marks where a template's children go; rendering it and estimating its size both switch to the
 * part after the children.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;

/**
 * Represents children placeholder in a template.
 */
class ChildrenTemplatePart implements TemplatePart
{
  /**
   * It has no state, so one shared instance serves every template.
   */
  private static final ChildrenTemplatePart INSTANCE = new ChildrenTemplatePart();

  static ChildrenTemplatePart get()
  {
    return INSTANCE;
  }

  private ChildrenTemplatePart()
  {
  }

  @Override
  public void render(HtmlTemplateRenderContext context) throws IOException
  {
    // Everything rendered after this point goes to the part of the output that follows the
    // children.
    context.switchOutputToEnd();
  }

  @Override
  public boolean isConstant()
  {
    return true;
  }

  @Override
  public boolean containsChildren()
  {
    return true;
  }

  @Override
  public void estimateOutputSize(OutputSizeEstimate estimate)
  {
    estimate.switchToEnd();
  }
}
