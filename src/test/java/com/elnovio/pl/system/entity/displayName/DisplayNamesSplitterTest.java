package com.elnovio.pl.system.entity.displayName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The display-names splitter, run through its command line on a display names file made for
 * the test. Each child of the root lands in its own file, named by its name attribute.
 */
public class DisplayNamesSplitterTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void writesOneFilePerChildOfTheRoot() throws Throwable {
    File input = temp.newFile("displaynames.xml");
    Files.write(input.toPath(), ("<?xml version=\"1.0\"?>\n"
        + "<DisplayNames>\n"
        + "  <Entity name=\"Contact\" entity=\"Contact\"><Column beanPath=\"Name\"/></Entity>\n"
        + "  <Entity name=\"Claim\" entity=\"Claim\"/>\n"
        + "</DisplayNames>\n").getBytes(StandardCharsets.UTF_8));
    File outputDir = new File(temp.getRoot(), "out");

    DisplayNamesSplitter.main(new String[]{"-displayNames", input.getPath(), "-outputDir", outputDir.getPath()});

    assertEquals(2, outputDir.list().length);
    String contact = new String(Files.readAllBytes(new File(outputDir, "Contact.xml").toPath()), StandardCharsets.UTF_8);
    assertTrue(contact, contact.contains("<Entity name=\"Contact\" entity=\"Contact\">"));
    assertTrue(contact, contact.contains("<Column beanPath=\"Name\"/>"));
    String claim = new String(Files.readAllBytes(new File(outputDir, "Claim.xml").toPath()), StandardCharsets.UTF_8);
    assertTrue(claim, claim.contains("<Entity name=\"Claim\" entity=\"Claim\"/>"));
  }
}
