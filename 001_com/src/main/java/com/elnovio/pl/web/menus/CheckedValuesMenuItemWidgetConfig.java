/*
 * Configuration for a menu item that acts on checked values. The action attributes (the
 * all-checked-rows action, the per-row action and the pick value) and their verification are
 * delegated to a CheckedValuesAttributesConfigImpl held by each instance. The element type,
 * iterator and iterator element name come from the parent, which must be a
 * CheckedValuesToolbarButtonWidgetConfig. Precompilation runs the superclass step first and then
 * the attributes' own precompile step.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.panel.toolbar.CheckedValuesToolbarButtonWidgetConfig;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;

public class CheckedValuesMenuItemWidgetConfig extends MenuItemWidgetConfig implements CheckedValuesActionConfig
{
  /**
   * Created with this config as its owner; every checked-values getter, setter and verify call
   * below forwards to it.
   */
  private final CheckedValuesAttributesConfigImpl _checkedValuesAttributes =
    new CheckedValuesAttributesConfigImpl( this );

  @Override
  protected void onPrecompile()
  {
    super.onPrecompile();
    _checkedValuesAttributes.onPreCompile();
  }

  public IType getElementType()
  {
    return getParentCheckedValuesButton().getElementType();
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl iContext )
  {
    super.onVerifyWithTypesPopulated( iContext );

    // Adds the check that an action is specified on top of the inherited verification.
    verifyActionIsSpecified( iContext );
  }

  public String getIteratorElementName()
  {
    return getParentCheckedValuesButton().getIteratorElementName();
  }

  public String getIterator()
  {
    return getParentCheckedValuesButton().getIterator();
  }

  public BaseMethodCall getAllCheckedRowsAction()
  {
    return _checkedValuesAttributes.getAllCheckedRowsAction();
  }

  public void setAllCheckedRowsAction( String allCheckedRowsAction )
  {
    _checkedValuesAttributes.setAllCheckedRowsAction( allCheckedRowsAction );
  }

  public BaseMethodCall getCheckedRowAction()
  {
    return _checkedValuesAttributes.getCheckedRowAction();
  }

  public void setCheckedRowAction( String checkedRowAction )
  {
    _checkedValuesAttributes.setCheckedRowAction( checkedRowAction );
  }

  public BaseMethodCall getPickValue()
  {
    return _checkedValuesAttributes.getPickValue();
  }

  public void setPickValue( String pickValue )
  {
    _checkedValuesAttributes.setPickValue( pickValue );
  }

  public void verifyPickValueInSecondPassVerify( PCFVerificationContext iContext, Widget widget )
  {
    _checkedValuesAttributes.verifyPickValueInSecondPassVerify( iContext, widget );
  }

  public void verifyActionIsSpecified( PCFVerificationContext iContext )
  {
    _checkedValuesAttributes.verifyActionIsSpecified( iContext );
  }

  private CheckedValuesActionConfig getParentCheckedValuesButton()
  {
    // The cast throws ClassCastException if this item is placed under any other parent type, so
    // the three parent-derived getters fail there.
    return (CheckedValuesToolbarButtonWidgetConfig)getParent();
  }
}
