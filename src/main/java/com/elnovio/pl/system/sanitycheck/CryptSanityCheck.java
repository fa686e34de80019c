/*
 * Fails startup unless the runtime supplies a SHA1PRNG secure random generator, or IBMSECURERANDOM
 * as a fallback, and also a SHA-1 message digest.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Make sure the application server supports some crypto algorithms
*/
public class CryptSanityCheck extends PostStartupSanityCheck {
  public void sanityCheck() throws GWLifecycleException {
    try {
      SecureRandom.getInstance("SHA1PRNG");
    }
    catch (NoSuchAlgorithmException nsae) {
      try {
        // fall back to the IBM algorithm name
        SecureRandom.getInstance("IBMSECURERANDOM");
      }
      catch (NoSuchAlgorithmException e) {
        // Wraps the first exception, for SHA1PRNG, not the fallback's, so the message names the
        // primary algorithm.
        throw new GWLifecycleException(nsae.toString()+". Need to include JCE libraries.");
      }
    }
    try {
      MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException nsae) {
      throw new GWLifecycleException(nsae.toString()+". Need to include JCE libraries.");
    }
  }
}
