package gw.plugin.exception;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Group;

import gw.lang.PublishInGosu;

/**
 * Plugin for processing a Group.
 */
@PublishInGosu
public interface IGroupExceptionPlugin extends InternalPlugin {

  /**
   * @param group - any Group instance
   */
  public void process(Group group);
}
