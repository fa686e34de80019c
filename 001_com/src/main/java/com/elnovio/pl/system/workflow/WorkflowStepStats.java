package com.elnovio.pl.system.workflow;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.workflow.gen.WorkflowStepStatsStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The no-argument form uses the default locale. Workflow documents such forms as needing a valid
 * locale on the calling thread.
 */
@PublishInGosu()
public interface WorkflowStepStats extends WorkflowStepStatsStubI
{
  /**
   * Get the localized translation for the step name (for logging and analysis).
   * 
   * @param locale  the language to translate
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedStepName(GWLocale locale);

  /**
   * Get the localized translation for the step name using the default locale (for logging and analysis).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String localizedStepName();

}
