/*
 * A toolbar button that acts on the rows checked in an iterator, which it finds from the iterator
 * id in its config. It supplies default flags naming that iterator and adds a pick-value check
 * during second-pass verification.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementByIdCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.render.RenderContext;

public class CheckedValuesToolbarButtonWidget extends ToolbarButtonWidget
{
  public CheckedValuesToolbarButtonWidget( CheckedValuesToolbarButtonWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
  }

  @Override
  protected IteratorWidget getIteratorWidget()
  {
    // Searches forward from this widget for the element with the configured id. If that element is
    // not itself an iterator, its iterator descendant is used instead, so the id may name a
    // container around the iterator.
    PCFElement widget = PCFElementFindUtil.findAfter( this, new PCFElementByIdCriteria( getConfig().getIterator() ) );
    if( widget != null && !( widget instanceof IteratorWidget) )
    {
      widget = PCFElementFindUtil.findDescendent( widget, PCFElementByClassCriteria.ITERATOR_WIDGET );
    }
    return (IteratorWidget) widget;

  }

  public String getFlags( RenderContext context )
  {
    String flags = super.getFlags( context );
    // Without explicit flags, the result is "any", a space, then the iterator's render id.
    if(flags == null)
    {
      return new StringBuffer("any").append(" ").append(getIteratorWidget().getRenderId(context)).toString();
    }
    else
    {
      return flags;
    }
  }

  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );
    // The pick-value check is delegated to the config, which is passed this widget.
    getConfig().verifyPickValueInSecondPassVerify( context, this );
  }

  private CheckedValuesToolbarButtonWidgetConfig getConfig()
  {
    return (CheckedValuesToolbarButtonWidgetConfig) getCompiledElement();
  }
}
