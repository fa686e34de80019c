/*
 * Builds a file integration from its XML configuration and runs it on temp directories. The parsed
 * settings are copied into a thread-pool assembly and a file-integration assembly, and the
 * configuration admin turns their properties into a thread pool and a work agent. The agent polls
 * the incoming folder and hands each line of a file to the handler. A file whose lines all went
 * through is moved to done, and one for which the handler threw is moved to error. The pool is
 * initialised before the agent starts, and it is shut down only after the agent stops.
 */
package com.elnovio.integration.inbound.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.execution.ThreadPool;
import com.elnovio.integration.cm.ConfigAdmin;
import com.elnovio.integration.cm.ConfigAdminImpl;
import com.elnovio.pl.system.integration.inbound.config.assembler.FileIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.ThreadPoolAssembly;
import com.elnovio.xsd.config.inbound_integration_config.FileIntegration;
import com.elnovio.xsd.config.inbound_integration_config.InboundIntegration;
import com.elnovio.xsd.config.inbound_integration_config.Integration;

import gw.api.integration.inbound.WorkAgent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a file integration read from its configuration: each line of each incoming file goes to the
 * handler, a file whose lines were all handled ends in the done directory, one whose handling failed
 * in the error directory.
 */
public class FileAdapterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void handsEachLineToTheHandlerAndMovesTheFiles() throws Exception {
    Path root = tmp.getRoot().toPath();
    // Every directory is a child of the temp root. Only in is created below; createdirectories
    // lets the agent make the others.
    Integration config = Integration.parse(
            "<integration xmlns=\"http://elnovio.com/config/integration/inbound\">\n"
            + "  <threadpools><unmanaged-threadpool-single name=\"pool1\"/></threadpools>\n"
            + "  <integrations>\n"
            + "    <file-integration name=\"lines\">\n"
            + "      <threadpool>pool1</threadpool>\n"
            + "      <pollinginterval>1</pollinginterval>\n"
            + "      <traceabilityidcreationpoint>INBOUND_INTEGRATION_FILE</traceabilityidcreationpoint>\n"
            + "      <pluginhandler>logger</pluginhandler>\n"
            + "      <processingmode>line</processingmode>\n"
            + "      <incoming>" + root.resolve("in") + "</incoming>\n"
            + "      <processing>" + root.resolve("processing") + "</processing>\n"
            + "      <error>" + root.resolve("error") + "</error>\n"
            + "      <done>" + root.resolve("done") + "</done>\n"
            + "      <createdirectories>true</createdirectories>\n"
            + "    </file-integration>\n"
            + "  </integrations>\n"
            + "</integration>\n");

    // the settings the integration config parser gives the assemblies
    ThreadPoolAssembly tpa = new ThreadPoolAssembly();
    // The pool takes its name, pool1, from the XML, and the integration's threadpool setting below
    // names the same pool1.
    tpa.setgwthreadpoolname(config.getThreadpools().getThreadpool().get(0).getName());
    // The type is set directly to SINGLE, which matches the unmanaged-threadpool-single element;
    // it is not read from the parsed pool.
    tpa.setgwthreadpooltype(com.elnovio.execution.Type.SINGLE);
    InboundIntegration ii = config.getIntegrations().getInboundIntegration().get(0);
    FileIntegration fi = ii.cast(FileIntegration.class);
    FileIntegrationAssembly fia = new FileIntegrationAssembly();
    fia.addpluginhandler(fi.getPluginhandler());
    // Boolean, enumerated and numeric settings are handed to the assembly as their string forms,
    // as are the processing mode and polling interval below.
    fia.addcreatedirectories(fi.getCreatedirectories().toString());
    fia.addincoming(fi.getIncoming());
    fia.addprocessing(fi.getProcessing());
    fia.adddone(fi.getDone());
    fia.adderror(fi.getError());
    fia.addprocessingmode(fi.getProcessingmode().toString());
    fia.set_name(ii.getName());
    fia.addpollinginterval(ii.getPollinginterval().toString());
    fia.addthreadpool(ii.getThreadpool());

    ConfigAdmin cm = new ConfigAdminImpl();
    // The admin configures the ThreadPool interface name with the assembly's properties, and the
    // service built from that configuration is then fetched under the same name.
    ThreadPool tp = (ThreadPool) cm.getConfiguredService(cm.configure(ThreadPool.class.getCanonicalName(), tpa.get_properties()),
            ThreadPool.class.getCanonicalName(), 0);
    // The pool is initialised before the agent is configured and started, so the agent's work has
    // a running pool.
    tp.init();
    WorkAgent wa = (WorkAgent) cm.getConfiguredService(cm.configure(WorkAgent.class.getCanonicalName(), fia.get_properties()),
            WorkAgent.class.getCanonicalName(), 0);

    Files.createDirectories(root.resolve("in"));
    // a.txt holds two lines that the handler accepts, and b.txt holds one line that it rejects.
    // One file should therefore reach done and the other error.
    Files.write(root.resolve("in/a.txt"), Arrays.asList("one", "two"), StandardCharsets.UTF_8);
    Files.write(root.resolve("in/b.txt"), Arrays.asList("bad"), StandardCharsets.UTF_8);
    // A copy-on-write list keeps the order of additions, and it can take additions from the pool's
    // thread while this thread reads it afterwards.
    List<Object> handled = new CopyOnWriteArrayList<>();
    wa.setHandler(data -> {
      handled.add(data);
      if ("bad".equals(data)) {
        throw new IllegalArgumentException("cannot handle " + data);
      }
    });
    wa.start();
    // Polls at most 100 times at 100 ms each, about ten seconds, and stops early once both files
    // have been moved. If the time runs out, the assertions below report what did not happen.
    for (int i = 0; i < 100 && !(Files.exists(root.resolve("done/a.txt")) && Files.exists(root.resolve("error/b.txt"))); i++) {
      Thread.sleep(100);
    }
    // The agent stops polling before its pool is shut down.
    wa.stop();
    tp.shutdown();

    // The list must be exactly one, two, bad: a.txt's lines in file order and before b.txt's line,
    // each handed over once.
    assertEquals(Arrays.asList("one", "two", "bad"), handled);
    assertTrue(Files.exists(root.resolve("done/a.txt")));
    assertTrue(Files.exists(root.resolve("error/b.txt")));
    assertFalse(Files.exists(root.resolve("in/a.txt")));
    // An empty processing folder shows that neither file was left partway through.
    assertEquals(0, root.resolve("processing").toFile().list().length);
  }
}
