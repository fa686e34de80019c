/*
 * Fails the startup check with a GWLifecycleException when the unrestricted-user parameter is
 * absent, or when it names a user that cannot be resolved to an ID.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;
import gw.pl.persistence.core.Key;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This sanity check verifies that the "UnrestrictedUserName" parameter is set and, if it is not blank,
 * that a user with that name exists.
 */
public class UnrestrictedUserSanityCheck extends PostStartupSanityCheck
{
  public void sanityCheck() throws GWLifecycleException
  {
    String name = PLConfigParameters.UnrestrictedUserName.getValue();

    // A null value fails, but an empty or whitespace-only value is accepted without any user
    // lookup. For example, "  " passes while null does not.
    if( name == null )
    {
      throw new GWLifecycleException( "Missing \"UnrestrictedUserName\" server config parameter" );
    }
    else if( !StringUtils.isBlank( name ))
    {
      Key unrestrictedUserID = loadUserID( name );

      if( unrestrictedUserID == null )
      {
        throw new GWLifecycleException( "Missing unrestricted user with username [" + name + "]" );
      }
    }
  }

  /**
   * Resolves the user through the user finder's credential-name lookup. A null key means no
   * matching user was found.
   */
  private static Key loadUserID( String userName )
  {
    return PLDependencies.getUserFinder().findIDByCredentialName( userName );
  }

  private Logger getLogger()
  {
    return LoggerFactory.getLogger( getClass() );
  }
}
