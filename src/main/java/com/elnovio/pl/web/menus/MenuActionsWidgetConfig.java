/*
 * Compiled config for the actions menu. It holds the sub-menu-on-demand flag, the column count and
 * the flatten flag that MenuActionsWidget reads.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.icon.MinimizableSectionWidgetWithIconConfig;
import com.elnovio.pl.web.widget.IconTypeEnum;
import com.elnovio.pl.web.widget.MenuContainer;

import java.util.Optional;

/**
 * The WidgetConfig for the RefWidget MenuActions.
 */
public class MenuActionsWidgetConfig extends MinimizableSectionWidgetWithIconConfig implements MenuContainer {

  private boolean _subMenuOnDemand;
  private int _numEntriesPerColumn;
  private boolean _flatten;

  @Override
  public boolean isFlatten() {
    return _flatten;
  }

  @Override
  public int getNumEntriesPerColumn() {
    return _numEntriesPerColumn;
  }

  @Override
  protected boolean isDeferGeneratingChildren() {
    // Deferral needs both the flag and at least one child: a flag of true with zero children gives
    // false, so generation is eager.
    return _subMenuOnDemand && getNumChildren() > 0;
  }

  @Override
  public Optional<String> getIconType() {
    // The icon type is always the custom icon class.
    return Optional.of(IconTypeEnum.customIconClass.toString());
  }
}
