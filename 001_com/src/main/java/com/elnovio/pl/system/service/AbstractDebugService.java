/*
 * Base for debug services that checks a debug driver's user name against the current session user.
 * An unset or empty driver user name matches any session; a missing session user never matches.
 */
package com.elnovio.pl.system.service;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.debugger.AbstractDebugDriver;

public abstract class AbstractDebugService extends AbstractDebugDriver implements Service
{
  protected boolean sessionMatchesUserId()
  {
    String strUserName = getUserName();
    if (strUserName == null || strUserName.length() == 0)
    {
      return true;
    }
    else
    {
      UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
      if (user == null)
      {
        return false;
      }
      String strSessionUserName = user.getCredential().getUserName();
      return strUserName.equals(strSessionUserName);
    }
  }

}
