package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.management.GlobalCacheMBean;
import com.elnovio.pl.system.management.ManagementAgent;

/**
 * Registers the global cache's management bean with the management agent and takes it away again.
 */
class MBeanCacheHandler {

  void addMBean(GlobalCacheImpl globalCache) {
    ManagementAgent agent = ServerDependencies.getManagementAgent();
    if (agent != null) {
      agent.registerBean(new GlobalCacheMBean(globalCache));
    }
  }

  void unregisterMBeans() {
    ManagementAgent agent = ServerDependencies.getManagementAgent();
    if (agent != null) {
      agent.unregisterBeanByNamePrefix(GlobalCacheMBean.CACHE_MBEAN_NAME);
    }
  }
}
