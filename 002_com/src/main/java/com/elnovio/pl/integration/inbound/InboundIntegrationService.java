/*
 * Lookup contract for inbound integration services, keyed by service name, giving that service's
 * work agent, descriptor, thread pool or handler plugin; it is also Startable.
 */
package com.elnovio.pl.integration.inbound;

import com.elnovio.execution.ThreadPool;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.WorkAgent;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

public interface InboundIntegrationService extends Startable
{
  WorkAgent getWorkAgentService(String name);
  ServiceDescriptor getServiceDescriptor(String name);
  ThreadPool getThreadPool(String name);
  InboundIntegrationHandlerPlugin getHandler(String name);
}
