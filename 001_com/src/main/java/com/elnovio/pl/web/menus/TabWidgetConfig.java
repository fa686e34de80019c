/*
 * Configures a tab menu item that can contain sub-items, storing the flatten and
 * entries-per-column settings read through MenuContainer. During precompile, a childless tab whose
 * action names a location group gets a generated menu item. Verification then checks the id
 * suffix.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidgetConfig;
import com.elnovio.pl.web.widget.MenuContainer;

/**
 * Config for a tab, a menu item which may contain sub-menu items.
 */
public class TabWidgetConfig extends MenuItemWidgetConfig implements MenuContainer
{
  private static final String ID_SUFFIX = "Tab";

  /**
   * Defaults to false until set.
   */
  private boolean _flatten;
  /**
   * Defaults to 0 until set.
   */
  private int _numEntriesPerColumn;

  @Override
  public boolean isFlatten()
  {
    return _flatten;
  }

  public void setFlatten( boolean flatten )
  {
    _flatten = flatten;
  }

  @Override
  public int getNumEntriesPerColumn()
  {
    return _numEntriesPerColumn;
  }

  public void setNumEntriesPerColumn( int numEntriesPerColumn )
  {
    _numEntriesPerColumn = numEntriesPerColumn;
  }

  @Override
  protected void onPrecompile()
  {
    super.onPrecompile();

    String groupID = getLocationGroupIDFromActionIfExists();
    // The child is added only when both conditions hold. A tab with explicit MenuItemWidgetConfig
    // children, or whose action yields no group id, is left unchanged.
    if( !this.iterateChildren( MenuItemWidgetConfig.class ).hasNext() && groupID != null )
    {
      addChild( new LocationGroupMenuItemWidgetConfig( groupID, this, true ) );
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    String id = getId();
    // A null id skips the check. "AccountTab" passes, while "AccountTabs" records a verification
    // error rather than throwing.
    if( id != null && !id.endsWith( ID_SUFFIX ) )
    {
      context.addError( this, "has an invalid id \"" + id + "\": it must end in \"" + ID_SUFFIX + "\"", null );
    }
  }
}
