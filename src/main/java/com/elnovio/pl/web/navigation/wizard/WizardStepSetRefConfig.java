/*
 * Configuration for a reference to a wizard step set kept in another file, naming
 * WizardStepSetConfig as the section type it points to.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class WizardStepSetRefConfig extends AbstractRefWidgetConfig implements OtherFileRefConfig
{

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return WizardStepSetConfig.class;
  }


}
