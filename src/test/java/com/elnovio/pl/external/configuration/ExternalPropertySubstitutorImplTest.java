package com.elnovio.pl.external.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalPropertySubstitutorImplTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Before
  public void useExternalPropertyFile() throws Exception {
    File properties = _temp.newFile("external.properties");
    Files.write(properties.toPath(), Arrays.asList(
        "config.server.port=8180",
        "config.server.name=app$1",
        "database.url=jdbc:h2:mem:test",
        "messaging.destination.id=99",
        "messaging.retries=5"), StandardCharsets.ISO_8859_1);
    System.setProperty(FileBasedConfigurationProvider_PROPERTY, properties.getAbsolutePath());
    ExternalConfigurationProviderGateway.resetInitialized();
    ExternalConfigurationProviderGateway.setProviderToReturn(ExternalConfigurationProviderGateway.ProviderSource.FILE_BASED_EXTERNAL_PROVIDER);
    ExternalPropertySubstitutorImpl.reinit();
  }

  @After
  public void clearExternalPropertyFile() {
    System.clearProperty(FileBasedConfigurationProvider_PROPERTY);
  }

  private static final String FileBasedConfigurationProvider_PROPERTY = "gw.config.external.property.file";

  /**
   * config.xml read the way the server config parser reads it: values from the external file, then
   * defaults, and a placeholder with neither stays as written.
   */
  @Test
  public void substitutesConfigXmlFromExternalPropertyFile() throws Exception {
    File config = _temp.newFile("config.xml");
    Files.write(config.toPath(), ("<config>"
        + "<param name=\"port\" value=\"${server.port}\"/>"
        + "<param name=\"name\" value=\"${server.name}\"/>"
        + "<param name=\"mode\" value=\"${server.mode:dev}\"/>"
        + "<param name=\"other\" value=\"${server.other}\"/>"
        + "<text>host ${server.port}</text>"
        + "</config>").getBytes(StandardCharsets.UTF_8));

    String out;
    try (InputStream in = ExternalPropertySubstitutorImpl.getInstance().substitute(config, XmlPropertyFileSubstitutor.CONFIG_XML_SUBSTITUTOR)) {
      out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    assertTrue(out, out.endsWith("<config>"
        + "<param name=\"port\" value=\"8180\"/>"
        + "<param name=\"name\" value=\"app$1\"/>"
        + "<param name=\"mode\" value=\"dev\"/>"
        + "<param name=\"other\" value=\"${server.other}\"/>"
        + "<text>host 8180</text>"
        + "</config>"));
    assertEquals(XmlPropertyFileSubstitutor.CONFIG_XML_SUBSTITUTOR,
        ExternalPropertySubstitutorImpl.getInstance().findRegisteredSubstitutorByPath(config.toPath()).get());
  }

  /**
   * A prohibited path (messaging destination ids) is never substituted, and the results report it.
   */
  @Test
  public void prohibitedPathIsLeftAndReported() throws Exception {
    File messaging = _temp.newFile("messaging-config.xml");
    Files.write(messaging.toPath(), ("<messaging-config><messaging>"
        + "<destination id=\"${destination.id}\" retries=\"${retries}\"/>"
        + "</messaging></messaging-config>").getBytes(StandardCharsets.UTF_8));

    String out;
    try (InputStream in = ExternalPropertySubstitutorImpl.getInstance().substitute(messaging, XmlPropertyFileSubstitutor.MESSAGING_XML_SUBSTITUTOR)) {
      out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    assertTrue(out, out.contains("<destination id=\"${destination.id}\" retries=\"5\"/>"));

    SubstitutionResults results = ExternalPropertySubstitutorImpl.getInstance().getSubstitutionResults(messaging, XmlPropertyFileSubstitutor.MESSAGING_XML_SUBSTITUTOR);
    assertEquals(Collections.singletonList("destination.id"), results.getProblemKeysProhibited());
    assertEquals(new HashSet<>(Collections.singletonList("retries")), results.getKeysSubstituted());
  }
}
