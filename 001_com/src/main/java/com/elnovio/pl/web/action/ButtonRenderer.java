/*
 * Renders an action widget as an HTML anchor styled as a button, or as a menu button that wraps a
 * dynamic menu when the widget has a sub menu. renderBegin chooses between the two, unless
 * DynamicMenuRenderUtil reports that only sub menu items are to be rendered. Both paths write the
 * anchor's mouse handlers, click script and disabled state, then build a description of the link
 * or the opened menu. The invoke-event script methods override ActionRenderer's so that a widget
 * with a menu panel yields a fixed script and a menu button yields none.
 */
package com.elnovio.pl.web.action;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.DynamicMenuRenderUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.Writer;

/**
 * The renderer for the Button widget - renders a single button (of type html a).
 */
public class ButtonRenderer extends ActionRenderer
{
  protected String getLabelWithKeyShortcut( ActionWidget actionWidget, KeyShortcutContext context )
  {
    String strIconTag = null;
    WebImage iIcon = actionWidget.getIcon();
    // The icon's tag is put directly before the label with no separator.
    if ( iIcon != null )
    {
      strIconTag = iIcon.getTag();
      return strIconTag + super.getLabelWithKeyShortcut( actionWidget, context );
    }
    else
    {
      return super.getLabelWithKeyShortcut(actionWidget, context);    
    }  
  }
  
  /**
   * Render a button, or a menu button if the widget has a sub menu
   *
   * <a class="{$STYLE}" id="{$ID}" onclick="...">
   *   <span class="{$STYLE}_left"/>
   *   <span class="{$STYLE}_link">{$LABEL}</span>
   *   <span class="{$STYLE}_right"/>
   * </a>
   */
  protected void renderBegin( RenderContext rc, Widget widget )
  {
    final ActionWidget actionWidget = (ActionWidget)widget;
    // When only sub menu items are to be rendered, neither the button nor the menu button is
    // written here.
    if( !DynamicMenuRenderUtil.renderSubMenuItemsOnly( rc, actionWidget ) )
    {
      boolean isMenuButton = hasSubMenu( actionWidget );

      if( isMenuButton )
      {
        // The label with its shortcut becomes the menu button's title, used for the profiler and
        // the menu.
        renderMenuButton( rc, getLabelWithKeyShortcut( actionWidget, rc ), actionWidget );
      }
      else
      {
        renderButton( rc, actionWidget );
      }
    }
  }

  protected void renderButton( RenderContext context, ActionWidget button )
  {
    final Writer out = context.getOut();
    String label = getLabelWithKeyShortcut( button, context );
    String style = getButtonStyle(button);
    HTMLRenderUtil.printTagPrefix( out, "a" );
    HTMLRenderUtil.printAttribute( out, "href", "javascript:void(0)" );
    // A widget not rendered as enabled gets _disabled appended to the whole style string, e.g.
    // "button big" becomes "button big_disabled", so the suffix attaches only to the last class.
    HTMLRenderUtil.printAttribute( out, "class", style + (isRenderActionAsEnabled( button, context ) ? "" : "_disabled") );

    HTMLRenderUtil.printAttribute( out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}" );
    HTMLRenderUtil.printAttribute( out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}" );
    HTMLRenderUtil.printAttribute( out, "onmousedown", "if(window.DHTML) {DHTML.buttonPress(this)}" );
    HTMLRenderUtil.printAttribute( out, "onmouseup", "if(window.DHTML) {DHTML.buttonRelease(this)}" );

    HTMLRenderUtil.printAttribute( out, "id", button.getRenderId( context ) );
    HTMLRenderUtil.printAttribute( out, "onrecordclick", getOnRecordClick() );
    renderButtonAttributes( out, button, context );
    HTMLRenderUtil.printTagSuffix( out );

    // The left and right spans are empty caps around the link span that holds the label, with
    // classes built from the same style, e.g. button_left, button_link, button_right.
    HTMLRenderUtil.openSpan( out, null, style + "_" + "left" );
    HTMLRenderUtil.closeSpan( out );

    HTMLRenderUtil.printTagPrefix( out, "span" );
    HTMLRenderUtil.printAttribute( out, "class", style + "_" + "link" );
    HTMLRenderUtil.printTagSuffix( out );
    context.write( label );
    HTMLRenderUtil.closeSpan( out );

    HTMLRenderUtil.openSpan( out, null, style + "_" + "right" );
    HTMLRenderUtil.closeSpan( out );
    HTMLRenderUtil.printEndTag( out, "a" );

    // Runs after the anchor is closed, building the link description for this button.
    buildWebLinkDescription( context, button );
  }

  /**
   * The onclick script runs the invoke-event script only while the element is not disabled, then
   * stops bubbling and calls the click handler.
   */
  protected void renderButtonAttributes( Writer out, ActionWidget button, RenderContext context )
  {
    // Sets up the javascript to handle the Button click
    HTMLRenderUtil.printAttribute( out, "onclick", "if(!this.disabled){" + getInvokeEventJS( button, context, true ) + ";}" + "event.cancelBubble = true;" + "; EventHandlers.clickHandler(event, true)" );
    // The value is true only when the action is not rendered as enabled and there are neither
    // sub-actions to render nor deferred children; otherwise it is null.
    HTMLRenderUtil.printAttribute( out, "disabled", !isRenderActionAsEnabled( button, context ) && !button.hasSubActionsToRender( context ) && !button.isDeferGeneratingChildren() ? Boolean.TRUE.toString() : null );
    printCommonActionAttributes( button, out );
  }

  protected String getButtonStyle( ActionWidget button )
  {
    // Always starts with "button"; a style class is appended after a space, giving e.g. "button
    // big".
    String style = "button";
    if( button.getStyleClass() != null )
    {
      style = style + " " + button.getStyleClass();
    }
    return style;
  }

  protected String getOnRecordClick()
  {
    // Default is null; subclasses can supply a value for the onrecordclick attribute.
    return null;
  }

  /**
   * Given and action widget, output the javascript to be executed when the widget is acted on
   */
  public void writeInvokeEventJS( ActionWidget actionWidget, RenderContext context, WriteEscape we, boolean writesNothingIfDisabled )
  {
    Writer writer = context.getOut();
    // A menu panel takes precedence with a fixed script; a ButtonWidget with a sub menu writes an
    // empty string; anything else falls back to ActionRenderer.
    if( actionWidget.hasMenuPanel() )
    {
      we.writeEscaped( writer, "void('OPENPANEL')" );
    }
    else
    {
      boolean isMenuButton = (actionWidget instanceof ButtonWidget) && hasSubMenu( (ButtonWidget)actionWidget );
      if ( isMenuButton )
      {
        we.writeEscaped( writer, "" );
      }
      else
      {
        super.writeInvokeEventJS( actionWidget, context, we, writesNothingIfDisabled );
      }
    }
  }

  /**
   * Given and action widget, return the javascript to be executed when the widget is acted on
   */
  public String getInvokeEventJS( ActionWidget actionWidget, RenderContext context, boolean isMenuItem )
  {
    if( actionWidget.hasMenuPanel() )
    {
      return "void('OPENPANEL')";
    }
    else
    {
      // The caller's isMenuItem is ignored and replaced by whether the widget has a sub menu.
      isMenuItem = hasSubMenu( actionWidget );
      return super.getInvokeEventJS( actionWidget, context, isMenuItem );
    }
  }

  /**
   * Render a menu button
   *
   * <a id="{$NAME}_container" class="toolbar_menu_button" onmouseenter="..." onmouseleave="..." onmousedown="..." onmouseup="..." onclick="...">
   *   {$MENU}
   * </a>
   */
  private void renderMenuButton( RenderContext context, String title, ActionWidget button )
  {
    final Writer out = context.getOut();
    // The frame is pushed before any output and popped in finally, so it stays balanced even if
    // rendering throws.
    ProfilerFrame profilerFrame = Profiler.push( ProfilerTag.MENU_TAG );
    try
    {
      profilerFrame.setPropertyValue( "Title", title );

      String style = "toolbar_menu_button";
      HTMLRenderUtil.printTagPrefix( out, "a" );
      String renderId = button.getRenderId( context );
      // Unlike the plain button, the anchor id here gets a _container suffix on the render id.
      HTMLRenderUtil.printAttribute( out, "id", renderId + "_container" );
      HTMLRenderUtil.printAttribute( out, "href", "javascript:void(0)" );
      HTMLRenderUtil.printAttribute( out, "class", style );
      HTMLRenderUtil.printAttribute( out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmousedown", "if(window.DHTML) {DHTML.buttonPress(this)}" );
      HTMLRenderUtil.printAttribute( out, "onmouseup", "if(window.DHTML) {DHTML.buttonRelease(this)}" );
      renderButtonAttributes( out, button, context );
      HTMLRenderUtil.printAttribute( out, "onclick", getInvokeEventJS( button, context, true ) + ";" + "event.cancelBubble = true;" );
      HTMLRenderUtil.printTagSuffix( out );

      // The menu is written inside the anchor, using the same invoke script, the title and the
      // enabled state.
      DynamicMenuRenderUtil.renderMenu( context, button, getInvokeEventJS( button, context, true ), DynamicMenuRenderUtil.Style.MENU_BUTTON, title, isRenderActionAsEnabled( button, context ) );

      HTMLRenderUtil.printEndTag( out, "a" );

      buildOpenMenuWebDescription( context, button );
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

}
