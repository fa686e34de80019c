package com.elnovio.pl.system.service;

/**
 * Tells the rules engine whether the server's rules may change at run time and whether compiled
 * rules keep their debug information.
 */
public interface RulesAdminService extends Service {
  boolean isMutableServer();

  boolean isRetainDebugInfo();
}
