/*
 * Verifies before startup that the default phone country code parameter is a key of the
 * PhoneCountryCode typelist, failing startup with GWLifecycleException otherwise.
 */
package com.elnovio.pl.system.sanitycheck;

import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;

import typekey.PhoneCountryCode;

/**
 * Rejects a DefaultPhoneCountryCode that names no key of the PhoneCountryCode typelist.
 */
public class DefaultPhoneCountrySanityCheck extends PreStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    String country = PLConfigParameters.DefaultPhoneCountryCode.getValue();
    // A null lookup means the code is unknown; the message quotes the value.
    if( PhoneCountryCode.get( country ) == null )
    {
      throw new GWLifecycleException( PLConfigParameters.DefaultPhoneCountryCode.getName() + " \"" + country + "\" is not a PhoneCountryCode" );
    }
  }
}
