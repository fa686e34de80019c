/*
 * Stores a token with the timeout value 1, then suspends and resumes its timeout. After sleeping
 * 1100 ms, the token must no longer be active, so resuming starts the timeout again.
 */
package com.elnovio.pl.system.service.context;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ServiceTokenManagerImplTest {

  @Test
  public void resumedTokenExpiresAgain() throws Exception {
    ServiceTokenManagerImpl manager = new ServiceTokenManagerImpl(null);
    ServiceToken token = new ServiceToken();
    manager.storeToken(token, 1);
    manager.suspendTokenTimeout(token);
    manager.resumeTokenTimeout(token);
    Thread.sleep(1100);
    assertFalse(manager.isActive(token));
  }
}
