/*
 * Wraps a value widget in a widget that resolves alignment, label and label style class from its
 * own config. Horizontal and vertical alignment fall back in the same order: first the wrapper's
 * own config, then the cell config of an enclosing modal cell reference, then a subclass default.
 * Post-on-change and the value type are read from the child value widget config. The value widget
 * itself, entries per column and flattening are taken from the first ValueWidget child.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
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
    WidgetAlignment alignment = getConfig().getAlign();
    if( alignment == null )
    {
      // A value left unset here is inherited from the cell config of an enclosing modal cell ref,
      // if there is one. The subclass default is used only when both are unset.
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

  public WidgetVerticalAlignment getVerticalAlign()
  {
    WidgetVerticalAlignment alignment = getConfig().getVerticalAlign();
    if( alignment == null )
    {
      ModalCellRefWidget<?> modalCellRef = PCFElementFindUtil.findAncestorByClass( this, ModalCellRefWidget.class );
      if( modalCellRef != null )
      {
        alignment = modalCellRef.getCellWidgetConfig().getVerticalAlign();
      }
    }
    if( alignment == null )
    {
      alignment = getDefaultVerticalAlignment();
    }
    return alignment;
  }

  protected abstract WidgetAlignment getDefaultAlignment();

  /**
   * Default null, so getVerticalAlign returns null when neither config nor modal cell ref sets a
   * value.
   */
  protected WidgetVerticalAlignment getDefaultVerticalAlignment()
  {
    return null;
  }

  public IMethodHandle getValue()
  {
    return getConfig().getValueExpression();
  }

  @Override
  public String getLabel()
  {
    Object labelValue = null;
    IMethodHandle labelExpr = getConfig().getLabel();
    if( labelExpr != null )
    {
      labelValue = labelExpr.invoke( this );
    }
    // A missing label expression and one that evaluates to null both give "". Any other result is
    // rendered through toString().
    return labelValue == null ? "" : labelValue.toString();
  }

  public String getLabelStyleClass()
  {
    return getConfig().getLabelStyleClass();
  }

  /**
   * Returns the value widget of the first child that is a ValueWidget, or null if there is none.
   */
  @Override
  public ValueWidget<?> getValueWidget()
  {
    int children = getNumChildren();
    for (int i = 0; i < children; i++) {
      PCFElement element = getChild(i);
      if (element instanceof ValueWidget) {
        return ((ValueWidget) element).getValueWidget();
      }
    }

    return null;
  }

  @Override
  public boolean isPostOnChange() {
    // The setting comes from the child value widget config, not from the wrapper's own config.
    return getConfig().getValueWidgetConfig().isPostOnChange();
  }

  @Override
  public IType getValueType() {
    return getConfig().getValueWidgetConfig().getValueType();
  }

  @Override
  public IMethodHandle getValueExpression() {
    return getConfig().getValueWidgetConfig().getValueExpression();
  }

  @Override
  public int getNumEntriesPerColumn() {
    // These delegate to getValueWidget(), which returns null when no child is a ValueWidget, so a
    // ValueWidget child must be present.
    return getValueWidget().getNumEntriesPerColumn();
  }

  @Override
  public boolean isFlatten()
  {
    return getValueWidget().isFlatten();
  }
}
