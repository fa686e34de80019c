package gw.plugin.exception;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Activity;

import gw.lang.PublishInGosu;

/**
 * Plugin for escalating an Activity.
 */
@PublishInGosu
public interface IActivityEscalationPlugin extends InternalPlugin {

  /**
   * @param activity - the activity
   */
  public void escalate(Activity activity);
}
