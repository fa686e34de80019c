package com.elnovio.pl.system.service;

import gw.api.system.PLConfigParameters;

public class RulesAdminServiceImpl implements RulesAdminService {
  /**
   * The server is mutable when its resources are (the ResourcesMutable parameter).
   */
  @Override
  public boolean isMutableServer() {
    return PLConfigParameters.ResourcesMutable.getValue();
  }

  @Override
  public boolean isRetainDebugInfo() {
    return PLConfigParameters.RetainDebugInfo.getValue();
  }
}
