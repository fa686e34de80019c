/*
 * Supplies the expand and collapse buttons for a tree toolbar and reports divider positions around
 * them. Each button is created from its config unless its visible attribute is the literal
 * "false".
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.commons.util.StaticInt;

import java.util.ArrayList;

public class TreeButtonsWidget extends AbstractToolbarButtonsWidget {

  public TreeButtonsWidget(TreeButtonsWidgetConfig config) {
    super(config);
  }

  /**
   * This relies on getButtons having already set the count. With two buttons it returns dividers
   * at 0 and 2; with none, or before getButtons runs, it returns no dividers.
   */
  protected Integer[] getDividers() {
    if (_numButtons > 0)
      return new Integer[]{StaticInt.get(0), StaticInt.get(_numButtons)};
    else
      return new Integer[0];
  }

  protected ToolbarButtonWidget[] getButtons() {
    ArrayList<ToolbarButtonWidget> buttons = new ArrayList<ToolbarButtonWidget>();

    // Only a case-insensitive "false" hides the button, so null or an expression string still
    // creates it.
    if (!"false".equalsIgnoreCase(getConfig().getExpandVisible())) {
      TreeExpandButtonWidget expandBtn = new TreeExpandButtonWidget(getConfig().getExpandConfig());
      buttons.add(expandBtn);
    }

    if (!"false".equalsIgnoreCase(getConfig().getCollapseVisible())) {
      TreeCollapseButtonWidget collapseBtn = new TreeCollapseButtonWidget(getConfig().getCollapseConfig());
      buttons.add(collapseBtn);
    }

    _numButtons = buttons.size();
    return buttons.toArray(new ToolbarButtonWidget[_numButtons]);
  }

  private TreeButtonsWidgetConfig getConfig() {
    return (TreeButtonsWidgetConfig) getCompiledElement();
  }

  private int _numButtons = 0; // initialize to 0 which also indicates not initialized
}
