/*
 * Parses a fixed XML inbound integration config with Integration.parse and walks the result
 * through its generated bindings. Thread pools and integrations come back as their base types; the
 * test finds each one's concrete kind by asking whether the expected type's type data is
 * assignable from the element's. Settings shared by all kinds are read on the base type, and cast
 * reaches those only the concrete element has.
 */
package com.elnovio.xsd.config.inbound_integration_config;

import com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Processingmode;
import com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads an inbound integration configuration through its generated binding the way the integration config
 * parser does: each thread pool and integration is told apart by its type data and then cast to the element
 * that carries its own settings.
 */
public class InboundIntegrationBindingTest {

  /**
   * Two pools of different kinds, the second disabled, and one file integration that names pool1.
   */
  private static final String CONFIG =
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<integration xmlns=\"http://elnovio.com/config/integration/inbound\">\n"
          + "  <threadpools>\n"
          + "    <unmanaged-threadpool-fixed name=\"pool1\"><size>4</size></unmanaged-threadpool-fixed>\n"
          + "    <unmanaged-threadpool-single name=\"pool2\" disabled=\"true\"/>\n"
          + "  </threadpools>\n"
          + "  <integrations>\n"
          + "    <file-integration name=\"files\">\n"
          + "      <threadpool>pool1</threadpool>\n"
          + "      <pollinginterval>15</pollinginterval>\n"
          + "      <traceabilityidcreationpoint>INBOUND_INTEGRATION_FILE</traceabilityidcreationpoint>\n"
          + "      <pluginhandler>acme</pluginhandler>\n"
          + "      <processingmode>line</processingmode>\n"
          + "      <incoming>/data/in</incoming>\n"
          + "      <processing>/data/processing</processing>\n"
          + "      <error>/data/error</error>\n"
          + "      <done>/data/done</done>\n"
          + "    </file-integration>\n"
          + "  </integrations>\n"
          + "</integration>\n";

  @Test
  public void threadPoolsAndIntegrationsComeBackAsTheirOwnTypes() {
    Integration config = Integration.parse(CONFIG);

    List<Threadpool> pools = config.getThreadpools().getThreadpool();
    assertEquals(2, pools.size());
    Threadpool fixed = pools.get(0);
    // The type-data test tells kinds apart: the fixed pool matches the fixed type, while the
    // single pool below matches only its own.
    assertTrue(UnmanagedThreadpoolFixed.asTypeData().isAssignableFrom(fixed.get$TypeData()));
    assertEquals("pool1", fixed.getName());
    // pool1 has no disabled attribute, so the getter gives null rather than false.
    assertNull(fixed.getDisabled());
    // size exists only on the fixed element, hence the cast; it comes back as a BigInteger.
    assertEquals(BigInteger.valueOf(4), fixed.cast(UnmanagedThreadpoolFixed.class).getSize());
    Threadpool single = pools.get(1);
    assertFalse(UnmanagedThreadpoolFixed.asTypeData().isAssignableFrom(single.get$TypeData()));
    assertTrue(UnmanagedThreadpoolSingle.asTypeData().isAssignableFrom(single.get$TypeData()));
    assertEquals(Boolean.TRUE, single.getDisabled());

    List<InboundIntegration> integrations = config.getIntegrations().getInboundIntegration();
    assertEquals(1, integrations.size());
    InboundIntegration ii = integrations.get(0);
    assertTrue(FileIntegration.asTypeData().isAssignableFrom(ii.get$TypeData()));
    assertFalse(JmsIntegration.asTypeData().isAssignableFrom(ii.get$TypeData()));
    assertEquals("files", ii.getName());
    // threadpool holds the pool's name as text, not the pool element itself.
    assertEquals("pool1", ii.getThreadpool());
    assertEquals(BigInteger.valueOf(15), ii.getPollinginterval());
    FileIntegration fi = ii.cast(FileIntegration.class);
    assertEquals("/data/in", fi.getIncoming());
    assertEquals("/data/done", fi.getDone());
    // The XML value line maps to the enum constant Line, while the traceability value keeps its
    // upper-case name.
    assertEquals(FileIntegration_Processingmode.Line, fi.getProcessingmode());
    assertEquals(FileIntegration_Traceabilityidcreationpoint.INBOUND_INTEGRATION_FILE, fi.getTraceabilityidcreationpoint());
  }
}
