/*
 * Renders an image button through the image template, and replaces the thumbnail click handling
 * with the action helper's click attributes.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders an image action widget
 */
public class ImageActionWidgetRenderer<T extends ImageActionWidget<?>> extends ImageWidgetRenderer<T> {
  private ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public ImageActionWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected void populateActionAttributes(HtmlAttributeBuilder attrBuilder) {
    _actionHelper.addActionExtraAttributes(attrBuilder, "click");
  }

  @Override
  protected boolean usesThumb() {
    // Forced to false so primaryUrl is always the full image URL, even when a thumb URL was found.
    return false;
  }
}
