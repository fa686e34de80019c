/*
 * Renders the Actions menu button as an actionnav block. renderBegin decides once whether to draw
 * its own frame. When it does, it writes the top bar with the menu button, adds a link description
 * and registers the configured keyboard shortcut. It then renders the children itself and closes
 * with the bottom bar. The isRenderChildren override returns false, while renderBegin consults the
 * superclass version directly.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.action.KeyShortcutRenderUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.DynamicMenuRenderUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;

import java.io.Writer;

public class MenuActionsRenderer extends WidgetRenderer
{
  /**
   * Read once when the renderer is constructed; it is used to underline the shortcut letter in the
   * label and is registered as the key shortcut.
   */
  private final String _shortcut =
                           PLConfigParameters.ActionsShortcut.getValue();

  protected void renderBegin( RenderContext context, Widget widget )
  {
    // The frame is skipped when only submenu items are wanted; otherwise it is drawn if children
    // are deferred or at least one child is visible.
    boolean bRenderSelf = !DynamicMenuRenderUtil.renderSubMenuItemsOnly( context, widget ) &&
                          (widget.isDeferGeneratingChildren() || hasVisibleChildrenToRender( widget, context ));
    if( bRenderSelf )
    {
      Writer out = context.getOut();   // actionnav container tags
      HTMLRenderUtil.openDiv( out, "actionnav", "actionnav" );   // actionnav top tags

      HTMLRenderUtil.openDiv( out, "actionnav_top" );
      HTMLRenderUtil.openSpan( out, "actionnav_top_left" );
      HTMLRenderUtil.closeSpan( out );

      // actionnav_btn
      String renderId = widget.getRenderId( context );

      HTMLRenderUtil.printTagPrefix( out, "span" );
      HTMLRenderUtil.printAttribute( out, "id", renderId + "_container" );
      HTMLRenderUtil.printAttribute( out, "class", "actionnav_btn" );
      HTMLRenderUtil.printAttribute( out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmousedown", "if(window.DHTML) {DHTML.buttonPress(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmouseup", "if(window.DHTML) {DHTML.buttonRelease(this)}" );
      HTMLRenderUtil.printTagSuffix( out );

      String label = PLDisplayKeys.Java_MenuActions_Actions.localize();

      // The open script is void('OPENPANEL') only when the widget has a menu panel, and empty
      // otherwise; the trailing true fills the position that MenuIconRenderer fills with its
      // enabled check.
      DynamicMenuRenderUtil.renderMenu( context, widget, widget.hasMenuPanel()
              ? "void('OPENPANEL')"
              : "", DynamicMenuRenderUtil.Style.ACTION_NAV_MENU, KeyShortcutRenderUtil.underlineShortcut( label, _shortcut ), true );

      HTMLRenderUtil.closeSpan( out );

      HTMLRenderUtil.openSpan( out, "actionnav_top_right" );
      HTMLRenderUtil.closeSpan( out );

      HTMLRenderUtil.closeDiv( out );
      buildWebLinkDescription( renderId, label, context );
      // The cast requires the widget to be a MenuActionsWidget whenever the frame is drawn.
      context.registerKeyShortcut( _shortcut, (MenuActionsWidget)widget );
    }

    // When the superclass allows it, children are written here, between the top and bottom bars,
    // even if the frame was skipped.
    if( super.isRenderChildren( context, widget ) )
    {
      renderChildren( context, widget );
    }

    if( bRenderSelf )
    {
      HTMLRenderUtil.openDiv( context.getOut(), "actionnav_bottom" );

      HTMLRenderUtil.openSpan( context.getOut(), "actionnav_bottom_left" );
      HTMLRenderUtil.closeSpan( context.getOut() );

      HTMLRenderUtil.openSpan( context.getOut(), "actionnav_bottom_right" );
      HTMLRenderUtil.closeSpan( context.getOut() );

      HTMLRenderUtil.closeDiv( context.getOut() );

      // This second closeDiv ends the outer actionnav div opened before the top bar.
      HTMLRenderUtil.closeDiv( context.getOut() );
    }
  }

  protected boolean isRenderChildren( RenderContext context, Widget widget )
  {
    return false;
  }

  private void buildWebLinkDescription( String id,
                                        String text,
                                        RenderContext context )
  {
    WebLinkDescription webLinkDescription = new WebLinkDescription( id, "act" );
    webLinkDescription.setUserValue( text );
    context.addElementDescription( webLinkDescription );
    ActionRenderer.setViewRootParam( webLinkDescription, id );
  }
}
