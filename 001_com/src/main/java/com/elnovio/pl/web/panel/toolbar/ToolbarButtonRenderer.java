/*
 * Renders toolbar buttons as ordinary buttons, adding toolbar dividers, flag and shortcut
 * attributes, and a title.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.ButtonRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class ToolbarButtonRenderer extends ButtonRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    // Only inside a toolbar render context are pending dividers written, and they come before the
    // button's own markup. Other contexts skip this step.
    if (context instanceof ToolbarRenderer.ToolbarRenderContext)
    {
      ((ToolbarRenderer.ToolbarRenderContext) context).renderAnyDividers();
    }
    super.renderBegin( context, widget );
  }

  protected void renderEnd( RenderContext context, Widget widget )
  {
    super.renderEnd( context, widget );
  }

  /**
   * buttonFlags and shortcut are written only when the button is enabled for rendering and has
   * non-empty flags. The title is written in every case. The cast assumes every button rendered
   * here is a ToolbarButtonWidget.
   */
  protected void renderButtonAttributes( Writer out, ActionWidget button, RenderContext context )
  {
    super.renderButtonAttributes( out, button, context );

    ToolbarButtonWidget toolbarButton = (ToolbarButtonWidget) button;
    if (button.isEnabledForRender( context ))
    {
      String flags = toolbarButton.getFlags(context);
      if (!StringUtils.isEmpty(flags))
      {
        HTMLRenderUtil.printAttribute( out, "buttonFlags", flags);
        HTMLRenderUtil.printAttribute( out, "shortcut", context.getKeyShortcut(button));
      }
    }

    HTMLRenderUtil.printAttribute( out, "title", toolbarButton.getTooltip() );
  }
}
