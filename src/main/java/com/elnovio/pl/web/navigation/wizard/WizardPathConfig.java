/*
 * Section widget config whose generated section type is based on pcf.api.WizardPath.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidgetConfig;

public class WizardPathConfig extends SectionWidgetConfig {

  public String getBaseSectionTypeName() {
    return "pcf.api.WizardPath";
  }

}
