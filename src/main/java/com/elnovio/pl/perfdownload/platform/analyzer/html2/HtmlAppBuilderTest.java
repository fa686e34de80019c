/*
 * Tests HtmlAppBuilder's rejection of clashing module names, its output when a module fails after
 * building, and when initBuild runs relative to withOutputHandler and build. Modules come from
 * createTestModule, each with one dummy page and an optional post-build operation. Output goes to
 * an in-memory zip handler whose bytes are read back entry by entry with ZipInputStream.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class HtmlAppBuilderTest extends TestCase {

  public void testCannotHaveDuplicateModules() {

    HtmlAppBuilder appBuilder = new HtmlAppBuilder();
    appBuilder.withName("Test")
        .addModule(createTestModule("a", Optional.empty()));

    try {
      appBuilder.addModule(createTestModule("a", Optional.empty()));
      fail("Cannot add two modules of the same name");
    } catch (IllegalStateException e) {
      // The rejection message is expected to end with the clashing module name.
      assertTrue(e.getMessage().endsWith(" a"));
    }

    appBuilder.addModule(createTestModule("a b", Optional.empty()));

    try {
      // "a b" is accepted, yet "ab" is then rejected with a message ending "ab", so names are
      // compared in some qualified form rather than as given.
      appBuilder.addModule(createTestModule("ab", Optional.empty()));
      fail("Cannot add two modules that have same qualifying name");
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().endsWith("ab"));
    }

  }

  public void testIndexHtmlGeneratedOnFailure() throws IOException {
    HtmlAppBuilder appBuilder = new HtmlAppBuilder();

    InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler();

    String rawDataFileName = "raw.zip";

    // The post-build operation throws; build() is expected not to propagate it, since the test
    // goes on to read the output.
    appBuilder.addModule(
        createTestModule("a", Optional.of(() -> {
          throw new RuntimeException("Expected");
        }))
    )
        .withName("Test")
        .withOutputHandler(outputHandler)
        .withRawData(rawDataFileName, new ByteArrayInputStream(new byte[0]))
        .build();

    // The handler is closed before its bytes are read back.
    outputHandler.close();

    boolean foundRawDataFile = false;

    ByteArrayOutputStream baos = outputHandler.getByteArrayOutputStream();
    try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()))) {
      ZipEntry zipEntry;
      // index.html must contain the failure text, and the raw data file only has to be present as
      // an entry.
      while ((zipEntry = zis.getNextEntry()) != null) {
        if (zipEntry.getName().equals("index.html")) {
          StringWriter sw = new StringWriter();
          StreamUtil.copy(StreamUtil.getInputStreamReader(zis), sw);
          String content = sw.toString();
          assertTrue(content, content.contains("Report generation failed with an exception."));
        } else if (zipEntry.getName().equals(rawDataFileName)) {
          foundRawDataFile = true;
        }
      }
    }

    assertTrue(foundRawDataFile);
  }

  public void testInitBuildCalledBeforeBuildIfImmediateOutputTrue() throws IOException {
    // A one-element array lets the anonymous subclass set a flag, because a captured local must be
    // effectively final.
    final boolean[] initBuildCalled = {false};

    HtmlAppBuilder appBuilder = new HtmlAppBuilder() {
      @Override
      void initBuild() throws IOException {
        super.initBuild();
        initBuildCalled[0] = true;
      }
    };

    InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler();

    // Passing true as the immediate-output flag makes withOutputHandler itself call initBuild.
    appBuilder.withName("Test")
        .withOutputHandler(outputHandler, true);

    assertTrue(initBuildCalled[0]);
  }

  public void testInitBuildCalledByBuildIfImmediateOutputFalse() throws IOException {
    final boolean[] initBuildCalled = {false};

    HtmlAppBuilder appBuilder = new HtmlAppBuilder() {
      @Override
      void initBuild() throws IOException {
        super.initBuild();
        initBuildCalled[0] = true;
      }
    };

    InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler();

    appBuilder.withName("Test")
        .withOutputHandler(outputHandler);

    // Without the flag, initBuild is deferred until build().
    assertFalse(initBuildCalled[0]);

    appBuilder.build();

    assertTrue(initBuildCalled[0]);
  }


  private static HtmlAppModule createTestModule(String moduleName,
      Optional<HtmlAppModuleBuilder.PostBuildOperation> postBuildOp) {
    HtmlAppModuleBuilder moduleBuilder = new HtmlAppModuleBuilder()
        .withName(moduleName);
    moduleBuilder.addPage(createDummyPage());

    // The post-build operation is added only when one is supplied.
    postBuildOp.ifPresent(moduleBuilder::addPostBuildOperation);

    return moduleBuilder.build();
  }

  private static HtmlPage createDummyPage() {
    return new HtmlPage(null, "a", false, new HtmlTextPanel("a", Arrays.asList(new HtmlStringLiteral("a"))));
  }
}
