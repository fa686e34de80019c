/*
 * Checks Zipalyzer by building small zip archives in memory, writing them to temporary files and
 * running Zipalyzer over each file with two lists of visitors, the first-pass list and the
 * second-pass list. Each test then reads the error strings Zipalyzer collected. The two createZip
 * helpers turn entry names, or name and content pairs, into zip bytes, and saveZipFile turns those
 * bytes into the file path that the Zipalyzer constructor takes. For the two-pass checkers, one
 * visitor instance supplies both its firstPassVisitor and its secondPassVisitor, and each test
 * builds a new instance.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableList;
import com.google.gdata.util.common.base.Pair;

import gw.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

/**
 * JUnit 3 style test class: TestCase runs each public no-argument method whose name starts with
 * "test".
 */
public class ZipalyzerTest extends TestCase {

  /**
   * One entry matches the pattern, so the test expects no errors at all.
   */
  public void testIndexHtmlExistsPassesWhenExists() throws IOException {
    byte[] contents = createZip("index.html");

    // The pattern starts with "/" because entries sit under the zip root, so "index.html" is seen
    // as "/index.html".
    Zipalyzer visitor = new Zipalyzer(saveZipFile(contents), Collections.singletonList(new ExactlyOneFileExistsVisitor("glob:/index.html")), Collections.emptyList());
    visitor.visit();

    // The error list is the assertion message, so a failure prints what Zipalyzer reported.
    assertTrue(visitor.getErrors().toString(), visitor.getErrors().isEmpty());
  }

  public void testIndexHtmlExistsFailsWhenMultipleExist() throws IOException {
    // Kept in a variable because the error message is expected to quote the pattern verbatim.
    String globPathPattern = "glob:**/index.html";
    byte[] contents = createZip("foo/index.html", "bar/index.html");

    // The second-pass list is empty, so only the first pass has a visitor to run.
    Zipalyzer visitor = new Zipalyzer(saveZipFile(contents), Collections.singletonList(new ExactlyOneFileExistsVisitor(globPathPattern)), Collections.<FileVisitor>emptyList());
    visitor.visit();

    assertEquals(1, visitor.getErrors().size());
    String error = visitor.getErrors().get(0);
    assertTrue(error, error.contains(globPathPattern));
    // The assertion relies on the message ending with the match count, here 2.
    assertTrue(error, error.endsWith("2"));
  }

  public void testIndexHtmlExistsFailsWhenDoesNotExist() throws IOException {
    String globPathPattern = "glob:index.html";
    // The only entry is "/foo/index.html", which this pattern does not match, so the count is
    // zero.
    byte[] contents = createZip("foo/index.html");

    Zipalyzer visitor = new Zipalyzer(saveZipFile(contents), Collections.singletonList(new ExactlyOneFileExistsVisitor(globPathPattern)), Collections.<FileVisitor>emptyList());
    visitor.visit();

    assertEquals(1, visitor.getErrors().size());
    String error = visitor.getErrors().get(0);
    assertTrue(error, error.contains(globPathPattern));
  }

  /**
   * The relative href "a/b.html" resolves to an existing entry, and the test expects the absolute
   * http link not to be reported as a broken file.
   */
  public void testBrokenLinkCheckPassesWhenNoBrokenLink() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "<a href=\"a/b.html\">\n<a href=\"http://www.vendor.example\">"),
      new Pair<>("a/b.html", "something")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    // Both passes come from the same visitor instance, and the first-pass visitor goes in the
    // first list.
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  /**
   * From "sub/a.html" the href "b.html" resolves against the folder "sub/", giving "sub/b.html",
   * which exists.
   */
  public void testBrokenLinkCheckPassesWhenNoBrokenLinkFromRelativePath() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
            new Pair<>("sub/a.html", "<a href=\"b.html\">"),
            new Pair<>("sub/b.html", "something")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  /**
   * Worked path: from "sub/sub1/sub2a/sub3a/", the first ".." gives "sub/sub1/sub2a/", the second
   * gives "sub/sub1/", and "sub2b/b.html" then gives "sub/sub1/sub2b/b.html".
   */
  public void testBrokenLinkCheckPassesWhenNoBrokenLinkFromDeepRelativePath() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
            new Pair<>("sub/sub1/sub2a/sub3a/a.html", "<a href=\"../../sub2b/b.html\">"),
            new Pair<>("sub/sub1/sub2b/b.html", "something")
    ));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }


  /**
   * Only index.html exists, so its link to "a/b.html" has no target and exactly one error naming
   * that path is expected.
   */
  public void testBrokenLinkCheckFailsWhenBrokenLink() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "<a href=\"a/b.html\">")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertEquals(1, zipalyzer.getErrors().size());
    String error = zipalyzer.getErrors().get(0);
    assertTrue(error, error.contains("a/b.html"));
  }

  /**
   * From "a/b.html" the href "../index.html" climbs to the root and names the existing
   * "index.html".
   */
  public void testBrokenLinkCheckPassesWhenUpLink() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "blah"),
      new Pair<>("a/b.html", "<a href=\"../index.html\">")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  /**
   * The "#bookmark" fragment must not be part of the file lookup, since "index.html#bookmark" is
   * not an entry name.
   */
  public void testBrokenLinkCheckIgnoresBookmark() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "blah"),
      new Pair<>("a/b.html", "<a href=\"../index.html#bookmark\">")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  /**
   * "broken.html" is resolved from the folder "a/", so the error is expected to name
   * "a/broken.html", not only the raw href.
   */
  public void testBrokenLinkCheckFindsBrokenLinkWithBookmark() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "blah"),
      new Pair<>("a/b.html", "<a href=\"broken.html#bookmark\">")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertEquals(1, zipalyzer.getErrors().size());
    String error = zipalyzer.getErrors().get(0);
    assertTrue(error, error.contains("a/broken.html"));
  }

  /**
   * index.html links to a/b.html, so index.html is the only entry with no incoming link.
   */
  public void testBrokenHtmlLinkAndOrphanVisitorDoesNotReportRootFile() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "<a href=\"a/b.html\">"),
      new Pair<>("a/b.html", "content")));

    // Nothing links to index.html here; with "/index.html" passed, the test expects it not to be
    // reported as an orphan.
    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor(true, "/index.html");
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  /**
   * index.html and a/b.html link to each other, leaving a/c.html as the only entry without an
   * incoming link.
   */
  public void testBrokenHtmlLinkAndOrphanVisitorFindOrphanedFiles() throws IOException {
    // file c.html is never referenced
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "<a href=\"a/b.html\">"),
      new Pair<>("a/b.html", "<a href=\"../index.html\">"),
      new Pair<>("a/c.html", "content")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor(true);
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    // Exactly one error is expected, so index.html, which a/b.html links to, must not be counted
    // as an orphan.
    assertEquals(zipalyzer.getErrors().toString(), 1, zipalyzer.getErrors().size());
    String error = zipalyzer.getErrors().get(0);
    assertTrue(error, error.contains("orphan") && error.contains("a/c.html"));
  }

  /**
   * index.html is linked twice here, from a/b.html and from a/c.html, and the test expects no
   * error either for that or for the two files it links to.
   */
  public void testBrokenHtmlLinkAndOrphanVisitorDoesNotReportFileReferencedMultipleTimes() throws IOException {
    // file b.html and c.html are both referenced
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("index.html", "<a href=\"a/b.html\"><a href=\"a/c.html\">"),
      new Pair<>("a/b.html", "<a href=\"../index.html\">"),
      new Pair<>("a/c.html", "<a href=\"../index.html\">")));

    BrokenHtmlLinkAndOrphanVisitor visitor = new BrokenHtmlLinkAndOrphanVisitor(true);
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertTrue(zipalyzer.getErrors().toString(), zipalyzer.getErrors().isEmpty());
  }

  public void testReadFileTwice() throws IOException {
    byte[] contents = createZip(ImmutableList.of(
      new Pair<>("file1.html", "contents")));

    // Anonymous visitor whose only job is to assert on the bytes it is handed.
    FileVisitor fileVisitor = new FileVisitorBase("glob:*.html") {
      @Override
      public void visit(Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors) {
        try {
          // Reads the entry stream to its end and compares the decoded text with the content
          // written for "file1.html".
          TestCase.assertEquals("contents", StreamUtil.toString(StreamUtil.getContent(fileContents)));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    };

    // The same instance is listed twice in one pass; both calls must read the full "contents".
    Zipalyzer zipAnalyzer = new Zipalyzer(saveZipFile(contents), ImmutableList.of(fileVisitor, fileVisitor), Collections.emptyList());
    zipAnalyzer.visit();
  }

  /**
   * The archive holds only an empty "index.html", and the test expects exactly two errors.
   */
  public void testLoadErrorCheckFailsWhenPagesAreMissing() throws IOException {
    byte[] contents = createZip("index.html");

    IntegrityCheckDownloadWithErrorVisitor visitor = new IntegrityCheckDownloadWithErrorVisitor();
    Zipalyzer zipalyzer = new Zipalyzer(saveZipFile(contents), Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
    zipalyzer.visit();

    assertEquals(zipalyzer.getErrors().toString(), 2, zipalyzer.getErrors().size());
  }

  public void testIntegrityCheckFileCountStartsAtZeroForEachAnalysis() throws IOException {
    // The archive is written once, outside the loop, so both runs analyse the same file on disk.
    String zipFile = saveZipFile(createZip("LoaderSQLIntegrityCheck/index.html", "LoaderSQLIntegrityCheck/Verify+query+returns+0+rows_liCheck.html",
      "LoaderSQLIntegrityCheck/Subtype_liCheck.html", "LoaderSQLIntegrityCheck/Invalid+foreign+key_liCheck.html",
      "LoaderSQLIntegrityCheck/0-length+varchar_liCheck.html", "LoaderSQLIntegrityCheck/Date+time+ordering_liCheck.html",
      "LoaderSQLIntegrityCheck/Foreign+references+incorrect+subtype_liCheck.html",
      "LoaderSQLIntegrityCheck/Illegal+reference+to+already+referenced+existing+row_liCheck.html"));

    // Two runs, each with a new visitor and a new Zipalyzer, so the second run shows whether
    // anything from the first run leaks into it.
    for (int run = 0; run < 2; run++) {
      IntegrityChecksDownloadVisitor visitor = new IntegrityChecksDownloadVisitor();
      Zipalyzer zipalyzer = new Zipalyzer(zipFile, Collections.singletonList(visitor.firstPassVisitor()), Collections.singletonList(visitor.secondPassVisitor()));
      zipalyzer.visit();

      // Neither run may report an error containing "Number of files analyzed".
      assertFalse(zipalyzer.getErrors().toString(), zipalyzer.getErrors().toString().contains("Number of files analyzed"));
    }
  }

  private byte[] createZip(String... fileNames) throws IOException {
    // Each entry gets empty content.
    return createZip(Arrays.stream(fileNames).map(fileName -> new Pair<>(fileName, "")).collect(Collectors.toList()));
  }

  /**
   * Names are used verbatim as entry names, with no leading slash, and entries are written in list
   * order.
   */
  private byte[] createZip(List<Pair<String, String>> filesAndContent) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Closing the ZipOutputStream writes the central directory, so toByteArray must come after
    // this block or the zip is incomplete.
    try (ZipOutputStream zos = new ZipOutputStream(baos)) {
      for (Pair<String, String> fileAndContent : filesAndContent) {
        // putNextEntry also closes the previous entry, so each entry's content ends where the next
        // one starts.
        zos.putNextEntry(new ZipEntry(fileAndContent.getFirst()));
        // The content string is copied into the entry just opened.
        StreamUtil.copy(StreamUtil.getStringInputStream(fileAndContent.getSecond()), zos);
      }
    }
    return baos.toByteArray();
  }

  /**
   * Returns a path string because that is what the Zipalyzer constructor takes in every test here.
   */
  private String saveZipFile(byte[] contents) {
    try {
      // createTempFile picks a unique name in the default temporary directory, so tests never
      // overwrite each other's archives.
      File tempFile = File.createTempFile("zipalyzer", ".zip");
      // The file is only removed when the JVM exits, not after each test.
      tempFile.deleteOnExit();
      // try-with-resources closes the FileOutputStream before the path is returned, so all bytes
      // are on disk when Zipalyzer opens the file.
      try (ByteArrayInputStream bais = new ByteArrayInputStream(contents);
           FileOutputStream fos = new FileOutputStream(tempFile)) {
        StreamUtil.copy(bais, fos);
      }

      return tempFile.getPath();
    } catch (IOException e) {
      // Wrapped unchecked so the helper can be called inline inside constructor arguments without
      // its own throws clause.
      throw new UncheckedIOException(e);
    }
  }
}
