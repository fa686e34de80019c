/*
 * Base for config loaders: it resolves the web config directory, lists the files under it by
 * suffix, and checks that file names are unique and that the directory exists.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.pl.exception.GWConfigurationException;
import gw.pl.file.FileBlock;
import gw.pl.util.Assert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PebblesFileLoader {
  protected PebblesFileLoader() {
  }

  public VirtualDirectory getPcfDirs() {
    return PLConfigResourceKeys.WEB_DIR.getDir();
  }

  /**
   * Reads a list of available files from the configuration directory
   */
  protected List<File> loadFiles(final String baseDir, final String fileSuffix) {
    VirtualDirectory dir = getPcfDirs().getDir(baseDir);
    final List<File> allFiles = new ArrayList<File>();
    // Walks the whole subtree, so files in nested directories are included; the match is on the
    // ending of the file name only.
    dir.eachFileInTree(new FileBlock() {
      @Override
      public void run(File file) {
        if (file.getName().endsWith(fileSuffix)) {
          allFiles.add(file);
        }
      }
    });
    return allFiles;
  }

  protected void verifyNoDuplicateFilenames(List allFiles) {
    Map names = new HashMap();
    for (int i = 0; i < allFiles.size(); i++) {
      File file = (File) allFiles.get(i);
      String longName = file.getPath();
      String shortName = file.getName();
      // Keyed by bare file name, so two files with the same name in different folders clash, e.g.
      // a/Foo.pcf and b/Foo.pcf; the first duplicate found throws an error naming both paths.
      Object origLongName = names.put(shortName, longName);
      if (origLongName != null) {
        StringBuilder sb = new StringBuilder();
        sb.append("Could not parse PCF configuration: found multiple files with the name \"").append(shortName).append("\" ");
        sb.append("(\"").append(origLongName).append("\" and \"").append(longName).append("\").");
        throw new GWConfigurationException(sb.toString());
      }
    }
  }


  protected void verifyDirsExist() {
    VirtualDirectory dir = getPcfDirs();
    // Passes a null message when the directory exists and a descriptive one otherwise.
    Assert.check(dir.exists() ? null : "PCF config dir \"" + dir.getName() + "\" is not a directory");
  }
}
