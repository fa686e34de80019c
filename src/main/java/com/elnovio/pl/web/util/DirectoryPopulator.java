package com.elnovio.pl.web.util;

import java.io.IOException;

import net.sf.cotta.TDirectory;

/**
 * Fills the directory that {@link ZipFileDownloadAction} then packs into one archive.
 */
public interface DirectoryPopulator {

  void populate(TDirectory directory) throws IOException;
}
