/*
 * Checks that AbstractIntegrationPlugin.start runs init again when an earlier start failed inside
 * init. A runtime manager is installed through the static PLDependencies setter. It hands out a
 * work agent and a handler that do nothing, so only init can fail.
 */
package com.elnovio.pl.integration.inbound;

import static org.junit.Assert.assertEquals;

import com.elnovio.execution.ThreadPool;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

import java.util.Map;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class AbstractIntegrationPluginTest {

  @After
  public void tearDown() {
    // Resets the manager set through the static setter, so later tests do not see this test's
    // service.
    PLDependencies.setInboundIntegrationRuntimeManager(null);
  }

  @Test
  public void aStartAfterAFailedInitRunsInitAgain() {
    // Every method is empty or returns a constant, so the agent itself can never make start fail.
    WorkAgent agent = new WorkAgent() {
      public void setup(Map<String, Object> properties) {}
      public void teardown() {}
      public void start() {}
      public void stop() {}
      public void setHandler(Handler handler) {}
      public boolean transactional() { return false; }
      public Factory factory() { return null; }
    };
    // Answers each lookup the plugin may make during start; getHandler returns a handler that
    // ignores its data.
    PLDependencies.setInboundIntegrationRuntimeManager(new InboundIntegrationService() {
      public void start() {}
      public void stop() {}
      public WorkAgent getWorkAgentService(String iis) { return agent; }
      public ServiceDescriptor getServiceDescriptor(String name) { return null; }
      public ThreadPool getThreadPool(String name) { return null; }
      public InboundIntegrationHandlerPlugin getHandler(String name) { return data -> {}; }
      public boolean isManagedExecEnv() { return false; }
      public Future<?> executeInManagedCtx(Runnable mgd) { return null; }
    });
    // A one-element array, because a local captured by the anonymous subclass must be effectively
    // final, yet the count has to change.
    int[] inits = {0};
    AbstractIntegrationPlugin plugin = new AbstractIntegrationPlugin() {
      @Override
      public void init() {
        // The first call counts 1 and throws; the second counts 2 and returns normally.
        if (++inits[0] == 1) {
          throw new IllegalStateException("first init fails");
        }
      }
    };

    try {
      plugin.start();
    } catch (IllegalStateException e) {
      // the first start fails in init
    }
    // This second start has to succeed; if the plugin had kept itself marked initialized, init
    // would not run and the count would stay 1.
    plugin.start();

    // A count of 2 shows that init ran once for each start.
    assertEquals(2, inits[0]);
  }
}
