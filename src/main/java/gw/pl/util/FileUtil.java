package gw.pl.util;

import gw.pl.file.FileBlock;
import gw.pl.io.LineBlock;
import gw.pl.io.StreamBlock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Timer;
import java.util.TimerTask;

/**
 * File helpers. Text is read and written as UTF-8. Temporary files that may be removed at any time
 * ("deletable" files) live in one directory under the system temp directory, which a timer clears of
 * old files.
 */
public class FileUtil {
  private static final String DELETABLE_DIR_NAME = "gw-deletable";
  private static final long CLEANUP_PERIOD_MILLIS = 60 * 60 * 1000L;
  private static final String PORTABLE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._-";

  private static File _deletableDir;
  private static Timer _cleanupTimer;

  protected FileUtil() {
  }

  public static Writer getFileWriter(String fileName) throws IOException {
    return getFileWriter(new File(fileName));
  }

  /**
   * A UTF-8 writer that replaces the file; missing parent directories are created.
   */
  public static Writer getFileWriter(File file) throws IOException {
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    return new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
  }

  public static Reader getFileReader(String fileName) throws IOException {
    return getFileReader(new File(fileName));
  }

  public static Reader getFileReader(File file) throws IOException {
    if (!file.isFile()) {
      throw new FileNotFoundException(file.getPath());
    }
    return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
  }

  public static Reader getFileReader(URL url) throws IOException {
    return new InputStreamReader(url.openStream(), StandardCharsets.UTF_8);
  }

  /**
   * Opens the resource of that name next to the given class on the class path, else the file of that
   * name.
   */
  public static InputStream getFileStream(Class<?> cls, String name) throws IOException {
    InputStream in = cls.getResourceAsStream(name);
    if (in == null) {
      in = new FileInputStream(name);
    }
    return in;
  }

  public static String readFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Hands each line of the file to the block until the block returns false or the file ends.
   */
  public static void readLines(File file, LineBlock block) throws IOException {
    try (BufferedReader reader = new BufferedReader(getFileReader(file))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (!block.run(line)) {
          break;
        }
      }
    }
  }

  /**
   * Hands a reader on the file's text to the block, and closes it afterwards.
   */
  public static void readChars(File file, StreamBlock<BufferedReader> block) throws IOException {
    try (BufferedReader reader = new BufferedReader(getFileReader(file))) {
      block.run(reader);
    }
  }

  /**
   * Hands a stream on the file's bytes to the block, and closes it afterwards.
   */
  public static void readBytes(File file, StreamBlock<BufferedInputStream> block) throws IOException {
    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
      block.run(in);
    }
  }

  /**
   * All the bytes of the file.
   */
  public static byte[] readBytes(Path path) throws IOException {
    return Files.readAllBytes(path);
  }

  /**
   * Hands each file under the directory, at any depth, to the block; directories themselves are not
   * handed over.
   */
  public static void eachFileInTree(File dir, FileBlock block) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        eachFileInTree(file, block);
      } else {
        block.run(file);
      }
    }
  }

  public static String getContent(File file) throws IOException {
    return readFile(file);
  }

  /**
   * Appends the text at the URL to the buffer.
   */
  public static void appendCharContentToStringBuffer(URL url, StringBuffer buffer) throws IOException {
    try (Reader reader = getFileReader(url)) {
      char[] chars = new char[4096];
      int n;
      while ((n = reader.read(chars)) != -1) {
        buffer.append(chars, 0, n);
      }
    }
  }

  /**
   * Replaces the file's contents with the given text; missing parent directories are created.
   */
  public static void write(File file, String contents) {
    try (Writer writer = getFileWriter(file)) {
      writer.write(contents);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void copyFile(File source, File dest) throws IOException {
    File parent = dest.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Writes the stream to the file and closes the stream.
   */
  public static void copyBinaryFile(InputStream in, File dest) throws IOException {
    try (InputStream source = new BufferedInputStream(in)) {
      Files.copy(source, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Copies the compiled class of the given name, with its nested classes, from one class folder to
   * the same package folder under another.
   */
  public static void copyClassFile(String className, String fromDir, String toDir) throws IOException {
    String packagePath = className.lastIndexOf('.') < 0 ? "" : className.substring(0, className.lastIndexOf('.')).replace('.', File.separatorChar);
    final String simpleName = className.substring(className.lastIndexOf('.') + 1);
    File sourceDir = new File(fromDir, packagePath);
    File targetDir = new File(toDir, packagePath);
    File[] classFiles = sourceDir.listFiles(new FileFilter() {
      public boolean accept(File f) {
        return f.isFile() && (f.getName().equals(simpleName + ".class") || (f.getName().startsWith(simpleName + "$") && f.getName().endsWith(".class")));
      }
    });
    if (classFiles == null || classFiles.length == 0) {
      throw new FileNotFoundException(new File(sourceDir, simpleName + ".class").getPath());
    }
    for (File classFile : classFiles) {
      copyFile(classFile, new File(targetDir, classFile.getName()));
    }
  }

  public static boolean isFile(File file) {
    return file != null && file.isFile();
  }

  public static void makeWritable(File file) {
    if (file.exists() && !file.canWrite() && !file.setWritable(true)) {
      throw new IllegalStateException("Cannot make " + file + " writable");
    }
  }

  /**
   * The files directly in the directory whose extension is the given one (without the dot), and,
   * when recursive, those in its subdirectories.
   */
  public static File[] getFilesInDirectory(File dir, String extension, boolean recursive) {
    java.util.List<File> result = new java.util.ArrayList<File>();
    addFilesInDirectory(dir, "." + extension, recursive, result);
    return result.toArray(new File[result.size()]);
  }

  private static void addFilesInDirectory(File dir, String suffix, boolean recursive, java.util.List<File> result) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        if (recursive) {
          addFilesInDirectory(file, suffix, true, result);
        }
      } else if (file.getName().endsWith(suffix)) {
        result.add(file);
      }
    }
  }

  public static void deleteDirectoryRecursively(File dir) {
    File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          deleteDirectoryRecursively(child);
        } else {
          child.delete();
        }
      }
    }
    dir.delete();
  }

  public static File getSystemTmpDir() {
    return new File(System.getProperty("java.io.tmpdir"));
  }

  public static File getTmpDir() {
    return getSystemTmpDir();
  }

  /**
   * Creates a new empty directory in the system temp directory, named from the prefix.
   */
  public static File createTempDir(String prefix) throws IOException {
    return Files.createTempDirectory(getSystemTmpDir().toPath(), prefix).toFile();
  }

  /**
   * A file in the directory, named prefix + a number + suffix, that did not exist before.
   */
  public static File getUniqueFile(File dir, String prefix, String suffix) throws IOException {
    dir.mkdirs();
    return File.createTempFile(prefix.length() < 3 ? prefix + "___".substring(prefix.length()) : prefix, suffix, dir);
  }

  /**
   * Copies the text to a new deletable temp file and returns it.
   */
  public static File copyToTempFile(Reader reader, String prefix, String suffix) throws IOException {
    File file = createDeletableTempFile(prefix, suffix);
    try (Reader in = reader; Writer out = getFileWriter(file)) {
      char[] chars = new char[4096];
      int n;
      while ((n = in.read(chars)) != -1) {
        out.write(chars, 0, n);
      }
    }
    return file;
  }

  /**
   * The directory of deletable temp files; it is created, and its cleanup timer started, on first
   * use.
   */
  public static synchronized File getDeletableTempFileDirectory() {
    if (_deletableDir == null) {
      _deletableDir = new File(getSystemTmpDir(), DELETABLE_DIR_NAME);
    }
    _deletableDir.mkdirs();
    if (_cleanupTimer == null) {
      _cleanupTimer = new Timer("DeletableFileCleanup", true);
      _cleanupTimer.schedule(new TimerTask() {
        public void run() {
          clearDeletableDirectory(CLEANUP_PERIOD_MILLIS);
        }
      }, CLEANUP_PERIOD_MILLIS, CLEANUP_PERIOD_MILLIS);
    }
    return _deletableDir;
  }

  public static File createDeletableTempFile(String prefix, String suffix) {
    try {
      return getUniqueFile(getDeletableTempFileDirectory(), prefix, suffix);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Deletes the deletable temp files last modified more than maxAgeMillis ago; 0 deletes them all.
   */
  public static void clearDeletableDirectory(long maxAgeMillis) {
    File[] files = getDeletableTempFileDirectory().listFiles();
    if (files == null) {
      return;
    }
    long now = System.currentTimeMillis();
    for (File file : files) {
      if (now - file.lastModified() >= maxAgeMillis) {
        if (file.isDirectory()) {
          deleteDirectoryRecursively(file);
        } else {
          file.delete();
        }
      }
    }
  }

  /**
   * Stops the timer that clears the deletable temp directory (at server shutdown).
   */
  public static synchronized void clearLocalCleanupTimer() {
    if (_cleanupTimer != null) {
      _cleanupTimer.cancel();
      _cleanupTimer = null;
    }
  }

  /**
   * The canonical form of the file, or its absolute form if that cannot be had; null stays null.
   */
  public static File getBestAvailableFile(File file) {
    if (file == null) {
      return null;
    }
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file.getAbsoluteFile();
    }
  }

  /**
   * Returns file if it lies under parent (or is parent), else null.
   */
  public static File fileUnderParent(File parent, File file) {
    File p = getBestAvailableFile(parent);
    for (File f = getBestAvailableFile(file); f != null; f = f.getParentFile()) {
      if (f.equals(p)) {
        return file;
      }
    }
    return null;
  }

  /**
   * The path of file relative to root, with '/' separators.
   */
  public static String getRelativePath(File root, File file) {
    Path rootPath = getBestAvailableFile(root).toPath();
    Path filePath = getBestAvailableFile(file).toPath();
    return rootPath.relativize(filePath).toString().replace(File.separatorChar, '/');
  }

  public static Path createPath(String path) {
    return Paths.get(path);
  }

  /**
   * The last name in the path, or "" for a null path.
   */
  public static String getNameFromPathNullSafe(String path) {
    if (path == null) {
      return "";
    }
    return new File(path).getName();
  }

  /**
   * A portable file name uses only letters, digits, '.', '_' and '-', and is not empty.
   */
  public static boolean isValidPortableFileName(String name) {
    if (name == null || name.length() == 0) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      if (PORTABLE_CHARS.indexOf(name.charAt(i)) < 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces every character not allowed in a portable file name by '_'.
   */
  public static String makeValidPortableFileName(String name) {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      sb.append(PORTABLE_CHARS.indexOf(c) < 0 ? '_' : c);
    }
    return sb.toString();
  }

  /**
   * The name URL-encoded as UTF-8, so any characters can be used in a file name or link.
   */
  public static String encodeFileName(String name) {
    try {
      return URLEncoder.encode(name, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The name percent-encoded as UTF-8 by RFC 5987, the value part of filename* in Content-Disposition (callers put the
   * charset before it).
   */
  public static String RFC5987EncodeFileName(String name) {
    byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      char c = (char) (b & 0xff);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!#$&+-.^_`|~".indexOf(c) >= 0) {
        sb.append(c);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
      }
    }
    return sb.toString();
  }
}
