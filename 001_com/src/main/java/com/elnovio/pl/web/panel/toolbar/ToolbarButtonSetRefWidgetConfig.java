/*
 * References a shared toolbar button set: the given definition is wrapped in a shared-section
 * constructor expression whose expected type comes from getReferenceType.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

public class ToolbarButtonSetRefWidgetConfig extends PanelRefWidgetConfig
{

  public void setToolbarButtonSet( String def )
  {
    setPcfConstructor( new PCFSharedSectionConstructorExpression( this, def, getReferenceType(), "toolbarButtonSet"));
  }

  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return ToolbarButtonSetWidgetConfig.class;
  }
}
