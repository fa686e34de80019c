package com.elnovio.pl.system.server;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exception.CsvToXmlException;
import com.elnovio.pl.system.exim.CacheBypassingPublicIdFinderImpl;
import com.elnovio.pl.system.exim.CsvToXml;
import com.elnovio.pl.system.exim.ImportManager;
import com.elnovio.pl.system.exim.ImportManagerBuilder;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.exim.XMLImport;

import gw.pl.logging.LoggerCategory;
import gw.pl.util.ClassLoaderUtil;
import gw.pl.util.ClassUtil;
import gw.pl.util.FileUtil;
import gw.pl.util.csv.CSVParser;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Represents a default data file to be imported into the database. A default
 * data file is typically an XML file, which is imported using <code>XMLImport</code>.
 * In some cases, it is a comma delimited file which is read in and converted to XML
 * using <code>CsvToXml</code>.
 * <p/>
 * Default data files can be either:
 * <ul>
 * <li> On the file system
 * <li> A classpath resource
 * </ul>
 *
 * @see DefaultDataFactory
 * @see XMLImport
 * @see CsvToXml
 */
public class DefaultDataFile {
  /**
   * A file has exactly one source. A classpath resource has _classpathRelativeClass set; a
   * file-system file has _file set. getReader and toString branch on _classpathRelativeClass.
   */
  private String _filename;
  private Class _classpathRelativeClass;

  private File _file;

  /**
   * Represents a data file to be imported, and which is relative to a given class in the classpath.
   * This file can be an xml file or a csv file.
   *
   * @param filename               the filename to import.
   * @param classpathRelativeClass all package information for the given filename references will be
   *                               relative to this class. For example, a filename of Foo.xml and a
   *                               classpathRelativeClass of com.acme.MyClass will expect a file Foo.xml in
   *                               com.acme in the classpath
   */
  public DefaultDataFile(String filename, Class classpathRelativeClass) {
    _filename = filename;
    _classpathRelativeClass = classpathRelativeClass;
  }

  public DefaultDataFile(File file) {
    _file = file;
    _filename = _file.getName();
  }

  /**
   * Return the file name without path of this import file
   */
  public String getFilename() {
    return _filename;
  }

  /**
   * Imports this data file into the database using the <code>XMLImport</code>
   * class. The publicId cache is bypassed by this process.
   *
   * @param bundle Bundle into which the import should place any loaded entities.
   * @see XMLImport
   */
  public ImportResults importFile(EntityBundleImpl bundle) throws IOException, CsvToXmlException {
    // Each call creates a fresh CacheBypassingPublicIdFinderImpl, so public ids are not looked up
    // in the cache.
    return importFile(null, bundle, new CacheBypassingPublicIdFinderImpl());
  }

  public ImportResults importFile(Reader reader, EntityBundleImpl bundle) throws IOException, CsvToXmlException {
    return importFile(reader, bundle, new CacheBypassingPublicIdFinderImpl());
  }

  public Reader readFileAsXml() throws IOException, CsvToXmlException {
    Reader reader = getReader();
    Reader xmlReader;

    // Only names ending in ".csv" (case-sensitive) are converted; anything else is passed through
    // as XML.
    if (getFilename().endsWith(".csv")) {
      try {
        xmlReader = getXmlFromCsv(reader);
      } catch (RuntimeException re) {
        // Conversion failures are rethrown as the checked CsvToXmlException, keeping the cause.
        throw new CsvToXmlException(re.getLocalizedMessage(), re);
      }
    } else {
      xmlReader = reader;
    }
    return xmlReader;
  }

  /**
   * Imports this data file into the database using the <code>XMLImport</code>
   * class. The <code>bundle</code> is used in the import process. If
   * <code>reader</code> is null, this file is read as XML.
   *
   * @param bundle Bundle into which the import should place any loaded entities.
   * @param finder the <code>PublicIdFinder</code> to use
   * @see XMLImport
   */
  public ImportResults importFile(Reader reader, EntityBundleImpl bundle, PublicIdFinder finder) throws IOException, CsvToXmlException {
    // A null reader means this file is read. Either way, the reader is closed in the finally
    // block, even when the import fails.
    if (reader == null) {
      reader = readFileAsXml();
    }

    try {
      ImportManager manager = this.createImportManager(bundle, finder);

      return new ImportResults(XMLImport.importXML(manager, reader));
    } finally {
      reader.close();
    }
  }

  public Reader getReader() throws IOException {
    try {
      Reader reader;
      if (_classpathRelativeClass != null) {
        ClassLoader classLoader = ClassLoaderUtil.getMyClassLoader(_classpathRelativeClass);
        InputStream resource = classLoader.getResourceAsStream(ClassUtil.getClasspathResourceLocation(_classpathRelativeClass, _filename));
        // A missing resource raises IllegalStateException. The catch below logs a warning and
        // rethrows it unchanged.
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
   * Only file-system files are extendable; classpath resources are not.
   */
  public boolean isExtendable() {
    return _classpathRelativeClass == null;
  }

  public static class ImportResults {
    private String[] _errors;
    private boolean _hasErrors;

    protected ImportResults(com.elnovio.pl.system.exim.ImportResults importResults) {
      _errors = importResults.getErrorLog();
      _hasErrors = !importResults.isSuccessful();
    }

    public String[] getErrors() {
      return _errors;
    }

    public boolean hasErrors() {
      return _hasErrors;
    }
  }

  protected ImportManager createImportManager(EntityBundleImpl bundle, PublicIdFinder finder) {
    // restricted is true exactly for file-system files, as given by isExtendable.
    return new ImportManagerBuilder()
        .bundle(bundle)
        .finder(finder)
        .restricted(this.isExtendable())
        .build();
  }

  /**
   * Convert a CSV file into XML using <code>CsvToXml</code>.
   *
   * @param in reader with the csv data to convert
   * @see CsvToXml
   */
  private static Reader getXmlFromCsv(Reader in) {
    CSVParser parser = new CSVParser(in);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      CsvToXml csvToXml = new CsvToXml();
      csvToXml.csvToXml(parser, baos);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    // The converted XML is held wholly in memory before being handed back as a reader.
    return new StringReader(StreamUtil.toString(baos.toByteArray()));
  }
}
