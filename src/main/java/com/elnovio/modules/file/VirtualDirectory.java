/*
 * Presents several backing directories, optionally keyed by module name, as one merged directory
 * in which earlier directories take precedence. Lookups return the first existing match, or else a
 * path under the first backing directory. Traversals visit each backing directory in order and
 * skip any file whose path relative to its root was already seen, so a file in an earlier
 * directory hides same-path files in later ones. Subdirectories are derived by appending a name to
 * every backing directory and module root.
 */
package com.elnovio.modules.file;

import gw.pl.file.FileBlock;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class VirtualDirectory implements Directory {
  /**
   * Ordered by precedence. Index 0 supplies getName() and the default location for files not found
   * anywhere.
   */
  protected final File[] _backingDirs;

  public VirtualDirectory(File... backingDirs) {
    // No module map here, so module lookups find nothing and isEmpty() reports true.
    this(new HashMap<String, File>(), backingDirs);
  }
  /**
   * Maps a module name to that module's root. It may be empty while backing directories exist.
   */
  protected final Map<String, File> _rootByModule;

  public VirtualDirectory(Map<String, File> rootByModule) {
    // Backing-dir order follows the map's iteration order, so only an ordered map such as
    // LinkedHashMap gives a defined precedence.
    this(rootByModule, rootByModule.values());
  }

  private VirtualDirectory(Map<String, File> rootByModule, Collection<File> backingDirs) {
    this(rootByModule, backingDirs.<File>toArray(new File[backingDirs.size()]));
  }

  private VirtualDirectory(Map<String, File> rootByModule, File[] backingDirs) {
    if (backingDirs.length == 0) {
      throw new IllegalArgumentException("A virtual directory needs to be created with at least one backing directory");
    }
    this._backingDirs = backingDirs;
    this._rootByModule = rootByModule;
  }

  public VirtualDirectory(VirtualDirectory parent, String name) {
    this._rootByModule = new HashMap<String, File>();
    // Children keep the parent's order: parents [a, b] with name "x" give [a/x, b/x], and each
    // module root gets the same suffix.
    this._backingDirs = new File[(parent._backingDirs).length];
    for (int i = 0; i < (parent._backingDirs).length; i++) {
      File parentDir = parent._backingDirs[i];
      this._backingDirs[i] = new File(parentDir, name);
    }
    for (Map.Entry<String, File> parentEntry : parent._rootByModule.entrySet()) {
      this._rootByModule.put(parentEntry.getKey(), new File(parentEntry.getValue(), name));
    }
  }

  public String getName() {
    // The name comes from the highest-precedence backing dir.
    return this._backingDirs[0].getName();
  }

  public boolean exists() {
    for (File file : this._backingDirs) {
      if (file.exists()) {
        return true;
      }
    }
    return false;
  }

  public File getFile(String fileName) {
    for (File file : this._backingDirs) {
      File test = new File(file, fileName);
      if (test.exists()) {
        return test;
      }
    }
    // When no backing dir has the file, a path under the first one is still returned rather than
    // null.
    return new File(this._backingDirs[0], fileName);
  }

  public File getFile(String fileName, String module) {
    // The named module's own root is checked before the normal precedence search.
    File fileInModule = new File(this._rootByModule.get(module), fileName);
    if (fileInModule.exists()) {
      return fileInModule;
    }
    return getFile(fileName);
  }

  public VirtualDirectory getDir(String dirName) {
    List<File> subDirs = new ArrayList<File>();
    Map<File, String> moduleByRoot = new HashMap<File, String>();
    // Inverts the module map so each backing dir can be tagged with its module. Dirs without a
    // module fall under a null key, and a later one replaces an earlier one.
    for (String module : this._rootByModule.keySet()) {
      moduleByRoot.put(this._rootByModule.get(module), module);
    }
    Map<String, File> newRootByModule = new HashMap<String, File>();
    for (File dir : this._backingDirs) {
      File subDir = new File(dir, dirName);
      subDirs.add(subDir);
      newRootByModule.put(moduleByRoot.get(dir), subDir);
    }
    return new VirtualDirectory(newRootByModule, subDirs.<File>toArray(new File[subDirs.size()]));
  }

  public void eachFileInTree(FileBlock block) {
    Set<String> fileNames = new HashSet<String>();
    for (File file : this._backingDirs) {
      // A single name set shared across all backing dirs is what lets earlier dirs hide same-path
      // files in later ones.
      eachFileInTree(file, fileNames, block);
    }
  }

  public void eachFile(FileBlock block) {
    Set<String> fileNames = new HashSet<String>();
    for (File file : this._backingDirs) {
      eachFile(file, fileNames, block);
    }
  }

  public File[] resolve() {
    return this._backingDirs;
  }

  public File resolveSingleDir() {
    // Exactly one backing dir must exist on disk; zero or several throw IllegalStateException.
    List<File> files = resolveFilesThatExist();
    if (files.size() != 1) {
      throw new IllegalStateException();
    }
    return files.get(0);
  }

  public List<File> resolveFilesThatExist() {
    List<File> files = new ArrayList<File>();
    for (File f : this._backingDirs) {
      if (f.exists()) files.add(f);
    }
    return files;
  }

  public File resolveTopFilesThatExist() {
    // Falls back to the first backing dir when none exists.
    File topFile = this._backingDirs[0];
    for (File f : this._backingDirs) {
      if (f.exists()) {
        topFile = f;
        break;
      }
    }
    return topFile;
  }

  public List<File> resolveFiles() {
    return Arrays.asList(this._backingDirs);
  }

  public String toString() {
    String name = "VirtualDirectory[";
    if (this._rootByModule.size() > 0) {
      for (Map.Entry<String, File> entry : this._rootByModule.entrySet()) {
        name = name + entry.getValue().getName() + "(" + entry.getKey() + ");";
      }
    } else {
      for (File file : this._backingDirs) {
        name = name + file.getName() + ";";
      }
    }
    name = name + "]";
    return name;
  }

  protected void eachFileInTree(File rootDir, Set<String> fileNames, FileBlock block) {
    // An iterative depth-first walk. Directories are only descended into and are never passed to
    // the block.
    Stack<File> stack = new Stack<File>();
    stack.push(rootDir);
    while (!stack.isEmpty()) {
      File file = stack.pop();
      if (file.exists()) {
        File[] files = file.listFiles();
        // listFiles gives null for non-directories or on I/O errors, and such entries are skipped.
        if (files != null) {
          for (File child : files) {
            if (child.isDirectory()) {
              stack.push(child);
            }
            else if (!isDuplicate(fileNames, child, rootDir)) {
              block.run(child);
            }
          }
        }
      }
    }
  }

  protected void eachFile(File rootDir, Set<String> fileNames, FileBlock block) {
    if (rootDir != null) {
      // Only direct children, subdirectories included, reach the block. A null root, as from an
      // unknown module, visits nothing.
      File[] files = rootDir.listFiles();
      if (files != null) {
        for (File child : files) {
          if (!isDuplicate(fileNames, child, rootDir)) {
            block.run(child);
          }
        }
      }
    }
  }

  // A file is a duplicate when another backing directory already yielded the same relative path
  private boolean isDuplicate(Set<String> fileNames, File file, File rootDir) {
    // The key is the path after the root's, so /m1/web/a.txt under /m1/web gives /a.txt, which
    // then hides /m2/web/a.txt under /m2/web. Set.add returns false when the key is already
    // present.
    String normalizedName = file.getAbsolutePath().substring(rootDir.getAbsolutePath().length());
    return !fileNames.add(normalizedName);
  }

  public String getModuleForDir(File dir) {
    for (Map.Entry<String, File> entry : this._rootByModule.entrySet()) {
      if (entry.getValue().equals(dir)) {
        return entry.getKey();
      }
    }
    return null;
  }

  public File getDirForModule(String module) {
    return this._rootByModule.get(module);
  }

  public File getRootDirForFile(File file) {
    // Roots are checked in the map's iteration order, and null means the file is under none.
    for (File root : this._rootByModule.values()) {
      if (ownsFile(root, file)) {
        return root;
      }
    }
    return null;
  }

  public static boolean ownsFile(File root, File child) {
    // Only strict ancestors match, so the root itself is not owned. File.equals compares path
    // strings, so relative and absolute forms of the same directory do not match.
    for (File parent = child.getParentFile(); parent != null; parent = parent.getParentFile()) {
      if (parent.equals(root)) {
        return true;
      }
    }
    return false;
  }

  public boolean isEmpty() {
    // Empty means no module roots, not no files.
    return this._rootByModule.isEmpty();
  }

  public void eachFileForModule(FileBlock block, String moduleName) {
    if (moduleName == null) {
      eachFile(block);
    } else {
      Set<String> fileNames = new HashSet<String>();
      // Only the named module's root is listed, with a fresh name set.
      eachFile(getDirForModule(moduleName), fileNames, block);
    }
  }

  public void eachFile(final FileBlock block, final FileFilter predicate) {
    eachFile(new FileBlock() {
          public void run(File file) {
            if (predicate.accept(file)) {
              block.run(file);
            }
          }
        });
  }

  public void eachFileWithSuffix(final FileBlock block, final String suffix) {
    eachFile(block, new FileFilter() {
          public boolean accept(File file) {
            return file.getName().endsWith(suffix);
          }
        });
  }

  public Map<String, File> getRootByModule() {
    // Returns the same map object the instance uses, so changes to it affect later lookups.
    return this._rootByModule;
  }
}
