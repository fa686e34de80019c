/*
 * Renders a menu icon as a span with a dropdown image that opens a popup menu. renderBegin opens
 * the span with the widget's tooltip and writes one non-breaking space. It then renders the menu
 * with the enabled state from ActionRenderer and adds any shortcut registered for the widget, and
 * renderEnd closes the span. Both invoke-script methods build the same MenuImpl_showMenu call on
 * the render id.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.KeyShortcutRenderUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.DynamicMenuRenderUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.html.SpanRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class MenuIconRenderer extends ActionRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    Writer out = context.getOut();

    MenuIconWidget miw = (MenuIconWidget)widget;
    // The id gets a _container suffix, which keeps it distinct from the bare render id used in the
    // menu script and the shortcut.
    HTMLRenderUtil.printStartTag( out, "span",
                                  "id", widget.getRenderId( context ) + "_container",
                                  "title", miw.getTooltip() );

    writeSpacers( context, 1 );

    // The invoke script comes from getInvokeEventJS, so a click calls MenuImpl_showMenu with the
    // render id as a quoted string literal.
    DynamicMenuRenderUtil.renderMenu( context, miw,
            getInvokeEventJS( miw, context, true /* -- unused, for superclass only */ ),
            DynamicMenuRenderUtil.Style.DETAILVIEW_POPUP_MENU,
            ImageConstants.WEB_BUTTON_DROPDOWN.getTag( PLDisplayKeys.Java_Web_Image_WebButtonDropdown_AltText.localize() ),
            isRenderActionAsEnabled( miw, context ) );

    KeyShortcutRenderUtil.renderMenuShortcut( context.getKeyShortcut( miw ),
                                              widget.getRenderId( context ),
                                              context );
  }

  public void renderEnd( RenderContext context, Widget widget )
  {
    Writer out = context.getOut();
    SpanRenderUtil.printSpanEnd( out );
  }

  public void writeInvokeEventJS( ActionWidget actionWidget, RenderContext context, WriteEscape escape, boolean writesNothingIfDisabled )
  {
    Writer out = context.getOut();

    // Each of the three pieces goes through the escape, including the quoted id literal.
    escape.writeEscaped( out, "MenuImpl_showMenu(" );
    escape.writeEscaped( out, JavaScriptRenderUtil.stringLiteral( actionWidget.getRenderId( context ) ) );
    escape.writeEscaped( out, ")" );
  }

  public String getInvokeEventJS( ActionWidget actionWidget, RenderContext context, boolean forMenuItem /* -- unused */ )
  {
    return "MenuImpl_showMenu(" + JavaScriptRenderUtil.stringLiteral( actionWidget.getRenderId( context ) ) + ")";
  }

  private void writeSpacers( RenderContext context, int numSpacers )
  {
    // With numSpacers at 1, as renderBegin passes, one &nbsp; is written.
    for( int i = 0; i < numSpacers; i++ )
    {
      context.write( "&nbsp;" );
    }
  }
}
