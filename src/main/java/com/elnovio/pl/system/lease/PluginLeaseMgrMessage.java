package com.elnovio.pl.system.lease;

/**
 * Message sent between servers relating to plugin requests.
 *
 */
public class PluginLeaseMgrMessage extends LeaseMgrMessage {
  public PluginLeaseMgrMessage(Action action) {
    // This tag is printed by toString() and compared in equals().
    super("pluginLeaseMgrMsg", action);
  }

}
