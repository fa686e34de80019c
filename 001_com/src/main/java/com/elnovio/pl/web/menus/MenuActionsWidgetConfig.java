/*
 * Configuration for the MenuActions section, holding the column, flatten and on-demand submenu
 * options and enforcing the MenuActions id suffix during verification.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.widget.MenuContainer;

public class MenuActionsWidgetConfig extends SectionWidgetConfig implements MenuContainer
{
  private boolean _subMenuOnDemand;
  /**
   * Stays 0 unless set; no range check is applied here.
   */
  private int _numEntriesPerColumn;
  private boolean _flatten;

  public void setSubMenuOnDemand( boolean subMenuOnDemand )
  {
    _subMenuOnDemand = subMenuOnDemand;
  }

  // options for the "Menu" widget visual style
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

  public void setNumEntriesPerColumn( int numEntriesPerColumn )
  {
    _numEntriesPerColumn = numEntriesPerColumn;
  }

  /**
   * Deferral needs both the on-demand flag and at least one child; with zero children it returns
   * false even when the flag is set.
   */
  protected boolean isDeferGeneratingChildren()
  {
    // Minimum requirement is one child to optimize
    return _subMenuOnDemand && getNumChildren() > 0;
  }
  
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl iContext )
  {
    super.onVerifyWithTypesPopulated( iContext );

    verifyIdSuffix( "MenuActions" );
  }

  protected String getIdSuffix()
  {
    return "MenuActions";
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.MenuActions";
  }
}
