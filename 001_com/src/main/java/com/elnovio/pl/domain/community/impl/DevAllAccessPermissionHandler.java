/*
 * Grants permission only when the server runs in dev mode and the internal debug tools parameter
 * is enabled. The user and the object are ignored entirely.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.system.PLConfigParameters;

/**
 * Grants permission only on a dev server with internal debug tools enabled.
 */
public class DevAllAccessPermissionHandler extends AbstractPermissionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public String getExceptionMessage() {
    // In dev mode the only possible cause of failure is the disabled debug tools, so that message
    // is chosen there. In any other mode the production message is given.
    return (PLDependencies.getServerMode().isDev()) ? PLDisplayKeys.Java_Error_Permission_DevAllAccces_NotEnabled.localize() : PLDisplayKeys.Java_Error_Permission_DevAllAccces_Production.localize();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasPermission(UserBase user, Object obj) {
    boolean isDev = PLDependencies.getServerMode().isDev();
    boolean isInternalDebugToolsEnabled = PLConfigParameters.EnableInternalDebugTools.getValue().booleanValue();
    // Both conditions are needed, so enabling the parameter outside dev mode still denies access.
    return isDev && isInternalDebugToolsEnabled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isObjectBased() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[0];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    return null;
  }
  
}
