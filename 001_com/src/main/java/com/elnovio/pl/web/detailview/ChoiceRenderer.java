/*
 * Renders a choice widget's child widgets and leaves out any radio button child.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

public class ChoiceRenderer extends WidgetRenderer
{
  protected void renderChildren( RenderContext context, Widget widget )
  {
    Iterator children = widget.iterateChildren( PCFElementByClassCriteria.WIDGET );
    while( children.hasNext() )
    {
      Widget child = (Widget)children.next();
      // Radio button children are filtered out here. Every other widget child renders in the order
      // the iterator yields it.
      if( !(child instanceof ChoiceRadioButtonValueWidget) )
      {
        child.render( context );
      }
    }
  }
}
