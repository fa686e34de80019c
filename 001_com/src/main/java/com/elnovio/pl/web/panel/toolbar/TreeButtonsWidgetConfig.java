/*
 * Compiled TreeButtons element. At precompile it builds two child button configs, one for expand
 * and one for collapse, from its own attributes. Each child receives the parent's
 * hide-if-read-only flag, its own visible value, shortcut, a fixed implicit id, and a label that
 * falls back to a display key when no label was given. The runtime TreeButtonsWidget reads the two
 * child configs through their getters, and getCustomChildConfigs appends them after the base
 * class's entries.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;

import java.util.List;

/**
 * Represents the compiled version of a TreeButtons element in a PCF.
 */
public class TreeButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig {

  /**
   * These fixed ids are given to the two generated buttons and marked implicit.
   */
  static final String EXPAND_BTN_ID = "Expand";
  static final String COLLAPSE_BTN_ID = "Collapse";

  private String _expandVisible;
  private String _collapseVisible;

  private String _expandShortcut;
  private String _collapseShortcut;

  /**
   * Labels are string-valued expressions bound to the named attributes; onPrecompile falls back to
   * a default display key when get returns null.
   */
  private NoArgExpression _expandLabel = new NoArgExpressionAsString(this, "expandLabel");
  private NoArgExpression _collapseLabel = new NoArgExpressionAsString(this, "collapseLabel");

  /**
   * Both are null until onPrecompile runs, and getExpandConfig, getCollapseConfig and
   * getCustomChildConfigs read them afterwards.
   */
  private TreeExpandButtonWidgetConfig _expandConfig;
  private TreeCollapseButtonWidgetConfig _collapseConfig;

  public BaseMethodCall getExpandLabel() {
    return _expandLabel.get();
  }

  public void setExpandLabel(String expandLabel) {
    _expandLabel.set(expandLabel);
  }

  public String getExpandShortcut() {
    return _expandShortcut;
  }

  public void setExpandShortcut(String expandShortcut) {
    _expandShortcut = expandShortcut;
  }

  public String getExpandVisible() {
    return _expandVisible;
  }

  public void setExpandVisible(String expandVisible) {
    _expandVisible = expandVisible;
  }

  public BaseMethodCall getCollapseLabel() {
    return _collapseLabel.get();
  }

  public void setCollapseLabel(String collapseLabel) {
    _collapseLabel.set(collapseLabel);
  }

  public String getCollapseShortcut() {
    return _collapseShortcut;
  }

  public void setCollapseShortcut(String collapseShortcut) {
    _collapseShortcut = collapseShortcut;
  }

  public String getCollapseVisible() {
    return _collapseVisible;
  }

  public void setCollapseVisible(String collapseVisible) {
    _collapseVisible = collapseVisible;
  }

  @Override
  protected void onPrecompile() {
    super.onPrecompile();

    // Some of the properties need to be copied from parent to children
    // Some of the children properties need to be specified on children themselves
    _expandConfig = new TreeExpandButtonWidgetConfig();
    _expandConfig.setHideIfReadOnly(isHideIfReadOnly());
    _expandConfig.setId(EXPAND_BTN_ID);
    _expandConfig.markImplicitId();
    _expandConfig.setVisible(getExpandVisible());
    BaseMethodCall addLabel = getExpandLabel();
    if (addLabel == null) {
      _expandConfig.setLabel(PLDisplayKeys.Button_Expand);
    }
    else {
      _expandConfig.setLabel(addLabel);
    }
    _expandConfig.setShortcut(getExpandShortcut());
    _expandConfig.setElementClass(TreeExpandButtonWidget.class);
    // Setting this element as parent places the generated button under the tree buttons element.
    _expandConfig.setParent(this);

    _collapseConfig = new TreeCollapseButtonWidgetConfig();
    _collapseConfig.setHideIfReadOnly(isHideIfReadOnly());
    _collapseConfig.setVisible(getCollapseVisible());
    BaseMethodCall removeLabel = getCollapseLabel();
    if (removeLabel == null) {
      _collapseConfig.setLabel(PLDisplayKeys.Button_Collapse);
    }
    else {
      _collapseConfig.setLabel(removeLabel);
    }
    _collapseConfig.setShortcut(getCollapseShortcut());
    _collapseConfig.setId(COLLAPSE_BTN_ID);
    _collapseConfig.markImplicitId();
    _collapseConfig.setElementClass(TreeCollapseButtonWidget.class);
    _collapseConfig.setParent(this);
  }

  public TreeExpandButtonWidgetConfig getExpandConfig() {
    return _expandConfig;
  }

  public TreeCollapseButtonWidgetConfig getCollapseConfig() {
    return _collapseConfig;
  }

  /**
   * This must follow onPrecompile; otherwise the two appended entries are null.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> configs = super.getCustomChildConfigs();
    configs.add(_expandConfig);
    configs.add(_collapseConfig);
    return configs;
  }
}
