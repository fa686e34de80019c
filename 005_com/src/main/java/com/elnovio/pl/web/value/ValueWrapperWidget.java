/*
 * Provides an abstract widget that wraps a value widget and exposes its value configuration. Most
 * value queries go to the value widget config in this widget's own config, while the entry count
 * and flatten flag go to the first ValueWidget child found. Alignment is resolved in a fixed
 * order: this widget's config first, then the nearest enclosing ModalCellRefWidget's cell config,
 * then the subclass default.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.listview.cell.ModalCellRefWidget;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;

public abstract class ValueWrapperWidget<T extends ValueWrapperWidgetConfig> extends Widget<T> implements IValueWrapper, MenuContainer
{
  public ValueWrapperWidget( T config )
  {
    super( config );
  }

  @Override
  protected boolean onValidateModel()
  {
    return false;
  }

  public WidgetAlignment getAlign()
  {
    // Example: with no align in this config and an enclosing modal cell ref whose cell config
    // aligns right, the result is right. With neither, the result is getDefaultAlignment().
    WidgetAlignment alignment = getConfig().getAlign();
    if( alignment == null )
    {
      ModalCellRefWidget<?> modalCellRef = PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
      if( modalCellRef != null )
      {
        alignment = modalCellRef.getCellWidgetConfig().getAlign();
      }
    }
    if( alignment == null )
    {
      alignment = getDefaultAlignment();
    }
    return alignment;
  }
  protected abstract WidgetAlignment getDefaultAlignment();

  public IMethodHandle getValue()
  {
    return getConfig().getValueExpression();
  }

  @Override
  public String getLabel()
  {
    Object labelValue = null;
    // A missing label expression, or one that evaluates to null, gives an empty string rather than
    // null.
    IMethodHandle labelExpr = getConfig().getLabel();
    if( labelExpr != null )
    {
      labelValue = labelExpr.invoke( this );
    }
    return labelValue == null ? "" : labelValue.toString();
  }

  public String getLabelStyleClass()
  {
    return getConfig().getLabelStyleClass();
  }

  @Override
  public ValueWidget<?> getValueWidget()
  {
    // Scans children in order and stops at the first ValueWidget, returning that child's own
    // getValueWidget(); returns null when no child is a ValueWidget.
    for( int i = 0, childrenCount = getNumChildren(); i < childrenCount; i++ )
    {
      PCFElement element = getChild( i );
      if( element instanceof ValueWidget )
      {
        return ((ValueWidget)element).getValueWidget();
      }
    }

    return null;
  }

  @Override
  public boolean isPostOnChange()
  {
    return getConfig().getValueWidgetConfig().isPostOnChange();
  }

  @Override
  public IType getValueType()
  {
    return getConfig().getValueWidgetConfig().getValueType();
  }

  @Override
  public IMethodHandle getValueExpression()
  {
    return getConfig().getValueWidgetConfig().getValueExpression();
  }

  @Override
  public int getNumEntriesPerColumn()
  {
    // Delegates through getValueWidget, so this requires a ValueWidget child to be present.
    return getValueWidget().getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten()
  {
    return getValueWidget().isFlatten();
  }
}
