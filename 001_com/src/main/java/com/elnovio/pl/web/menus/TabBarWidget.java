package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;

/**
 * Renderer for the tabs, a menu in the PCF file, e.g., Desktop, Account, Policy.
 */
public class TabBarWidget extends SectionWidget
{
  public TabBarWidget( TabBarWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected boolean isRootNamingContainer()
  {
    // The tab bar is always the root naming container for its contents
    return true;
  }

  /**
   * Returns null when there is no navigator or no main frame.
   */
  @Override
  public Location getLocation() // Returns the base location of the main frame
  {
    Navigator navigator = PLDependencies.getNavigator();
    if( navigator == null )
    {
      return null;
    }
    LocationStack mainFrame = navigator.getFrame( FrameId.MAIN );
    return mainFrame == null ? null : mainFrame.getBaseLocation();
  }
}
