package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.ImmutableList;

import gw.internal.xml.util.LocklessLazyVar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A Zipalyzer can visit all the files inside a zip file using multiple visitors.
 * Errors accumulate across calls to {@link #visit()}.
 *
 * @see ZipalyzerTest
 */
public class Zipalyzer {

  private final String _zipFilePath;
  private final List<FileVisitor> _firstPassVisitors;
  private final List<FileVisitor> _secondPassVisitors;
  /**
   * Shared by both passes and by every visit call, and never cleared; visitors append to it
   * directly.
   */
  private final List<String> _errors;

  /**
   * Use only if the visitors know what to do with the first and second visitor steps.
   */
  public Zipalyzer(String zipFilePath, List<FileVisitor> firstPassVisitors, List<FileVisitor> secondPassVisitors) {
    _zipFilePath = zipFilePath;
    // These are views over the caller's lists, not copies, so later changes to those lists show
    // through here.
    _firstPassVisitors = Collections.unmodifiableList(firstPassVisitors);
    _secondPassVisitors = Collections.unmodifiableList(secondPassVisitors);
    _errors = new ArrayList<>();
  }

  /**
   * Prefer this constructor. The first pass visitors are run through
   * every file before moving on to the second pass visitors.
   */
  public Zipalyzer(String zipFilePath, List<TwoPassVisitor> visitors) {
    // This is only checked when assertions are enabled; otherwise an empty list gives a Zipalyzer
    // that visits nothing.
    assert visitors != null && !visitors.isEmpty();
    _zipFilePath = zipFilePath;

    // Guava builders reject null, so a TwoPassVisitor that returns a null visitor fails here.
    ImmutableList.Builder<FileVisitor> firstPassVisitors = new ImmutableList.Builder<>();
    ImmutableList.Builder<FileVisitor> secondPassVisitors = new ImmutableList.Builder<>();

    for (TwoPassVisitor twoPassVisitor : visitors) {
      firstPassVisitors.add(twoPassVisitor.firstPassVisitor());
      secondPassVisitors.add(twoPassVisitor.secondPassVisitor());
    }

    _firstPassVisitors = firstPassVisitors.build();
    _secondPassVisitors = secondPassVisitors.build();
    _errors = new ArrayList<>();
  }

  /**
   * Iterate through the files inside a zip file and call the visitors on each file.  Must generate all errors at this
   * step.
   */
  public void visit() throws IOException {
    // The first pass walks every file and runs its postVisit before the second pass starts, and
    // each pass reopens the zip.
    visit(_firstPassVisitors);
    visit(_secondPassVisitors);
  }

  void visit(List<FileVisitor> visitors) throws IOException {
    // new File(...).toURI() makes a relative path absolute, giving a jar:file: URI for the zip
    // provider.
    URI uri = URI.create("jar:" + new File(_zipFilePath).toURI().toURL());

    try {
      FileSystem zipFile = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
      if (zipFile != null) {
        // Closed at once because opening the same URI again below fails while this file system is
        // still open.
        zipFile.close();
      }
    } catch (NoSuchFileException e) {
      // The file could not be opened as a zip file system; open a copy in a temp directory instead.
      Path directory = Files.createTempDirectory("TempTestResultsDir_");
      Path canonicalZipFile = Files.copy(Paths.get(_zipFilePath), directory.resolve(Paths.get(_zipFilePath).getFileName()), StandardCopyOption.REPLACE_EXISTING);
      uri = URI.create("jar:" + canonicalZipFile.toFile().toURI().toURL());
    }

    try (final FileSystem zipFile = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap())) {
      // A zip file system has the single root "/", so visitors see paths such as "/a/b.html".
      for (Path rootDir : zipFile.getRootDirectories()) {
        Files.walkFileTree(rootDir, new SimpleFileVisitor<Path>() {
          @Override
          public FileVisitResult visitFile(final Path path, BasicFileAttributes attrs) throws IOException {
            super.visitFile(path, attrs);
            LocklessLazyVar<byte[]> bytes = new LocklessLazyVar<byte[]>() {
              @Override
              protected byte[] init() {
                try {
                  return Files.readAllBytes(path);
                } catch (IOException e) {
                  // init cannot throw checked exceptions, so this unchecked wrapper ends the walk
                  // and escapes visit() unchecked.
                  throw new UncheckedIOException(e);
                }
              }
            };

            // There is one cache per file per pass, shared by every visitor that matches that
            // file.
            CachedContents cachedContents = new CachedContents();
            for (FileVisitor fileVisitor : visitors) {
              PathMatcher pathMatcher = fileVisitor.getPathMatcher(path);
              if (pathMatcher.matches(path)) {
                // Each visitor gets a fresh stream over the same bytes, so one visitor draining
                // its stream leaves the next a full one.
                try (InputStream in = new ByteArrayInputStream(bytes.get())) {
                  fileVisitor.visit(path, in, cachedContents, _errors);
                }
              }
            }

            return FileVisitResult.CONTINUE;
          }
        });
      }
    }

    // Runs for every visitor, matched or not, after the zip is closed, so zip paths kept by
    // visitors can no longer be read.
    for (FileVisitor fileVisitor : visitors) {
      fileVisitor.postVisit(_errors);
    }
  }

  /**
   * @return the accumulated errors
   */
  public List<String> getErrors() {
    // Filtering happens on read, so _errors keeps everything; the returned copy is not changed by
    // later visits.
    return Collections.unmodifiableList(_errors.stream().filter(isValidBrokenLink()).collect(Collectors.toList()));
  }

  /**
   * Subclasses can override to filter out false positives
   */
  protected Predicate<String> isValidBrokenLink() {
    return (errorMessage) -> true;
  }
}
