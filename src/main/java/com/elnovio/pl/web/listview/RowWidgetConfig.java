/*
 * Configuration for a list-view row: optional style expressions that RowWidget runs against the
 * row, smart-header and spacer flags, and the config of the tree expansion widget. It also
 * supplies the extra child configs to include when code is generated for the row.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class RowWidgetConfig extends WidgetConfig implements GeneratesClassCode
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

  public IMethodHandle getUseArchivedStyle()
  {
    return _useArchivedStyle;
  }

  public PCFElementConfig getExpansionConfig()
  {
    return _expansionConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    List<PCFElementConfig> customConfigs = new ArrayList<PCFElementConfig>();
    // Only a configured expansion widget is listed; rows without one add nothing here.
    if( _expansionConfig != null )
    {
      customConfigs.add( _expansionConfig );
    }

    // Under a tree-entry config, that entry's custom children are added after the expansion
    // config, so the row's list covers both, in that order.
    if( getParent() instanceof RowTreeEntryWidgetConfig )
    {
      customConfigs.addAll( ((RowTreeEntryWidgetConfig)getParent()).getCustomChildren() );
    }

    return customConfigs;
  }

  public boolean isSpacerRow()
  {
    return _spacerRow;
  }
}
