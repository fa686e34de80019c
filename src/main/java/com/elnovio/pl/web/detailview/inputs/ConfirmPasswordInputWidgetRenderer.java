/*
 * Renderer for the confirm-password widget built on ChildOnlyRenderer; its only own behaviour is
 * to report a fixed content styling tag for the widget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ConfirmPasswordInputWidgetRenderer<T extends ConfirmPasswordInputWidget<?>>  extends ChildOnlyRenderer<T> implements IStyleTagRenderer {

  public ConfirmPasswordInputWidgetRenderer( RenderContext context, T widget ) {
    super(context, widget);
  }


  @Override
  public String getContentStylingTag() {
    return "ConfirmPasswordInputWidget";
  }
}
