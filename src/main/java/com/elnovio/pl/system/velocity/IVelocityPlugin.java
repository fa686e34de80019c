package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Marker interface that indicates a velocity plugin should receive a reference to
 * the velocity context.
 */
@PublishInGosu
@SuppressWarnings( { "deprecation" })
public interface IVelocityPlugin extends InternalPlugin
{

  // PluginTool.define calls this right after instantiating the plugin, before handing it to the
  // template.
  @Scriptable
  public void setVelocityPluginContext(VelocityPluginContext context);

}
