package com.elnovio.pl.system.management;

import com.elnovio.commons.jetty.ServerRun;
import com.sun.tools.attach.VirtualMachine;

import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server, attaches a JMX client to its JVM and reads the management beans the server
 * registered with its management agent, which the management plugin puts on the platform MBean
 * server.
 */
public class JMXManagementPluginTest {

  @Test
  public void serverBeansAreOnThePlatformMBeanServerAndAnswer() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      VirtualMachine vm = VirtualMachine.attach(String.valueOf(server.process().pid()));
      String address;
      try {
        address = vm.startLocalManagementAgent();
      } finally {
        vm.detach();
      }
      try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(address))) {
        MBeanServerConnection connection = connector.getMBeanServerConnection();
        ObjectName batchProcessManager = new ObjectName("com.elnovio.pl.system.batchprocessmanager:type=distributed");
        Set<ObjectName> names = connection.queryNames(new ObjectName("com.elnovio.pl.system.*:*"), null);
        assertTrue(names.toString(), names.contains(batchProcessManager));
        assertTrue(connection.getAttribute(batchProcessManager, "$_LifeTimeMS") instanceof Long);
      }
      assertEquals(0, server.stop());
    }
  }
}
