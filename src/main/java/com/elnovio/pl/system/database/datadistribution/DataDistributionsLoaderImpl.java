/*
 * Loads a DataDistributions object from an XML configuration file, checked against a schema
 * resource, and caches it after the first parse. The no-arg constructor looks up the configured
 * file and drops it when it is missing or not a regular file, so getDataDistributions then returns
 * null. The File constructor checks the same two conditions with asserts instead.
 */
package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ExceptionHandlingConfigHandler;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.FileUtil;

import java.io.File;

/**
 * Implement the DataDistributionsLoader.  Covers all the XML parsing overhead that the class needs to process.
 */
public class DataDistributionsLoaderImpl implements DataDistributionsLoader {

  private File _dataDistributionsFile;
  /**
   * Stays null until the first parse, and stays null for good when there is no file.
   */
  private DataDistributions _dataDistributions = null;

  public DataDistributionsLoaderImpl() {
    _dataDistributionsFile = PLConfigResourceKeys.DATADISTRIBUTIONS_XML.getFile();
    if (!_dataDistributionsFile.exists()) {
      _dataDistributionsFile = null;
    } else if (!FileUtil.isFile(_dataDistributionsFile)) {
      _dataDistributionsFile = null;
    }
  }

  public DataDistributionsLoaderImpl(File dataDistributionsFile) {
    // These asserts run only when assertions are enabled; otherwise any File is stored as given.
    assert dataDistributionsFile.exists() : "DataDistributions config file \"" + dataDistributionsFile + "\" does not exist";
    assert FileUtil.isFile(dataDistributionsFile) : "DataDistributions config file \"" + dataDistributionsFile + "\" is not a file";
    _dataDistributionsFile = dataDistributionsFile;
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // Implementation of DataDistributionsLoader interface
  //
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public DataDistributions getDataDistributions() {
    // The file is parsed at most once per successful result; if parse returns null, the next call
    // parses again.
    if (_dataDistributionsFile != null && _dataDistributions == null) {
      ConfigParser configParser = new DataDistributionsConfigParser();
      File distSchema = PLConfigResourceKeys.DATADISTRIBUTIONS_XSD.getFile();
      _dataDistributions = (DataDistributions) configParser.parse(_dataDistributionsFile, distSchema, getClass().getPackage().getName(), null);
    }
    return _dataDistributions;
  }

  // Customized ConfigParser for DataDistributions
  private static class DataDistributionsConfigParser extends ConfigParser
  {
    @Override
    protected ConfigHandler makeConfigHandler()
    {
      return new ExceptionHandlingConfigHandler( this, false, true );
    }
  }

}
