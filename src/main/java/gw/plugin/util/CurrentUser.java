package gw.plugin.util;

import entity.User;

import gw.lang.PublishInGosu;

/**
 * Published to Gosu, so Gosu code can call or implement it.
 */
@PublishInGosu
public interface CurrentUser {
  /**
   * getUser - PolicyCenter retrieves the current user by way of this method.
   */
  public User getUser();
}
