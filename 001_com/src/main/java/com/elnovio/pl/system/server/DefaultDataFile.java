package com.elnovio.pl.system.server;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exim.CacheBypassingPublicIdFinderImpl;
import com.elnovio.pl.system.exim.CsvToXml;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.exim.XMLImport;
import com.elnovio.util.ClassLoaderUtil;
import com.elnovio.util.ClassUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.csv.CSVParser;

import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Class to describe a default data file that will be imported into the system.
 */
public class DefaultDataFile {

  private String _filename;             // The file name
  private Class _classpathRelativeClass;   // The class we use to locate the resource relative to the classpath
  private File _file;

  public String getFilename() {
    return _filename;
  }

  /**
   * Classpath-backed file; _file stays null.
   */
  public DefaultDataFile(final String filename, final Class classpathRelativeClass) {
    _filename = filename;
    _classpathRelativeClass = classpathRelativeClass;
  }

  /**
   * File-backed file; file must be non-null, because its name is read here.
   */
  public DefaultDataFile(final File file) {
    _file = file;

    _filename = _file.getName();
  }

  /**
   * Import the default data.
   */
  public ImportResults importFile(final EntityBundleImpl bundle) throws IOException {
    return importFile(bundle, new CacheBypassingPublicIdFinderImpl());
  }

  public ImportResults importFile(final EntityBundleImpl bundle, final PublicIdFinder finder) throws IOException {
    final Reader reader = getReader();
    try {
      // CSV is detected only by a case-sensitive ".csv" suffix. The reader is closed even when the
      // import fails.
      return processXMLImport(reader, bundle, finder, getFilename().endsWith(".csv"));
    } finally {
      reader.close();
    }
  }

  /**
   * Gets the reader for the default data file.
   *
   * @return the reader.
   */
  public Reader getReader() throws IOException {
    Reader reader = null;
    try {
      // Classpath lookup takes precedence. The resource name is resolved relative to the class
      // through ClassUtil.
      if (_classpathRelativeClass != null) {
        final ClassLoader classLoader = ClassLoaderUtil.getMyClassLoader(_classpathRelativeClass);
        final InputStream resource = classLoader.getResourceAsStream(ClassUtil.getClasspathResourceLocation(_classpathRelativeClass, _filename));
        if (resource == null) {
          throw new IllegalStateException("Cannot find resource:" + _filename + " from class " + _classpathRelativeClass);
        }
        reader = StreamUtil.getInputStreamReader(resource);
      } else {
        reader = FileUtil.getFileReader(_file);
      }
      return reader;
    } catch (IOException e) {
      LoggerCategory.CONFIG.warn("failed to load data file " + getFilename());
      throw e;
    } catch (RuntimeException e) {
      LoggerCategory.CONFIG.warn("failed to load data file " + getFilename());
      throw e;
    }
  }

  @Override
  public String toString() {
    if (_classpathRelativeClass != null) {
      return "Classpath: " + gw.lang.reflect.ClassUtil.getPackage(_classpathRelativeClass) + "." + _filename;
    } else {
      return "File system: " + _file.getName();
    }
  }

  /**
   * The whole CSV is converted to XML in memory before import, so memory use grows with file size.
   */
  private static Reader getXmlFromCsv(Reader in) {
    final CSVParser parser = new CSVParser(in);
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      CsvToXml csvToXml = new CsvToXml();
      csvToXml.csvToXml(parser, baos);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return new StringReader(StreamUtil.toString(baos.toByteArray()));
  }

  /**
   * Imports the data from the reader, converting it from CSV to XML first if needed.
   */
  static ImportResults processXMLImport(final Reader in, final EntityBundleImpl bundle, final PublicIdFinder finder, boolean csv) {
    Reader xmlReader = (csv) ? getXmlFromCsv(in) : in;

    final com.elnovio.pl.system.exim.ImportResults eximImportResults = XMLImport.importXML(bundle, xmlReader, finder);
    ImportResults importResults = new ImportResults(eximImportResults.getErrorLog());
    return importResults;
  }

  /**
   * Does this file allow extension.  All system files, which come off the classpath, are not extendable.
   * Files read in from the file system are considered extendable.
   *
   * @return true if this file allows extension
   */
  public boolean isExtendable() {
    // Classpath files are never extendable; only files read from the file system are.
    return _classpathRelativeClass == null;
  }

  public static class ImportResults {
    private String[] _errors;

    public ImportResults(String[] errors) {
      _errors = errors;
    }

    public String[] getErrors() {
      return _errors;
    }

    public boolean hasErrors() {
      // errors must be non-null, or this throws NullPointerException.
      return _errors.length > 0;
    }
  }
}
