package com.elnovio.pl.system.integration.plugins;

/**
 * Wraps each plugin call: entered just before the plugin method runs and exited after it returns
 * or throws.
 */
public interface CallBoundary {

  void enter();

  void exit();
}
