/*
 * Run-time add button for an iterator, which reads its toCreateAndAdd, pickLocation and conversion
 * expressions from IteratorAddButtonWidgetConfig and, in second-pass verification, checks that
 * toCreateAndAdd yields values the iterator can hold.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.iterator.IteratorWidget;

import gw.lang.reflect.IType;

public class IteratorAddButtonWidget extends IteratorButtonWidget
{
  public IteratorAddButtonWidget( IteratorAddButtonWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  /**
   * Adds an error when no iterator is found; the type check runs only when a toCreateAndAdd type
   * has been resolved.
   */
  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );

    IteratorWidget iteratorWidget = getIteratorWidget();
    if( iteratorWidget == null )
    {
      context.addError( this, "Can not find associated Iterator", null );
    }
    else if( getConfig().getToCreateAndAddType() != null )
    {
      IType entryType = iteratorWidget.getEntryType();
      IType tcaaType = (IType)getConfig().getToCreateAndAddType().get();
      // An array result is accepted only when the iterator has no list-detail panel. For example,
      // with entry type Foo an expression returning Foo[] passes without a panel and is an error
      // with one.
      boolean bAllowArray = iteratorWidget.getListDetailPanel() == null;
      if( !entryType.isAssignableFrom( tcaaType ) &&
          (!bAllowArray ||
           !entryType.getArrayType().isAssignableFrom( tcaaType )) )
      {
        context.addError( this, "has an invalid \"toCreateAndAdd\" expression: it must return a value of type " +
                          "\"" + entryType + "\"" + (bAllowArray ? (" or an array of type \"" + entryType + "\"") : ""), null );
      }
    }
  }

  private IteratorAddButtonWidgetConfig getConfig()
  {
    return (IteratorAddButtonWidgetConfig)getCompiledElement();
  }

  /* package */ BaseMethodCall getToCreateAndAdd()
  {
    return ((IteratorAddButtonWidgetConfig)getCompiledElement()).getToCreateAndAdd();
  }

  public BaseMethodCall getPickLocation()
  {
    return getConfig().getPickLocation();
  }

  public BaseMethodCall getConversionExpression()
  {
    return getConfig().getConversionExpression();
  }
}
