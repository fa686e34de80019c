/*
 * Holds the settings of a list/detail panel: the selection variable's name, the name of its type,
 * the lock-while-editing flag and the expression that picks the selection on entry.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.panel.card.CardViewWidgetConfig;

import gw.lang.reflect.IType;

public class ListDetailPanelWidgetConfig
    extends AbstractPanelDefWidgetConfig {
  public static final String BASE_ListDetailPanel_CLASS_NAME = "pcf.api.ListDetail";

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
    // The type is resolved from the stored name on every call, not cached.
    return PebblesIntrinsicTypeReference.getType(_selectionType);
  }

  public IMethodHandle getSelectionOnEnter() {
    return _selectionOnEnter;
  }

  public CardViewWidgetConfig getCardView() {
    // Searches this config's descendants for the card view config.
    return PCFElementConfigFindUtil.findDescendent(
        this,
        CardViewWidgetConfig.class);
  }
}
