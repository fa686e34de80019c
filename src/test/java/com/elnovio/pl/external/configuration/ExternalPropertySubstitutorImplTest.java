/*
 * Exercises the external property substitutor over a file-based property source. Before each test,
 * a properties file is written and its path is put in a system property; the configuration gateway
 * is then reset and set to the file-based provider, and the substitutor is reinitialized, in that
 * order so that the reinit reads the new file. Each test writes a config file of one kind,
 * substitutes it with the matching substitutor and checks the output text or the substitution
 * results. The swagger test repeats this in a class loader of its own.
 */
package com.elnovio.pl.external.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;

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
    // Keys carry prefixes, and each substitutor reads its own, so ${server.port} in config.xml
    // takes config.server.port. The file is written in ISO-8859-1, the encoding that
    // java.util.Properties uses for streams.
    Files.write(properties.toPath(), Arrays.asList(
        "config.server.port=8180",
        "config.server.name=app$1",
        "database.url=jdbc:h2:mem:test",
        "messaging.destination.id=99",
        "messaging.retries=5",
        "swagger.host=api.example.test"), StandardCharsets.ISO_8859_1);
    // The property must be set before the gateway reset and the reinit below.
    System.setProperty(FileBasedConfigurationProvider_PROPERTY, properties.getAbsolutePath());
    ExternalConfigurationProviderGateway.resetInitialized();
    ExternalConfigurationProviderGateway.setProviderToReturn(ExternalConfigurationProviderGateway.ProviderSource.FILE_BASED_EXTERNAL_PROVIDER);
    ExternalPropertySubstitutorImpl.reinit();
  }

  @After
  public void clearExternalPropertyFile() {
    // Only the system property is cleared; the next test's setup resets the gateway and the
    // substitutor again.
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
    // app$1 stays literal, so a dollar in a value is not read as a group reference;
    // ${server.mode:dev} falls back to its default, and ${server.other}, with neither a value nor
    // a default, stays as written.
    assertTrue(out, out.endsWith("<config>"
        + "<param name=\"port\" value=\"8180\"/>"
        + "<param name=\"name\" value=\"app$1\"/>"
        + "<param name=\"mode\" value=\"dev\"/>"
        + "<param name=\"other\" value=\"${server.other}\"/>"
        + "<text>host 8180</text>"
        + "</config>"));
    // The path lookup maps config.xml to the same substitutor used above.
    assertEquals(XmlPropertyFileSubstitutor.CONFIG_XML_SUBSTITUTOR,
        ExternalPropertySubstitutorImpl.getInstance().findRegisteredSubstitutorByPath(config.toPath()).get());
  }

  /**
   * A swagger document is looked up by its path and substituted, in a class loader of its own, where
   * nothing has loaded the YAML substitutor before the lookup.
   */
  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void swaggerYamlFoundByPathAndSubstituted() throws Exception {
    File swagger = _temp.newFile("orders.swagger.yaml");
    Files.write(swagger.toPath(), "host: ${host}\nbasePath: ${basePath:/v1}\n".getBytes(StandardCharsets.UTF_8));
    // Turns the test's class path into URLs for a loader whose parent is the platform loader, so
    // this project's classes load afresh and share no static state with the other tests.
    URL[] classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
        .map(entry -> { try { return Paths.get(entry).toUri().toURL(); } catch (Exception e) { throw new IllegalStateException(e); } })
        .toArray(URL[]::new);
    try (URLClassLoader loader = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
      Class<?> gateway = loader.loadClass(ExternalConfigurationProviderGateway.class.getName());
      Class source = loader.loadClass(ExternalConfigurationProviderGateway.ProviderSource.class.getName());
      // The enum constant and the methods are reached by reflection, because the types loaded here
      // are distinct from the test's own.
      gateway.getMethod("setProviderToReturn", source).invoke(null, Enum.valueOf(source, "FILE_BASED_EXTERNAL_PROVIDER"));
      Class<?> api = loader.loadClass(ExternalPropertySubstitutor.class.getName());
      Object substitutor = loader.loadClass(ExternalPropertySubstitutorImpl.class.getName()).getMethod("getInstance").invoke(null);

      Optional<?> found = (Optional<?>) api.getMethod("findRegisteredSubstitutorByPath", Path.class).invoke(substitutor, swagger.toPath());
      try (InputStream in = (InputStream) api.getMethod("substitute", File.class, loader.loadClass(PropertySubstitutor.class.getName()))
          .invoke(substitutor, swagger, found.get())) {
        // host takes swagger.host, and basePath falls back to its default /v1.
        assertEquals("host: api.example.test\nbasePath: /v1\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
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
    // destination.id is prohibited and keeps its placeholder even though messaging.destination.id
    // exists, while retries becomes 5.
    assertTrue(out, out.contains("<destination id=\"${destination.id}\" retries=\"5\"/>"));

    SubstitutionResults results = ExternalPropertySubstitutorImpl.getInstance().getSubstitutionResults(messaging, XmlPropertyFileSubstitutor.MESSAGING_XML_SUBSTITUTOR);
    // The results list the prohibited key and the substituted key separately.
    assertEquals(Collections.singletonList("destination.id"), results.getProblemKeysProhibited());
    assertEquals(new HashSet<>(Collections.singletonList("retries")), results.getKeysSubstituted());
  }

  /**
   * An ignored key (the database password) keeps its placeholder as written, also when its default
   * holds a dollar sign, while the other keys are substituted.
   */
  @Test
  public void ignoredPasswordWithDollarInDefaultIsKeptAsWritten() throws Exception {
    File database = _temp.newFile("database-config.xml");
    Files.write(database.toPath(), "<database url=\"${url}\" password=\"${password:pa$$word}\"/>".getBytes(StandardCharsets.UTF_8));

    String out;
    try (InputStream in = ExternalPropertySubstitutorImpl.getInstance().substitute(database, XmlPropertyFileSubstitutor.DATABASE_XML_SUBSTITUTOR)) {
      out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // The attributes come out in a different order than written; url gets its value, while the
    // password placeholder, including the $$ in its default, is unchanged.
    assertTrue(out, out.endsWith("<database password=\"${password:pa$$word}\" url=\"jdbc:h2:mem:test\"/>"));
  }
}
