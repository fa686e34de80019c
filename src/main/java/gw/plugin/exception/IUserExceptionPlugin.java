package gw.plugin.exception;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.User;

import gw.lang.PublishInGosu;

/**
 * Plugin for processing a User.
 */
@PublishInGosu
public interface IUserExceptionPlugin extends InternalPlugin {

  /**
   * @param user - any User instance.
   */
  public void process(User user);
}
