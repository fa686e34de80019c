/*
 * Holds the tab bar's configuration: an optional method handle for hiding quick jump and an
 * optional shared-section expression for the system alert bar. It reports itself as a root naming
 * container.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TabBarWidgetConfig extends SectionWidgetConfig implements OtherFileRefConfig {
  private IMethodHandle _hideQuickJump;
  private PCFSharedSectionConstructorExpression _systemAlertBar = null;

  public TabBarWidgetConfig() {
  }

  @Override
  public boolean isRootNamingContainer() {
    return true;
  }

  public IMethodHandle getHideQuickJump() {
    return _hideQuickJump;
  }

  @Override
  public Collection<? extends PCFTypeReference> getRefExpressions() {
    // Builds a new list on each call, which is empty when no alert bar is configured and otherwise
    // holds only that expression.
    List<PCFTypeReference> typeArray = new ArrayList<>();
    if (_systemAlertBar != null) {
      typeArray.add(_systemAlertBar);
    }
    return typeArray;
  }

  public PCFSharedSectionConstructorExpression getSystemAlertBar() {
    return _systemAlertBar;
  }
}
