/*
 * Checks that a MapBackedGraph built from a map reads its version numbers from the global metadata
 * properties. The test installs a proxy answering fixed versions, and the @After method puts back
 * the properties captured when the test instance was built, so other tests are unaffected.
 */
package gw.api.importing.graph;

import static org.junit.Assert.assertEquals;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class MapBackedGraphTest {

  /**
   * Read in the field initializer, so it is captured for each test instance before the test
   * installs its proxy.
   */
  private final MetadataProperties _saved = MetadataDependencies.getMetadataProperties();

  @After
  public void restoreProperties() {
    MetadataDependencies.setMetadataProperties(_saved);
  }

  @Test
  public void graphFromMapReportsThePlatformVersion() {
    // Platform 9.2, application 3.7, extension 5
    MetadataDependencies.setMetadataProperties((MetadataProperties) Proxy.newProxyInstance(
        MetadataProperties.class.getClassLoader(), new Class<?>[]{MetadataProperties.class}, (proxy, method, args) -> {
          // Each version getter answers a distinct number, so each assertion shows which getter
          // the graph consulted; unlisted methods answer null.
          switch (method.getName()) {
            case "getPlatformMajorVersion": return 9;
            case "getPlatformMinorVersion": return 2;
            case "getApplicationMajorVersion": return 3;
            case "getApplicationMinorVersion": return 7;
            case "getExtensionsVersion": return 5;
            default: return null;
          }
        }));

    MapBackedGraph graph = new MapBackedGraph("g", new HashMap<>()) { };

    assertEquals(9, graph.getPlatformMajorVersion());
    assertEquals(2, graph.getPlatformMinorVersion());
    assertEquals(3, graph.getApplicationMajorVersion());
  }
}
