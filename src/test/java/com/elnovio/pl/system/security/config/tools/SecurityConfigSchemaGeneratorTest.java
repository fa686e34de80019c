package com.elnovio.pl.system.security.config.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security config schema generator, run as the README runs it (its own JVM, the repo's
 * config root): the contact tags, document and note security levels come from the data model's
 * typelists.
 */
public class SecurityConfigSchemaGeneratorTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void writesTheSchemaWithTheTypelistsOfTheConfigRoot() throws Exception {
    File xsd = new File(temp.getRoot(), "security-config.xsd");
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dgw.devroot.dir=" + new File("src/main/webapp").getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
        SecurityConfigSchemaGenerator.class.getName(), xsd.getPath(), "ab")
        .directory(temp.getRoot()).redirectErrorStream(true).redirectOutput(new File(temp.getRoot(), "out.log")).start();

    assertEquals(0, process.waitFor());
    String text = new String(Files.readAllBytes(xsd.toPath()), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("<xsd:enumeration value=\"client\">"));
    assertTrue(text, text.contains("<xsd:enumeration value=\"vendor\">"));
    assertTrue(text, text.contains("<xsd:simpleType name=\"DocumentSecurityLevel\">"));
    assertTrue(text, text.contains("<xsd:simpleType name=\"NoteSecurityLevel\">"));
  }
}
