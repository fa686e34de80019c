/*
 * Validates one localization entry of a workflow step, with the caller's seen set recording the
 * locales already used on that step. Locales listed in the provided-localization configuration are
 * accepted as given. Any other locale must resolve to a LanguageType that maps to a language.
 * Duplicates found either way are reported on the owning step.
 */
package com.elnovio.pl.system.workflow.engine.config;

import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;

import java.util.Set;

import typekey.LanguageType;

public class StepLocalization extends WorkflowElement
{
  private String _name;
  private String _language;
  private WorkflowStep _workflowStep;

  public String getLocale()
  {
    return _language;
  }

  /**
   * setLanguage and setLocale write the same field, which getLocale returns.
   */
  public void setLanguage( String language )
  {
    _language = language;

  }

  public void setLocale( String locale )
  {
    _language = locale;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  @Override
  public WorkflowElement getParent()
  {
    return _workflowStep;
  }

  public void setParent( WorkflowStep workflowStep )
  {
    _workflowStep = workflowStep;
  }
  
  @Override
  public String getDebugName()
  {
    return _name;
  }

  public void verify( WorkflowProcessVerificationContext errorContext, Set<String> seen )
  {
    // Configured locales skip the typekey lookup and are recorded in seen by their raw text.
    if (ProvidedStepLocalizationLocales.getInstance().contain(_language)){

      if( !seen.add( _language ) )
      {
        errorContext.addError( _workflowStep, DisplayKey.get("Java.WorkflowStep.DuplicateLocale", _language));
      }
    }else{

      LanguageType lt = LanguageType.getTypeKey(_language);

      // Both an unknown typekey code and a typekey without a language are reported as the same
      // localization error.
      if( lt == null || LocaleUtil.toLanguage( lt ) == null )
      {
        errorContext.addError( _workflowStep, DisplayKey.get("Java.WorkflowStep.Localization", _language) );
      }
      else
      {
        // Other locales are recorded by typekey code, so the duplicate check compares codes rather
        // than the raw text.
        if( !seen.add( lt.getCode() ) )
        {
          errorContext.addError( _workflowStep, DisplayKey.get("Java.WorkflowStep.DuplicateLocale", _language ) );
        }
      }
    }

  }
}
