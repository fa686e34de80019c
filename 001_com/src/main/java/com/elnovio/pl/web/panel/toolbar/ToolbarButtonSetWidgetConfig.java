package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class ToolbarButtonSetWidgetConfig extends SectionWidgetConfig
{
  /**
   * The suffix passed here must stay equal to the one getIdSuffix returns. For example, an id must
   * end like "EditToolbarButtonSet".
   */
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl verifyContext )
  {
    super.onVerifyWithTypesPopulated( verifyContext );
    
    // verify the section widget id suffix
    verifyIdSuffix( "ToolbarButtonSet" );
  }

  /**
   * Returns the suffix which all toolbar button set IDs must end with.
   * @return the suffix which all toolbar button set IDs must end with.
   */
  protected String getIdSuffix()
  {
    return "ToolbarButtonSet";
  }

  /**
   * Returns the fully qualified name of the section interface type for toolbar button sets.
   * @return the fully qualified name of the section interface type for toolbar button sets.
   */
  public String getBaseSectionTypeName()
  {
    return "pcf.api.ToolbarButtonSet";
  }
}
