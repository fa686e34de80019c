/*
 * Verifies before startup that the default language and locale parameters are codes in their
 * typelists, throwing GWLifecycleException on the first one that is not, so language errors are
 * reported ahead of locale errors.
 */
package com.elnovio.pl.system.sanitycheck;

import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;

import typekey.LanguageType;
import typekey.LocaleType;

/**
 * Rejects a DefaultApplicationLanguage or DefaultApplicationLocale that names no key of the
 * LanguageType or LocaleType typelist.
 */
public class DefaultLanguageLocaleSanityCheck extends PreStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    String language = PLConfigParameters.DefaultApplicationLanguage.getValue();
    // A null lookup result means no key has this code.
    if( LanguageType.get( language ) == null )
    {
      throw new GWLifecycleException( PLConfigParameters.DefaultApplicationLanguage.getName() + " \"" + language + "\" is not a LanguageType" );
    }
    String locale = PLConfigParameters.DefaultApplicationLocale.getValue();
    if( LocaleType.get( locale ) == null )
    {
      throw new GWLifecycleException( PLConfigParameters.DefaultApplicationLocale.getName() + " \"" + locale + "\" is not a LocaleType" );
    }
  }
}
