package gw.xsd.config.webservicecollection;

import gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider;
import gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl;

import java.util.List;

import javax.xml.namespace.QName;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads a webservice collection (.wsc) file through its generated binding the way the web service client's
 * settings cache does: each setting of the file comes back as the type instance of the element that stands for
 * it, an override URL or a configuration provider, with the service and port it is limited to.
 */
public class WebserviceCollectionBindingTest {

  private static final String WSC =
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<webservice-collection xmlns=\"http://elnovio.com/config/webservicecollection\" xmlns:s=\"urn:acme\">\n"
          + "  <settings>\n"
          + "    <override-url>\n"
          + "      <env>dev</env>\n"
          + "      <service><serviceName>s:FooService</serviceName><portName>s:FooPort</portName></service>\n"
          + "      <url>http://localhost:8080/ws/Foo</url>\n"
          + "    </override-url>\n"
          + "    <configuration-provider><type-name>com.acme.Provider</type-name></configuration-provider>\n"
          + "  </settings>\n"
          + "</webservice-collection>\n";

  @Test
  public void settingsComeBackAsTheirOwnTypes() {
    WebserviceCollection wsc = WebserviceCollection.parse(WSC);
    List<Setting> settings = wsc.getSettings().getSetting();
    assertEquals(2, settings.size());

    Setting first = settings.get(0);
    assertTrue(first.get$TypeInstance_2() instanceof OverrideUrl);
    assertEquals("http://localhost:8080/ws/Foo", ((OverrideUrl) first.get$TypeInstance_2()).getUrl());
    assertEquals("dev", first.getEnv());
    assertEquals(new QName("urn:acme", "FooService"), first.getService().getServiceName());
    assertEquals(new QName("urn:acme", "FooPort"), first.getService().getPortName());

    Setting second = settings.get(1);
    assertTrue(second.get$TypeInstance_2() instanceof ConfigurationProvider);
    assertEquals("com.acme.Provider", ((ConfigurationProvider) second.get$TypeInstance_2()).getTypeName());
    assertNull(second.getService());
  }
}
