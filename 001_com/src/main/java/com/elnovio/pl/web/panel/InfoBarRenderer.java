/*
 * Renders an info bar's child widgets in a row, writing a bar with a space entity on each side
 * between neighbouring children.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

public class InfoBarRenderer extends WidgetRenderer {

  final static String ELEMENTS_SEPARATOR = "|";
  
  @Override
  protected void renderChildren(RenderContext context, Widget widget) {
	String between = new StringBuffer( "&#32;" ).append( ELEMENTS_SEPARATOR ).append( "&#32;" ).toString();
    renderChildrenOfClass( context, widget, between, Widget.class );
  }

}
