/*
 * Tests how HtmlAppModuleBuilder.addPage renames a page whose base name is already used in the
 * module, reading the result back through getBaseName. The first page keeps its name; later
 * duplicates get a "_N" suffix, with N chosen to avoid names already taken.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.Arrays;

import junit.framework.TestCase;

public class HtmlAppModuleBuilderTest extends TestCase {

  /**
   * Three pages named "TestPage" become TestPage, TestPage_2 and TestPage_3.
   */
  public void testDupRenamingAddsCountToDuplicateBaseName() {
    HtmlAppModuleBuilder builder = new HtmlAppModuleBuilder().withName("TestModule");

    HtmlPage page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage", page.getBaseName());

    page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage_2", page.getBaseName());

    page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage_3", page.getBaseName());
  }

  public void testDupRenamingSkipsCountIfNewNameMatchesExistingName() {
    HtmlAppModuleBuilder builder = new HtmlAppModuleBuilder().withName("TestModule");

    HtmlPage page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage", page.getBaseName());

    // "TestPage_2" is added by name, so the next duplicate "TestPage" skips _2 and becomes
    // TestPage_3.
    page = createDummyPage("TestPage_2");
    builder.addPage(page);
    assertEquals("TestPage_2", page.getBaseName());

    page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage_3", page.getBaseName());
  }

  public void testDupRenamingAddsNewCountIfBaseNameMatchesExistingName() {
    HtmlAppModuleBuilder builder = new HtmlAppModuleBuilder().withName("TestModule");

    HtmlPage page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage", page.getBaseName());

    page = createDummyPage("TestPage");
    builder.addPage(page);
    assertEquals("TestPage_2", page.getBaseName());

    // "TestPage_2" is already taken by a renamed page, so the suffix is appended to the whole
    // name, giving TestPage_2_2, rather than raising the count to _3.
    page = createDummyPage("TestPage_2");
    builder.addPage(page);
    assertEquals("TestPage_2_2", page.getBaseName());
  }

  private static HtmlPage createDummyPage(String pageName) {
    // Only the page name varies between dummy pages.
    return new HtmlPage(null, pageName, false, new HtmlTextPanel("a", Arrays.asList(new HtmlStringLiteral("a"))));
  }
}
