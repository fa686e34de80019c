/*
 * Adds credential behaviour to a Credential entity: a lock check driven by its lock date and the
 * LockoutPeriod setting, and a password setter that treats the current user's own credential apart
 * from others.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.CredentialPublicMethods;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.security.PermCheck;

import entity.Credential;
import entity.User;

import gw.api.system.PLConfigParameters;

public class CredentialImpl extends AbstractEditableRetireableBeanProxy implements CredentialPublicMethods
{

  public CredentialImpl(Credential owner)
  {
    super(owner);
  }

  @Override
  protected Credential getOwner()
  {
    return (Credential) super.getOwner();
  }

  public boolean isLocked()
  {
    if (getOwner().getLockDate() != null)
    {
      int lockOutPeriod = PLConfigParameters.LockoutPeriod.getValue().intValue();
      
      // LockoutPeriod of -1 keeps a lock in force forever; otherwise it is compared with elapsed
      // milliseconds, e.g. period 600000 and a lock 400000 ms old is still locked, but 700000 ms
      // old is not. A null lock date always means unlocked.
      if (lockOutPeriod == -1 || PLDependencies.getSystemClock().currentTimeMillis() - getOwner().getLockDate().getTime() < lockOutPeriod)
      {
        return true;
      }
    }
    return false;
  }

  public void setPassword(String value)
  {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    
    // a user changing their own credential goes through PermCheck; other changes set the field directly
    if (user != null && getOwner().equals(user.getCredential()))
    {
      // clear runs in finally, so the PermCheck flag is dropped even if setting the field throws.
      PermCheck.set();
      try
      {
        setFieldValueForCodegen(Credential.PASSWORD_PROP.get(), value);
      }
      finally
      {
        PermCheck.clear();
      }
    }
    else
    {
      setFieldValueForCodegen(Credential.PASSWORD_PROP.get(), value);
    }
  }
}
