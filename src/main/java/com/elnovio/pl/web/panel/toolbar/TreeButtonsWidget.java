/*
 * Builds the expand and collapse buttons for a tree toolbar from TreeButtonsWidgetConfig, leaving
 * out any whose visibility text is "false". It reports divider positions around the whole group.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.google.common.collect.ImmutableList;

import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeButtonsWidget<T extends TreeButtonsWidgetConfig> extends AbstractToolbarButtonsWidget<T> {

  public TreeButtonsWidget(T config) {
    super(config);
  }

  @Override
  protected List<Integer> getDividers() {
    // Calls getButtons, which creates fresh widgets on each call, only to count them.
    final List<?> buttons = getButtons();

    if (!buttons.isEmpty()) {
      // One divider before the first button and one after the last: with both buttons visible this
      // gives [0, 2], with one it gives [0, 1].
      return ImmutableList.of(StaticInt.get(0), StaticInt.get(buttons.size()));
    }
    return Collections.emptyList();
  }

  @Override
  protected List<ToolbarButtonWidget<?>> getButtons() {
    List<ToolbarButtonWidget<?>> buttons = new ArrayList<>();

    // Unset visibility (null) shows the button, since only "false", ignoring case, hides it.
    if (!"false".equalsIgnoreCase(getConfig().getExpandVisible())) {
      TreeExpandButtonWidget<?> expandBtn = new TreeExpandButtonWidget<>(getConfig().getExpandConfig());
      buttons.add(expandBtn);
    }

    if (!"false".equalsIgnoreCase(getConfig().getCollapseVisible())) {
      TreeCollapseButtonWidget<?> collapseBtn = new TreeCollapseButtonWidget<>(getConfig().getCollapseConfig());
      buttons.add(collapseBtn);
    }

    return buttons;
  }
}
