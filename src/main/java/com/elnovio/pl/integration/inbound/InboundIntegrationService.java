package com.elnovio.pl.integration.inbound;

import com.elnovio.execution.ThreadPool;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.WorkAgent;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

import java.util.concurrent.Future;

/**
 * <p>The central contract for access to inbound integration services</p>
 */
public interface InboundIntegrationService extends Startable {

    /**
     * Lookup the agent for consuming work from a given integration service
     *
     * @param iis service descriptor name
     * @return the work agent
     */
    WorkAgent getWorkAgentService(String iis);

    /**
     * This method looks up the service descriptor details associated with the given name
     *
     * @param name of service descriptor
     * @return descriptor
     */
    ServiceDescriptor getServiceDescriptor(String name);

    /**
     * <p> This method will return a thread pool instance for a given name of a service descriptor managing
     * inbound integration plug ins</p>
     *
     * @param name
     * @return thread pool instance configured to the service descriptor value
     */
    ThreadPool getThreadPool(String name);

    /**
     * Retrieve the handler for the given integration
     *
     * @param name the name of the integration
     * @return handler
     */
    InboundIntegrationHandlerPlugin getHandler(String name);

    /**
     * Check if current running application server is a managed container.
     *
     * @return true if running in a managed application server, false otherwise
     */
    boolean isManagedExecEnv();

    /**
     * Run given runnable in managed context.
     *
     * @param mgd Runnable with unit of work that needs to be executed in managed environment.
     * @return Future instance to record progress of work.
     */
    Future<?> executeInManagedCtx(Runnable mgd);

}
