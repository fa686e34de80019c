/*
 * Renders a confirm-password widget through ChildOnlyRenderer and reports
 * "ConfirmPasswordInputWidget" as its content styling tag, so that style container's rules apply
 * to its content.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ConfirmPasswordInputWidgetRenderer<T extends ConfirmPasswordInputWidget<?>> extends ChildOnlyRenderer<T> implements IStyleContainerRenderer {

  public ConfirmPasswordInputWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag() {
    return "ConfirmPasswordInputWidget";
  }

}
