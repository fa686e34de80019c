package com.elnovio.pl.system.exim;

import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

/**
 * Importable data objects can be imported from various different sources, which must be
 * accessed by the importer in different ways.  This class abstracts the means of
 * accessing the source data to import.
 */
abstract class ImportSource {

  /**
   * Gets an ImportSource for the specified File.  The File must exist and be readable
   * or else IOExceptions will occur when the Reader is created.
   */
  public static ImportSource getSource(File f) {
    // Nothing is checked here; a missing or unreadable file fails only when getReader is called.
    return new FileImportSource(f);
  }

  /**
   * Gets an ImportSource for the specified URL.  The URL must exist and be accessible
   * or else IOExceptions will occur when the Reader is created.
   */
  public static ImportSource getSource(URL url) {
    return new URLImportSource(url);
  }

  /**
   * Gets an ImportSource for the specified String.  The String should contain valid
   * Importable data
   */
  public static ImportSource getSource(String source) {
    return new StringImportSource(source);
  }

  /**
   * Create the Reader that provides access to the data from the ImportSource
   */
  public abstract Reader getReader() throws IOException;

  /**
   * Creates an ImportSource from a URL
   */
  static class URLImportSource extends ImportSource {
    public URL _url;

    public URLImportSource(URL url) {
      _url = url;
    }

    /**
     * Each call opens a new reader on the URL; the caller must close it.
     */
    public Reader getReader() throws IOException {
      return FileUtil.getFileReader(_url);
    }
  }

  /**
   * Creates an ImportSource from a File
   */
  static class FileImportSource extends ImportSource {
    public File _file;

    public FileImportSource(File file) {
      _file = file;
    }

    /**
     * Each call opens a new reader on the file; the caller must close it.
     */
    public Reader getReader() throws IOException {
      return FileUtil.getFileReader(_file);
    }
  }

  /**
   * Creates an ImportSource from a String
   */
  static class StringImportSource extends ImportSource {
    private String _str;

    public StringImportSource(String str) {
      _str = str;
    }

    public Reader getReader() {
      // A fresh reader each call, so the same string can be imported more than once.
      return new StringReader(_str);
    }
  }
}
