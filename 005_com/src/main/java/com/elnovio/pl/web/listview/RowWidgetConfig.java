/*
 * Configures a list view row. Method handles decide the sub-header, title, highlight and archived
 * styles per row, and flags mark smart header and spacer rows. An optional expansion config is
 * used by tree rows. Extra child configs are reported so that an enclosing tree entry config sees
 * this row's children.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.iterator.IteratorFacetWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class RowWidgetConfig extends WidgetConfig
  implements GeneratesClassCode
{
  private IMethodHandle _useSubHeaderStyle;
  private IMethodHandle _useTitleStyle;
  private IMethodHandle _highlighted;
  private IMethodHandle _useArchivedStyle;
  private boolean _renderAsSmartHeader;
  private PCFElementConfig _expansionConfig;
  private boolean _spacerRow;

  public IMethodHandle getUseSubHeaderStyle()
  {
    return _useSubHeaderStyle;
  }

    public IMethodHandle getUseTitleStyle()
    {
      return _useTitleStyle;
  }

  public boolean getRenderAsSmartHeader()
  {
    return _renderAsSmartHeader;
  }

  public IMethodHandle getHighlighted()
  {
    return _highlighted;
  }
  public IMethodHandle getUseArchivedStyle() {
    return _useArchivedStyle;
  }

  public PCFElementConfig getExpansionConfig()
  {
    return _expansionConfig;
  }

  public RowIteratorWidgetConfig getRowIteratorConfig() {
    PCFElementConfig parent = getParent();
    // Walks up the parents to the first row iterator config; with none, the loop ends at null and
    // the cast returns null.
    while (parent != null && !(parent instanceof RowIteratorWidgetConfig)) {
      parent = parent.getParent();
    }
    return (RowIteratorWidgetConfig) parent;
  }

    @Override
    public List<PCFElementConfig> getCustomChildren()
  {
    // The list holds the expansion config, if any, then the parent's custom children when the
    // parent is a tree entry config; it is empty when neither applies.
    List<PCFElementConfig> customConfigs = new ArrayList<PCFElementConfig>();
    if (_expansionConfig != null)
    {
      customConfigs.add(_expansionConfig);
    }
    if (getParent() instanceof RowTreeEntryWidgetConfig)
    {
      // treat this element as if it were a child of the RowTreeEntryWidgetConfig, so
      // that a tree entry config enclosing this row config will contain all the children
      // of the row config
      customConfigs.addAll(((RowTreeEntryWidgetConfig)getParent()).getCustomChildren());
    }
    return customConfigs;
  }

  public boolean isFacetRowConfig() {
    return getParent() instanceof IteratorFacetWidgetConfig;
  }

  public boolean isSpacerRow() {
    return _spacerRow;
  }
}
