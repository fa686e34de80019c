/*
 * Replaces the default printer's child printing with a loop that counts printed children, so the
 * separator comes before each printed child except the first.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

/**
 * Prints only the visible child widgets of an info bar, writing a separator between consecutive children.
 */
public class InfoBarWidgetPrinter extends DefaultWidgetPrinter
{
  public static final String ELEMENTS_SEPARATOR = "|";

  @Override
  protected void printChildren( PrintContext context, Widget widget ) throws IOException
  {
    // Counts printed children only, so an invisible child never causes a leading or doubled
    // separator.
    int i = 0;
    Iterator children = widget.iterateChildren( PCFElementByClassCriteria.WIDGET );
    while( children.hasNext() )
    {
      Widget child = (Widget)children.next();
      // Visibility is checked with renderedOnly false and with no render context or parent
      // editability.
      if( child.isWidgetVisible( false, null, null ) )
      {
        // Post-increment means the first visible child sees 0 and gets no separator. With visible
        // children A, B and C, the output is A|B|C.
        if( i++ > 0 )
        {
          context.getPrintRenderer().write( ELEMENTS_SEPARATOR );
        }

        child.print( context );
      }
    }
  }
}
