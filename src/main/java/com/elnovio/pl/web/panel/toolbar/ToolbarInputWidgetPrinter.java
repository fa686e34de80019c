/*
 * Prints a toolbar input as its label, when not null, followed by each child value widget printing
 * itself; child and end printing are left empty.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.detailview.inputs.InputWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

public class ToolbarInputWidgetPrinter extends InputWidgetPrinter
{
  @Override
  protected void printBegin( PrintContext context, Widget widget ) throws IOException
  {
    ToolbarInputWidget inputWidget = (ToolbarInputWidget) widget;

    if( inputWidget.getLabel() != null )
    {
      context.getPrintRenderer().print( inputWidget.getLabel() );
    }

    // print out the value
    if( inputWidget.hasChildrenByType( ValueWidget.class ) )
    {
      for( Iterator it = inputWidget.getChildren( ValueWidget.class ).iterator(); it.hasNext(); )
      {
        ValueWidget valueWidget = (ValueWidget) it.next();
        valueWidget.print( context );
      }
    }
  }

  @Override
  protected void printChildren( PrintContext context, Widget widget ) {}

  @Override
  protected void printEnd( PrintContext context, Widget widget ) {}
}
