/*
 * Declares how per-step workflow statistics give their step name in localized form, either for a
 * given GWLanguage or without one.
 */
package com.elnovio.pl.domain.workflow;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface WorkflowStepStatsPublicMethods
{
  public String localizedStepName(GWLanguage lang);
  public String localizedStepName();
}
