/*
 * Finds, reads, writes and lists smoke test scripts (.txt files) across an ordered list of script
 * directories, and keeps a first-in, first-out queue of script paths to run. init stores one
 * shared instance that get returns, while createInstance builds separate ones. At construction the
 * directory list is cut down to existing directories, each ending in a separator. A lookup uses
 * the first directory that holds the relative path, and a scan yields "/"-rooted relative paths,
 * sorted, with files before subdirectories and duplicates across directories listed once.
 */
package com.elnovio.commons.system.smoketest;

import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PLSmokeTestScriptManager {

  public static final String SMOKE_TEST_FILE_EXTENSION = ".txt";
  public static final String LIBRARY_DIR = "lib";
  public static final String CONFIGURATION_DIR = "configuration";
  /**
   * Null until init is called.
   */
  private static PLSmokeTestScriptManager _instance = null;
  /**
   * Only existing directories, each ending in a separator, in the order given; fixed after
   * construction.
   */
  private final String[] _scriptDirs;
  /**
   * Raw list of script paths; null until one of the queue methods is called.
   */
  private LinkedList _smokeTestsQueue;


  public static void init(String[] scriptDirs) {
    _instance = createInstance(scriptDirs);
  }

  public static PLSmokeTestScriptManager createInstance(String[] scriptDirs) {
    return new PLSmokeTestScriptManager(scriptDirs);
  }

  private PLSmokeTestScriptManager(String[] scriptDirs) {

    List validDirs = setDirs(scriptDirs);
    _scriptDirs = (String[]) validDirs.toArray(new String[validDirs.size()]);
  }

  private List setDirs(String[] dirs) {

    List validDir = new ArrayList();
    if (dirs != null) {
      for (int i = 0; i < dirs.length; i++) {
        String dir = dirs[i];
        setDir(validDir, dir);
      }
    }
    return validDir;
  }

  /**
   * An existing directory gets a trailing '/', unless it already ends in a separator ("scripts"
   * becomes "scripts/"), so findFile can simply concatenate. A missing path under "c:/dev" is
   * retried once with that prefix replaced, e.g. "c:/dev/x" becomes
   * "c:/test-matrix/perforce/dev/x"; any other missing or non-directory path is dropped without
   * notice.
   */
  private void setDir(List validDir, String dir) {
    File dirFile = new File(dir);
    if (dirFile.exists() && dirFile.isDirectory()) {
      if (!dir.endsWith("/") && !dir.endsWith("\\"))
        dir = dir + '/';
      validDir.add(dir);
    } else {
      if (!dirFile.exists() && dir.startsWith("c:/dev")) {
        setDir(validDir, "c:/test-matrix/perforce/dev" + dir.substring("c:/dev".length()));
      }
    }
  }

  /**
   * @return The script manager instance or null if init() was not called
   */
  public static PLSmokeTestScriptManager get() {
    return _instance;
  }

  public String[] getScriptDirs() {
    return _scriptDirs;
  }

  /**
   * Returns null when no script directory holds the path.
   */
  public String getScriptSource(String scriptPathname) throws IOException {
    File file = getScriptFile(scriptPathname);
    if (file == null || !file.exists()) {
      return null;
    }
    return FileUtil.getContent(file);
  }

  /**
   * findFile only returns existing files, so a writer is given only for a script already present
   * in some directory, otherwise null; the caller must close it.
   */
  public Writer getScriptWriter(String scriptPathname) throws IOException {
    File file = getScriptFile(scriptPathname);
    if (file == null) {
      return null;
    }
    return new BufferedWriter(FileUtil.getFileWriter(file));
  }

  public File getScriptFile(String scriptPathname) throws IOException {
    File file = null;
    if (scriptPathname != null) {
      file = findFile(scriptPathname, _scriptDirs);
    }
    return file;
  }

  private File findFile(String scriptPathname, String[] dirs) {
    File file = null;

    // Stops at the first directory in which the concatenated path exists, so earlier directories
    // take precedence.
    for (int i = 0; i < dirs.length && file == null; i++) {

      String dir = dirs[i];
      file = new File(dir + scriptPathname);
      if (!file.exists()) {
        file = null;
      }
    }

    return file;
  }

  /**
   * Turn '/SmokeTest/ao/aoFoo.txt' into 'Smoke Test->ao->ao Foo'
   *
   * @param scriptName the smoke test script name
   * @return formatted string
   */
  public static String prettifyScriptName(String scriptName) {

    // Drops everything from the last dot. A space goes before an uppercase letter that follows a
    // lowercase one, or one that starts a capitalized word after an uppercase run but not right
    // after a separator, so "XMLParser" becomes "XML Parser". Every separator except a leading one
    // becomes "->".
    StringBuffer buffer = new StringBuffer();
    if (scriptName.indexOf('.') > -1) {
      scriptName = scriptName.substring(0, scriptName.lastIndexOf('.'));
    }
    // find word boundaries
    for (int i = 0; i < scriptName.length(); i++) {
      char c = scriptName.charAt(i);
      if (i > 0 && Character.isUpperCase(c)) {
        if (Character.isLowerCase(scriptName.charAt(i - 1))
                || (i < scriptName.length() - 1
                && scriptName.charAt(i - 1) != '/'
                && scriptName.charAt(i - 1) != '\\'
                && Character.isLowerCase(scriptName.charAt(i + 1)))) {
          buffer.append(' ');
        }
      }
      if (c == '/' || c == '\\') {
        if (i > 0) {
          buffer.append("->");
        }

      } else {
        buffer.append(c);
      }
    }

    return buffer.toString();
  }

  public String[] scanSmokeTestFiles() {
    // A LinkedHashSet keeps the scan order, and a path found in two directories is listed once, at
    // its first position.
    Set result = new LinkedHashSet();
    for (int i = 0; i < _scriptDirs.length; i++) {
      File scriptDir = new File(_scriptDirs[i]);
      scanForSmokeScripts(scriptDir, "/", result);
    }

    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Replaces any existing queue. subPath is used as the prefix of every queued name, e.g. "/ao/"
   * gives "/ao/aoFoo.txt".
   */
  public void queueSmokeTestSet(String basePath, String subPath) {
    _smokeTestsQueue = new LinkedList();
    Set tempSmokeTestSet = new LinkedHashSet();
    scanForSmokeScripts(new File(basePath), subPath, tempSmokeTestSet);
    _smokeTestsQueue.addAll(tempSmokeTestSet);
  }

  public void queueSmokeTest(String smokeTest) {
    if (_smokeTestsQueue == null)
      _smokeTestsQueue = new LinkedList();
    _smokeTestsQueue.add(smokeTest);
  }

  /**
   * Removes the head of the queue; returns null when the queue is empty or was never created,
   * since the exception is caught.
   */
  public String getNextSmokeTestFromQueue() {
    try {
      return (String) _smokeTestsQueue.removeFirst();
    }catch(Exception e) {
      return null;
    }
  }

  /**
   * Scan for smoke test scripts and add them to a result set.
   *
   * @param scriptDir  the directory to scan
   * @param dirName    the name of the directory relative to our base directory
   * @param results    the set of results
   */
  private void scanForSmokeScripts(File scriptDir, String dirName, Set results) {
    String[] contents = scriptDir.list();
    // Sorting by name gives an alphabetical, repeatable order, independent of the file system's
    // listing order.
    Arrays.sort(contents);

    // add files first
    for (int i = 0; i < contents.length; i++) {
      File subFile = new File(scriptDir, contents[i]);
      if (FileUtil.isFile(subFile)) {
        if (contents[i].endsWith(SMOKE_TEST_FILE_EXTENSION)) { // only interested in appropriate script files
          String pathName = dirName + contents[i];
          results.add(pathName);
        }
      }
    }
    // recurse into directories, if starting with underscore, don't expand
    for (int i = 0; i < contents.length; i++) {
      File subFile = new File(scriptDir, contents[i]);
      if (subFile.isDirectory()
              && !contents[i].equals(".") // dot directory
              && !contents[i].equals("..") // up directory
              && !contents[i].startsWith("_") // naturally hidden directory
              && !CONFIGURATION_DIR.equals(contents[i]) // hide resource dir
              && !LIBRARY_DIR.equals(contents[i])) { // hide utility dirs

        // The child prefix ends in '/', so nested files come out as "/ao/sub/x.txt".
        scanForSmokeScripts(subFile, dirName + contents[i] + '/', results);
      }
    }
  }
}
