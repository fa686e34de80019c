/*
 * Verifies after startup that the UnrestrictedUserName server config parameter is set and, when it
 * is not blank, that a user with that credential name can be found. A null parameter fails at
 * once, while an empty or whitespace-only name passes without any lookup.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.Key;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;

import org.apache.commons.lang.StringUtils;

/** A sanity check that the configured unrestricted user exists.
*/
public class UnrestrictedUserSanityCheck extends PostStartupSanityCheck {

  public UnrestrictedUserSanityCheck() {
  }

  @Override
  public void sanityCheck() throws GWLifecycleException {
    final String name = PLConfigParameters.UnrestrictedUserName.getValue();
    if (name==null) {
      throw new GWLifecycleException("Missing \"UnrestrictedUserName\" server config parameter");
    }

    // a blank username skips the check
    if (!StringUtils.isBlank(name)) {
      final Key unrestrictedUserID = loadUserID(name);
  
      if (unrestrictedUserID == null) {
        throw new GWLifecycleException("Missing unrestricted user with username [" + name + "]");
      }
    }
  }

  /**
   * Looks the name up through the user finder's credential-name search; the caller treats a null
   * key as a missing user.
   */
  private static Key loadUserID(String userName) {
    final Key suID = PLDependencies.getUserFinder().findIDByCredentialName(userName);
    return suID;
  }

  private Logger getLogger() {
    return LoggerFactory.getInstance().getLogger(this.getClass());
  }
}
