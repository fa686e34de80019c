/*
 * Runs the schema generator end to end and tests one piece of its class scanning.
 * MetadataDependencies is reached through static getters and setters, so its state is shared by
 * every test in the JVM. The @Before step saves the current locale provider and typelist factory
 * and installs dynamic proxies built by standIn, and the @After step puts the saved ones back. The
 * first test writes an XSD file, checks two declarations in its text, and validates one good
 * document and one bad document against it. The second test packs one node class into a jar under
 * a folder whose name has a space and asks XSDGenerator to find it.
 */
package com.elnovio.pl.system.scheduler.config.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.types.ITypelistTypeFactory;
import com.elnovio.xsdtest.system.scheduler.config.NightlyRun;

import gw.entity.ITypeList;
import gw.xml.parser2.xsd.XSDGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * The scheduler config schema generator, run for the app "xsdtest", whose node classes
 * (com.elnovio.xsdtest.system.scheduler.config, in the test sources) are the input. The schema it
 * writes must accept a document that follows the node declarations and reject one that leaves out
 * a required attribute. The shared package's ProcessType reads the
 * BatchProcessType typelist; with no typelist metadata here, a stand-in typelist with no codes
 * is installed in MetadataDependencies, where the command line (main) installs the real metadata
 * of the module path.
 */
public class SchedulerConfigSchemaGeneratorTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * These hold the values found before the test and are restored unchanged after it, even when
   * they were null.
   */
  private CurrentLocaleProvider _savedLocaleProvider;
  private ITypelistTypeFactory _savedTypelistFactory;

  @Before
  public void installStandInTypelists() {
    _savedLocaleProvider = MetadataDependencies.getCurrentLocaleProvider();
    _savedTypelistFactory = MetadataDependencies.getTypelistTypeFactory();
    // A locale provider is installed only when none is set, so an existing one is kept; the
    // typelist factory is always replaced.
    if (_savedLocaleProvider == null) {
      MetadataDependencies.setCurrentLocaleProvider(standIn(CurrentLocaleProvider.class, null));
    }
    // The typelist returned by the factory proxy: each of its list-returning methods gives an
    // empty list, so it yields no codes.
    ITypeList emptyTypelist = standIn(ITypeList.class, null);
    MetadataDependencies.setTypelistTypeFactory(standIn(ITypelistTypeFactory.class, emptyTypelist));
  }

  @After
  public void restoreTypelists() {
    // This restores the saved values even when they are null, which clears what
    // installStandInTypelists set.
    MetadataDependencies.setCurrentLocaleProvider(_savedLocaleProvider);
    MetadataDependencies.setTypelistTypeFactory(_savedTypelistFactory);
  }

  /** Methods returning a list give an empty one; typelist look-ups give the given typelist; others null. */
  private static <T> T standIn(Class<T> type, final ITypeList typelist) {
    // The return type is checked before the method name, so any method returning List or ITypeList
    // is answered that way, whatever its name.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      Class<?> result = method.getReturnType();
      if (result == java.util.List.class) {
        return Collections.emptyList();
      } else if (result == ITypeList.class) {
        return typelist;
      } else if (method.getName().equals("equals")) {
        // The equals and hashCode calls are answered by identity. Their return types are
        // primitive, so the null fallback below would make the proxy throw when it is used in a
        // set or as a map key.
        return proxy == args[0];
      } else if (method.getName().equals("hashCode")) {
        return System.identityHashCode(proxy);
      } else if (method.getName().equals("toString")) {
        return "stand-in " + type.getSimpleName();
      }
      // A primitive boolean gets false because null cannot be returned for a primitive; every
      // other type gets null.
      return result == boolean.class ? Boolean.FALSE : null;
    }));
  }

  @Test
  public void writesASchemaOfTheNodeClassesInThePackage() throws Exception {
    File xsd = new File(temp.getRoot(), "scheduler.xsd");

    // Reads the node classes of the xsdtest app and writes the schema to the temporary file path.
    SchedulerConfigSchemaGenerator.generateSchema(xsd.getPath(), "xsdtest");

    String text = new String(Files.readAllBytes(xsd.toPath()), StandardCharsets.UTF_8);
    // The text checks pin down the exact declarations, for example that enabled is an xsd:boolean
    // with the default true.
    assertTrue(text, text.contains("<xsd:element name=\"NightlyRun\">"));
    assertTrue(text, text.contains("<xsd:attribute name=\"enabled\" type=\"xsd:boolean\" default=\"true\"/>"));
    Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
    // This document is valid because the name is present and NightlyStep may either set enabled or
    // leave it out, since it has a default.
    schema.newValidator().validate(new StreamSource(new StringReader(
        "<NightlyRun name=\"nightly\"><NightlyStep enabled=\"false\"/><NightlyStep/></NightlyRun>")));
    try {
      // A NightlyRun without its name attribute must be rejected with a SAXException whose message
      // mentions name.
      schema.newValidator().validate(new StreamSource(new StringReader("<NightlyRun><NightlyStep/></NightlyRun>")));
      fail("a run without its required name was accepted");
    } catch (SAXException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("name"));
    }
  }

  @Test
  public void findsTheNodeClassesInAJarWhosePathHasASpace() throws Exception {
    String packagePath = "com/elnovio/xsdtest/system/scheduler/config";
    // The space in the folder name makes the jar's URL carry an escaped space, and the scanner
    // must still read the jar from that URL.
    File jar = new File(temp.newFolder("lib dir"), "nodes.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
         InputStream in = NightlyRun.class.getResourceAsStream("NightlyRun.class")) {
      // The package directory gets its own entry before the class file entry.
      out.putNextEntry(new JarEntry(packagePath + "/"));
      out.putNextEntry(new JarEntry(packagePath + "/NightlyRun.class"));
      in.transferTo(out);
    }

    // With a null parent, the loader's resources come only from the jar and the bootstrap loader,
    // so the package scan can succeed only by reading the jar.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
      assertEquals(Collections.singletonList(NightlyRun.class),
          XSDGenerator.loadAllIXMLNodeClassesInPackage(loader, "com.elnovio.xsdtest.system.scheduler.config"));
    }
  }
}
