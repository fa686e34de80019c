/*
 * Single shared CurrentUser whose getUser fetches the current user from the platform's common
 * dependencies on each call instead of storing it.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.util.CurrentUser;

public class CurrentUserImpl
  implements CurrentUser
{
  private static final CurrentUserImpl INSTANCE = new CurrentUserImpl();

  private CurrentUserImpl()
  {
  }

  public static CurrentUserImpl getInstance()
  {
    return INSTANCE;
  }
  
  public UserBase getUser()
  {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }
}
