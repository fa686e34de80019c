/*
 * Returns the page configuration files by passing "pcf" as both arguments to the inherited
 * loadFiles.
 */
package com.elnovio.tools.dictionary.security.pages;

import com.elnovio.pl.web.config.loader.PebblesFileLoader;

import java.io.File;
import java.util.List;

public class SecurityDictionaryPCFFileLoader extends PebblesFileLoader {
  private static final String PCF_DIR = "pcf";

  List<File> getFiles(){
    return loadFiles(PCF_DIR, "pcf");
  }

}
