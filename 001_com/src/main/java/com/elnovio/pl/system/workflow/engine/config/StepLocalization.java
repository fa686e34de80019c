/*
 * Holds one localized name for a workflow step and checks its locale. verify accepts a locale only
 * if it maps to a language type key that has a Java locale. It uses the caller's seen set, shared
 * across the localizations it is passed with, to report a language code used twice, and it reports
 * every error against the parent step.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.util.LocaleUtil;

import java.util.Set;

public class StepLocalization extends WorkflowElement
{
  private String _name;

  private String _locale;

  private WorkflowStep _workflowStep;

  public String getLocale()
  {
    return _locale;
  }

  public void setLocale( String locale )
  {
    _locale = locale;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public WorkflowElement getParent()
  {
    return _workflowStep;
  }

  public void setParent(WorkflowStep workflowStep)
  {
    _workflowStep = workflowStep;
  }

  public String getDebugName() {
    return _name;
  }

  public void verify( WorkflowProcessVerificationContext errorContext, Set<String> seen )
  {
    LanguageType lt;
    if (( lt = LanguageType.getTypeKey( _locale )) == null || LocaleUtil.toLocale( lt ) == null)
    {
      errorContext.addError( _workflowStep,
                             PLDisplayKeys.Java_WorkflowStep_Localization.localize(_locale) );
    }
    else if (!seen.add(lt.getCode()))
    {      
      errorContext.addError( _workflowStep,
                             PLDisplayKeys.Java_WorkflowStep_DuplicateLocale.localize(_locale) );
    }
  }
}
