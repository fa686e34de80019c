/*
 * Compile-time config for a detail view panel. While types are populated, it rejects menu items
 * and panel references to separate PCF files when the panel sits directly under an action and so
 * serves as a menu panel. Verification checks the "DV" id suffix. couldBeEditable mirrors the
 * runtime widget's search criteria rule, and the column divider flag is stored here for the widget
 * to read.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.panel.PanelContainerConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;

import gw.lang.parser.StandardSymbolTable;

/** DetailView configuration object. */

public class DetailViewWidgetConfig extends AbstractPanelDefWidgetConfig
{

  /**
   * Suffix that verifyIdSuffix checks detail view ids against.
   */
  public static final String ID_SUFFIX = "DV";
  /**
   * Defaults to false. InputColumnWidget reads it through DetailViewWidget to decide whether to
   * draw column borders.
   */
  private boolean _columnDivider;

  public DetailViewWidgetConfig()
  {
    setElementClass( DetailViewWidget.class );
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.DetailView";
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable parentPCFSymbolTable )
  {
    super.onPopulateTypes( parentPCFSymbolTable );

    // Runs after the superclass has populated types, so the descendants' constructors can be
    // inspected.
    if( isMenuPanel() )
    {
      // findDescendent returns a single match, so at most one menu item receives this error per
      // pass.
      MenuItemWidgetConfig menuItem = PCFElementConfigFindUtil.findDescendent( this, MenuItemWidgetConfig.class );
      if( menuItem != null )
      {
        menuItem.addPrecompileError( menuItem.getElementName() + " is not allowed, when the containing " +
                                   getElementName() + " is used as Menu Panel", null );
      }

      PanelRefWidgetConfig panelRef = PCFElementConfigFindUtil.findDescendent( this, PanelRefWidgetConfig.class );
      // A panel reference without a PCF constructor passes. Only one that has a constructor is
      // flagged.
      if( panelRef != null && panelRef.getPcfConstructor() != null )
      {
        panelRef.addPrecompileError( panelRef.getElementName() + " that references a shared section defined in a separate PCF file is not allowed, when the containing " +
                                     getElementName() + " is used as Menu Panel", null );
      }
    }
  }

  public boolean isMenuPanel()
  {
    // Menu panel status depends only on the direct parent being an action config.
    return getParent() instanceof ActionWidgetConfig;
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl pcfVerificationContext )
  {
    super.onVerifyWithTypesPopulated( pcfVerificationContext );

    // The argument names the element in the error, while getIdSuffix supplies the required "DV".
    verifyIdSuffix( "DetailView" );
  }

  @Override
  protected String getIdSuffix()
  {
    return ID_SUFFIX;
  }

  public boolean couldBeEditable()
  {
    // Same rule as DetailViewWidget.getEditableValue, applied at config time so that compilation
    // and runtime agree.
    return isSearchCriteriaEntryDV() || super.couldBeEditable();
  }

  private boolean isSearchCriteriaEntryDV()
  {
    // Skips panel container configs while walking up. The result is null when there is no other
    // ancestor, which yields false below.
    PCFElementConfig enclosingWidgetSkippingPanelContainer = PCFElementConfigFindUtil.findAncestor( this, new PCFElementConfigFindCriteria()
        {
          public boolean isMatch( PCFElementConfig pcfElement )
          {
            return !(pcfElement instanceof PanelContainerConfig);
          }
        }
    );
    return enclosingWidgetSkippingPanelContainer instanceof SearchPanelWidgetConfig;
  }

  public void setColumnDivider( boolean columnDivider )
  {
    _columnDivider = columnDivider;
  }

  public boolean hasColumnDivider()
  {
    return _columnDivider;
  }
}
