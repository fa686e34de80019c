/*
 * Tests WrappedFileSystemProvider in two ways. The first starts a child JVM with the provider set
 * as default file system provider through the system property, runs Main on a temp folder and
 * compares its printed lines with the expected provider name, listing, content, existence result
 * and size. The second nests a subclass that throws the effective-rights AccessDeniedException for
 * names starting with acl inside the provider, and checks that this error is absorbed while
 * NoSuchFileException still reaches the caller.
 */
package com.elnovio.pl.winfsfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.AccessMode;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrappedFileSystemProviderTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  /**
   * Runs {@link Main} in a JVM that installs the provider the way the program does, and checks that
   * file operations in a temp folder go through it, and that its paths turn into files.
   */
  @Test
  public void installedAsDefaultProviderRunsFileOperations() throws Exception {
    // Uses the java binary of the running JVM and hands on its class path, so the child finds both
    // the provider and Main.
    String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    Process process = new ProcessBuilder(java,
        "-Djava.nio.file.spi.DefaultFileSystemProvider=" + WrappedFileSystemProvider.class.getName(),
        "-cp", System.getProperty("java.class.path"),
        Main.class.getName(), _temp.getRoot().getAbsolutePath())
        .redirectErrorStream(true).start();
    // waitFor returns false on timeout, which fails the test instead of letting it hang.
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    // Error output was merged into this stream, so a stack trace from the child shows in the
    // assertion message.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 0, process.exitValue());
    assertEquals(WrappedFileSystemProvider.class.getName() + "\n"
        + "[a.txt, sub]\n"
        + "hello\n"
        + "missing\n"
        + "5\n", output);
    // The copy the child made is read back from this JVM.
    assertEquals("hello", new String(Files.readAllBytes(new File(_temp.getRoot(), "sub/b.txt").toPath()), StandardCharsets.UTF_8));
  }

  /**
   * The one failure the wrapper absorbs is the Windows "Unable to get effective rights from" error of
   * checkAccess; every other IOException still reaches the caller.
   */
  @Test
  public void checkAccessAbsorbsOnlyTheEffectiveRightsError() throws Exception {
    FileSystemProvider platform = FileSystems.getDefault().provider();
    // Inner provider: any name starting with acl throws the effective-rights error, every other
    // path goes to the platform's check.
    FileSystemProvider failing = new WrappedFileSystemProvider(platform) {
      @Override
      public void checkAccess(Path path, AccessMode... modes) throws IOException {
        if (path.getFileName().toString().startsWith("acl")) {
          throw new AccessDeniedException(path.toString(), null, "Unable to get effective rights from security descriptor");
        }
        super.checkAccess(path, modes);
      }
    };
    WrappedFileSystemProvider provider = new WrappedFileSystemProvider(failing);
    Path dir = provider.getPath(_temp.getRoot().toURI());

    Path acl = dir.resolve("acl.txt");
    Files.write(acl, "x".getBytes(StandardCharsets.UTF_8));
    // acl.txt exists and is readable, so the only error raised for it is the effective-rights one,
    // and the outer checkAccess must return normally.
    provider.checkAccess(acl, AccessMode.READ);
    assertTrue(Files.isReadable(acl));

    try {
      // gone.txt does not start with acl, so the platform check runs and reports the missing file.
      provider.checkAccess(dir.resolve("gone.txt"), AccessMode.READ);
      fail("expected NoSuchFileException");
    } catch (NoSuchFileException e) {
      // passed through unchanged
    }
  }

  /** Entry point of the child JVM. */
  public static class Main {
    public static void main(String[] args) throws IOException {
      Path dir = Paths.get(args[0]);
      // The first line shows which provider serves the default file system, proving the property
      // took effect.
      System.out.println(dir.getFileSystem().provider().getClass().getName());
      Files.write(dir.resolve("a.txt"), "hello".getBytes(StandardCharsets.UTF_8));
      Files.createDirectories(dir.resolve("sub"));
      Files.copy(dir.resolve("a.txt"), dir.resolve("sub").resolve("b.txt"));
      List<String> names = new ArrayList<>();
      try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
        for (Path entry : entries) {
          names.add(entry.getFileName().toString());
        }
      }
      // A directory stream gives no fixed order, so the names are sorted before printing.
      names.sort(null);
      System.out.println(names);
      System.out.println(new String(Files.readAllBytes(dir.resolve("sub/b.txt")), StandardCharsets.UTF_8));
      System.out.println(Files.exists(dir.resolve("nothing")) ? "present" : "missing");
      // toFile must work on the provider's paths; the length is 5, the bytes of hello.
      System.out.println(dir.resolve("sub/b.txt").toFile().length());
    }
  }
}
