/*
 * Prints an input widget through the FOP renderer, wrapping the inherited begin and end output
 * with detail-view item start and end calls. Only value and link children are printed in between.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

public class InputWidgetPrinter extends DefaultWidgetPrinter
{
  @Override
  protected void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    super.printBegin( context, widget );

    // Only InputWidget instances are supported; any other widget throws ClassCastException here.
    InputWidget input = ( InputWidget )widget;

    ( ( FOPRenderer )context.getPrintRenderer() ).printDetailViewItemStart( 
      input.isBoldLabel(), input.getLabel() );
  }

  @Override
  protected void printChildren( PrintContext context, Widget widget ) throws IOException
  {
    // Only ActionWidget children that are value or link widgets are printed, in iteration order;
    // every other child is skipped.
    Iterator<ActionWidget> children = widget.childrenOfType( ActionWidget.class ).
        filter(
          ( child ) -> child instanceof ValueWidget || child instanceof LinkWidget
        ).iterator();
    
    while( children.hasNext() )
    {
      ActionWidget child = children.next();
      child.print( context );
    }
  }

  @Override
  protected void printEnd( PrintContext context, Widget widget ) throws IOException
  {
    super.printEnd( context, widget );

    ( ( FOPRenderer )context.getPrintRenderer() ).printDetailViewItemEnd();
  }
}
