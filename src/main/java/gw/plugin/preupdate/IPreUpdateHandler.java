package gw.plugin.preupdate;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.preupdate.PreUpdateContext;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Single-method plugin that is given a PreUpdateContext each time its pre-update logic runs.
 */
@PublishInGosu
public interface IPreUpdateHandler extends InternalPlugin
{
  /**
   * Runs the pre-update logic of this plugin.
   * @param context information that may be used by the plugin
   */
  @Scriptable( ScriptabilityModifier.ALL )
  void executePreUpdate( PreUpdateContext context );
}
