/*
 * Holds the list-detail panel settings: the property name the selection is exposed under, the
 * selection type, whether selection is locked while editing, and an optional expression giving the
 * selection on enter.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

import gw.lang.reflect.IType;

public class ListDetailPanelWidgetConfig extends AbstractPanelDefWidgetConfig {

  private String _selectionName;
  private String _selectionType;  
  private boolean _lockWhileEditing;
  private IMethodHandle _selectionOnEnter;

  public boolean isLockWhileEditing() {
    return _lockWhileEditing;
  }  

  public String getSelectionName() {
    return _selectionName;
  }

  public IType getSelectionType() {
    // The type is looked up from its stored name on each call.
    return PebblesIntrinsicTypeReference.getType(_selectionType);
  }

  public IMethodHandle getSelectionOnEnter() {
    return _selectionOnEnter;
  }

}
