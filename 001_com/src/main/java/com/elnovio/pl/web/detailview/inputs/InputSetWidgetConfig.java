/*
 * Configures an input-set section: it reports "InputSet" as its id suffix and "pcf.api.InputSet"
 * as its base section type, and during verification checks the id suffix only for top-level
 * sections.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;

public class InputSetWidgetConfig extends SectionWidgetConfig {

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    if (isTopLevel()) {
      verifyIdSuffix("InputSet");
    }
  }

  @Override
  protected String getIdSuffix() {
    return "InputSet";
  }

  @Override
  public String getBaseSectionTypeName() {
    return "pcf.api.InputSet";
  }

}
