/*
 * Config for a toolbar button: adds a flags string, an entries-per-column count and a flatten
 * switch to the button config. A second constructor builds a button in code with an implicit ID.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.ButtonWidgetConfig;
import com.elnovio.pl.web.widget.MenuContainer;

import org.apache.commons.lang.StringUtils;

public class ToolbarButtonWidgetConfig extends ButtonWidgetConfig implements MenuContainer
{
  private String _flags;
  private int _numEntriesPerColumn;
  private boolean _flatten;

  public ToolbarButtonWidgetConfig()
  {
  }

  /**
   * Used programmatically to create a button.
   */
  public ToolbarButtonWidgetConfig( String id, DisplayKey label, String shortcut, boolean isDefault )
  {
    setLabel( label );
    setShortcut(shortcut);
    setDefault(isDefault);
    setId( id );
    markImplicitId();
    // Buttons built this way always run as ToolbarButtonWidget.
    setElementClass( ToolbarButtonWidget.class );
  }

  public String getFlags()
  {
    return _flags;
  }

  /**
   * Collapses each run of spaces to a single space before storing, so "one   Foo" becomes "one
   * Foo". The loop repeats because one replace pass turns three spaces into two. Null is stored as
   * is.
   */
  public void setFlags( String flags )
  {
    if (flags != null)
    {
      while (flags.indexOf("  ") > -1)
      {
        flags = StringUtils.replace(flags, "  ", " ");
      }
    }
    _flags = flags;
  }

  public boolean isFlatten()
  {
    return _flatten;
  }

  public void setFlatten( boolean flatten )
  {
    _flatten = flatten;
  }

  public int getNumEntriesPerColumn()
  {
    return _numEntriesPerColumn;
  }

  public void setNumEntriesPerColumn(int numEntriesPerColumn)
  {
    _numEntriesPerColumn = numEntriesPerColumn;
  }
}
