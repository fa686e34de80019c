package com.elnovio.ab.system.server;

import com.elnovio.pl.system.server.DefaultDataFactory;
import com.elnovio.pl.system.server.DefaultDataFile;

import java.util.List;

/**
 * The default data files of the product "ab": the platform's files and those listed in the import directory. The
 * product ships no data files of its own on the class path.
 */
public class ABDefaultDataFactory extends DefaultDataFactory {
  @Override
  protected void addProductFilesFromClasspath(List<DefaultDataFile> dataFiles) {
  }
}
