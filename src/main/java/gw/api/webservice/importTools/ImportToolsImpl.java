/*
 * Imports XML or CSV data through web-service entry points: CSV is converted to XML, an importer
 * fills an entity bundle from the XML, the bundle is committed, and the inserted and updated beans
 * are turned into per-entity summaries and per-bean details. Each entry point wraps its work
 * between setCommitOptions and clearCommitOptions, which put commit options on the current thread
 * that ignore bean change events and version conflicts, then clear them along with the thread
 * bundle provider. importXmlData turns import failures into a failed ImportResults holding the
 * message and stack trace, but rethrows DBException. rebuildRolePrivileges reimports the role
 * privilege file into a fresh bundle and deletes stored privileges that the file no longer
 * produces.
 */
package gw.api.webservice.importTools;

import com.google.common.base.Throwables;
import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.exim.CsvToXml;
import com.elnovio.pl.system.exim.JsonMessageLog;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImport;
import com.elnovio.pl.system.exim.XmlToCsv;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.RolePrivilegeFinder;
import com.elnovio.pl.system.transaction.CommitOptions;

import entity.KeyableBean;
import entity.RolePrivilege;

import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.lang.reflect.IPropertyInfo;
import gw.logging.LogLevel;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.FileUtil;
import gw.pl.util.StaticInt;
import gw.pl.util.csv.CSVParser;
import gw.transaction.Transaction;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ImportToolsImpl 
implements IImportTools {

  /**
   * Marks a CDATA wrapper around the incoming XML, stripped by importXmlData before import.
   */
  static public final String CDATA_START = "<![CDATA[";
  
  static public final String CDATA_END = "]]>";

	public static final int DEFAULT_ATTACHMENT_SIZE = 8192;
	public static final String RESOURCES_DIR = "resources";

  @Override
  public ImportResults importXmlData(String xmlData) throws RequiredFieldException {
    // Uses XMLImport::importXmlBlob as the importer; everything else runs through the shared
    // importXmlData path.
    return importXmlData(xmlData, XMLImport::importXmlBlob);
  }

  public ImportResults importExternalConfigXmlData(String xmlData)
      throws RequiredFieldException {
    // Same path as importXmlData, differing only in the importer function that turns the XML
    // string into import results.
    return importXmlData(xmlData,XMLImport::importXmlBlobFromConfigService);
  }
  
  /**
   * The importer maps the XML text to platform import results; if it returns null, the caller gets
   * a failed result with "Import element not found."
   */
  public ImportResults importXmlData(
      String xmlData,
      Function<String, com.elnovio.pl.system.exim.ImportResults> importer) throws RequiredFieldException {
    // This check sits outside the try, so RequiredFieldException reaches the caller instead of
    // being turned into a failed result.
    if (xmlData == null || xmlData.length() == 0) {
      throw new RequiredFieldException("Required field xmlData is null or empty.");
    }
    ImportResults results;
    try {
      setCommitOptions();
      // Only the prefix is checked; the last three characters are cut without checking they are
      // "]]>". For "<![CDATA[<a/>]]>" (length 16), substring(9, 13) leaves "<a/>".
      if(xmlData.startsWith(CDATA_START)) {
        xmlData = xmlData.substring(CDATA_START.length(), xmlData.length() - CDATA_END.length());
      }
      results = importXMLBlobAndCommit(xmlData, importer);
    } catch(Throwable t) {
      PLLoggerCategory.IMPORT.warn("Exception in ImportToolsImpl.importXmlData", t);
      results = new ImportResults();
      results.setOk(false);
      results.setErrorLog(new String[] {t.getMessage() + "\n" + Throwables.getStackTraceAsString(t)});
      // A DBException is rethrown rather than returned, so the failed result built above is
      // discarded and the caller sees the database failure.
      if (t instanceof DBException) {
        throw (DBException)t;
      }
    } finally {
      // Runs on success, failure and rethrow alike, so the thread-level options and bundle
      // provider never outlive the call.
      clearCommitOptions();
    }
    return results;
  }


  @Override
  public ImportResults importXmlDataAsByteArray(byte[] xmlData) throws DataConversionException, SOAPException, PermissionException {
    // A null or zero-length array is rejected before any decoding.
    if (xmlData == null || xmlData.length == 0) {
      throw new RequiredFieldException("Required field 'xmlData' is null or empty");
    }
    ImportResults results = null;
    try {
      setCommitOptions();
      // The bytes are decoded to a string with StreamUtil, then imported through importXmlData,
      // which sets and clears the commit options itself, so they are already cleared when this
      // method's own finally runs.
      results = importXmlData(StreamUtil.toString(xmlData));
    } finally {
      clearCommitOptions();
    }
    return results;
  }


  @Override
  public ImportResults importCsvData(String csvData, int dataSet, boolean ignoreNullConstraintViolations, boolean ignoreAllErrors) throws DataConversionException, SOAPException, PermissionException {
    // Only null is rejected here; if the conversion yields an empty string, importXmlData then
    // throws RequiredFieldException.
    if (csvData == null) {
      throw new RequiredFieldException("Required field 'csvData' is null.");
    }
    return importXmlData(csvToXml(csvData, dataSet, ignoreNullConstraintViolations, ignoreAllErrors));
  }


  /**
   * Converts without setting a data set; the XML is written to an in-memory buffer and read back
   * as UTF-8.
   */
  @Override
  public String csvToXml(String csvData, boolean ignoreNullViolations, boolean ignoreAllErrors) throws SOAPServerException, RequiredFieldException {
    CsvToXml csvToXml = new CsvToXml();
    CSVParser csvParser = new CSVParser(csvData);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    csvToXml.setIgnoreNullConstraintViolations(ignoreNullViolations);
    csvToXml.setIgnoreAllErrors(ignoreAllErrors);
    String result = null;
    try {
      setCommitOptions();
      csvToXml.csvToXml(csvParser, baos);
      result = baos.toString("UTF-8");
    } catch(IOException e) {
      // Only the exception text is passed on; the stack trace of the IOException is not kept.
      throw new SOAPServerException(e.toString());
    } finally {
      clearCommitOptions();
    }
    return result;
  }


  /**
   * Same conversion as the other overload, but restricted to the given data set through
   * setDataSet.
   */
  @Override
  public String csvToXml(String csvData, int dataSet, boolean ignoreNullViolations, boolean ignoreAllErrors) throws SOAPServerException {
    setCommitOptions();
    CsvToXml csvToXml = new CsvToXml();
    csvToXml.setDataSet(dataSet);
    CSVParser csvParser = new CSVParser(csvData);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    csvToXml.setDataSet(dataSet);
    csvToXml.setIgnoreNullConstraintViolations(ignoreNullViolations);
    csvToXml.setIgnoreAllErrors(ignoreAllErrors);

    String result = null;
    try {
      csvToXml.csvToXml(csvParser, baos);
      result = baos.toString("UTF-8");
    } catch(IOException e) {
      throw new SOAPServerException(e.toString());
    } finally {
      clearCommitOptions();
    }
    return result;
  }


  @Override
  public String xmlToCsv(String xmlData) {
    // Wraps the string in a StringReader, whose constructor throws NullPointerException when
    // xmlData is null.
    return XmlToCsv.xmlToCsv(new StringReader(xmlData));
  }

  @Override
  public void rebuildRolePrivileges() throws SOAPServerException {
    try {
      setCommitOptions();
      EntityBundleImpl bundle = new EntityBundleImpl();
      try {
        // importDataFile requires the SOAPADMIN permission and throws UpgradeException if the file
        // is missing or unreadable.
        importDataFile(bundle, PLConfigResourceKeys.ROLE_PRIVILEGES_FILE.getFile());
      } catch (IOException e) {
        throw new SOAPServerException(e.toString());
      }
      RolePrivilegeFinder finder = PLDependencies.getRolePrivilegeFinder();
      // Each stored privilege whose ID is not in the bundle after the file import is marked for
      // deletion, so the file's contents become the complete set.
      Iterator it = finder.findAll().iterator();
      while(it.hasNext()) {
        RolePrivilege oldPrivilege = (RolePrivilege)it.next();
        if(bundle.getBeanInBundle(oldPrivilege.getID()) == null) {
          bundle.delete(oldPrivilege);
        }
      }
      // One commit writes the file's inserts and updates together with these deletions.
      bundle.commit();
    } finally {
      clearCommitOptions();
    }
  }

  protected boolean isRunPreUpdateRulesOnImport() {
    return true;
  }

  /**
   * Commit options are applied both as thread-level options and to the current transaction bundle,
   * or to a new bundle when no transaction is active.
   */
  private void setCommitOptions() {
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnoreVersionConflicts(true);
    CommitOptions.setThreadCommitOptions(commitOptions);
    EntityBundleImpl bundle = (EntityBundleImpl) Transaction.getCurrent();
    if(bundle == null) {
      bundle = new EntityBundleImpl();
    }
    bundle.setCommitOptions(commitOptions);
  }

  /**
   * Must run in a finally block after setCommitOptions, or later work on this thread would keep
   * ignoring change events and version conflicts.
   */
  private void clearCommitOptions() {
    ThreadLocalBundleProvider.clear();
    CommitOptions.clearThreadCommitOptions();
  }

  private ImportResults importXMLBlobAndCommit(String xmlBlob,
      Function<String, com.elnovio.pl.system.exim.ImportResults> importer) {
    // Taken before the importer runs, so the reported parse time covers the importer and ends when
    // the commit starts.
    long startTime = System.currentTimeMillis();
    com.elnovio.pl.system.exim.ImportResults importResults = importer.apply(xmlBlob);
    if (importResults == null) {
      return commitImportedBundle(null,(String[])null, startTime);
    }
    return commitImportedBundle(importResults, startTime);
  }

  /**
   * A null errorLog means the import found nothing: the result is marked unsuccessful with a
   * default message. Any non-null log, even an empty one, counts as success and the bundle is
   * committed.
   */
  public ImportResults commitImportedBundle(Bundle bundle, String[] errorLog, long startTime) {
    boolean successful = true;
    if (errorLog == null) {
      errorLog = new String[]{"Import element not found."};
      successful = false;
    }
    com.elnovio.pl.system.exim.ImportResults aux = new com.elnovio.pl.system.exim.ImportResults(errorLog, bundle, successful);
    return commitImportedBundle(aux, startTime);
  }

  /**
   * Commits only successful imports; without a commit, or after a failed one, bundleResults stays
   * null and a failed result is built. parseTime is commitTime minus startTime and writeTime is
   * the time spent from commitTime to the end.
   */
  private ImportResults commitImportedBundle(com.elnovio.pl.system.exim.ImportResults importResults, long startTime) {
    long commitTime = System.currentTimeMillis();
    ImportResults results = new ImportResults();

    String[] errorLog = importResults.getErrorLog();
    ChangedBeans bundleResults = null;

    if(importResults.isSuccessful()) {
      EntityBundleImpl entityBundle = (EntityBundleImpl)importResults.getBundle();
      try {
        bundleResults = entityBundle.commitAndGetBeans();
      } catch(Throwable t) {
        PLLoggerCategory.IMPORT.warn("Error during import", t);
        // A commit failure is not thrown; it is appended to the log and yields a failed result.
        errorLog = addError(errorLog, t);
      }
      // Both the error lines and the per-entity counts are logged only when info logging is on for
      // the API logger.
      if(getLogger().isInfoEnabled()) {
        logErrors(errorLog);
        logBundleResults(bundleResults);
      }
    }
    if(bundleResults != null) {
      buildResults(results, errorLog, bundleResults.getInsertedBeans(), bundleResults.getUpdatedBeans());
    } else {
      buildFailedResults(results, errorLog);
    }
    long stopTime = System.currentTimeMillis();
    results.setParseTime(commitTime - startTime);
    results.setWriteTime(stopTime - commitTime);
    return results;
  }

  /**
   * Returns a copy grown by two entries: a readable line and a JSON entry. For a one-entry log the
   * new array has length 3, with the text at index 1 and the JSON at index 2. The class and
   * message are joined with no separator.
   */
  private String[] addError(String[] errorLog, Throwable t) {
    String[] newErrors = new String[errorLog.length + 2];
    System.arraycopy(errorLog, 0, newErrors, 0, errorLog.length);
    newErrors[errorLog.length] = "Error committing data: " + t.getClass() + t.getMessage();
    LinkedHashMap<String, String> details = new LinkedHashMap<>();
    details.put("exceptionClass", t.getClass().getCanonicalName());
    details.put("text", t.getMessage());
    // Duplicate-key failures add the entity type plus the index columns and the offending values,
    // each joined with ";".
    if (t instanceof DBDuplicateKeyException){
      DBDuplicateKeyException dbDuplicateKeyException = (DBDuplicateKeyException)t;
      details.put("entityType", dbDuplicateKeyException.getEntity().getRelativeName());
      details.put("index", StringUtils.join(dbDuplicateKeyException.getIndex().getColumns(), ";"));
      details.put("values", StringUtils.join(dbDuplicateKeyException.getValues(), ";"));
    }
    // Data type failures add the name of the property's containing type and the property name.
    if (t instanceof PLDataTypeException){
      PLDataTypeException e = (PLDataTypeException) t;
      IPropertyInfo property = e.getProperty();
      details.put("entityType", property.getContainer().getName());
      details.put("property", property.getName());
    }
    newErrors[errorLog.length + 1] = JsonMessageLog.serializeError(LogLevel.ERROR, "ExportImport.General.CommitFailed", details);
    return newErrors;
  }

  /**
   * Result type 0 marks inserted beans and 1 marks updated beans in both summaries and details.
   */
  private void buildResults(ImportResults results, String[] errorLog, List inserted, List updated) {
    results.setErrorLog(errorLog);
    List summaryList = new ArrayList();
    List detailList = new ArrayList();
    parseMarkers(0, summaryList, detailList, inserted);
    parseMarkers(1, summaryList, detailList, updated);
    results.setSummaries((ImportResultSummary[])summaryList.toArray(
        new ImportResultSummary[summaryList.size()]));
    results.setDetails((ImportResultDetail[])detailList.toArray(
        new ImportResultDetail[detailList.size()]));
    results.setOk(true);
  }

  private void buildFailedResults(ImportResults results, String[] errorLog) {
    results.setErrorLog(errorLog);
    results.setSummaries(new ImportResultSummary[0]);
    results.setDetails(new ImportResultDetail[0]);
    results.setOk(false);
  }

  /**
   * Adds one detail per bean and one summary per root entity name. For beans of types A, A and B
   * it adds three details and two summaries, with counts 2 and 1. Summary order follows HashMap
   * iteration and is not fixed.
   */
  private void parseMarkers(int resultType, List summaryList, List detailList, List results) {
    HashMap resultMap = new HashMap();
    for(int i = 0; i < results.size(); ++i) {
      KeyableBean bean = (KeyableBean)results.get(i);
      String entityName = bean.getID().getRootType().getRelativeName();
      Integer count = (Integer)resultMap.get(entityName);
      if(count == null) {
        count = 0;
      }
      count = Integer.valueOf(count.intValue() + 1);
      resultMap.put(entityName, count);
      // The external source is always null in these details.
      detailList.add(buildResultDetail(bean.getID().getValue(), bean.getPublicID(), null, entityName, resultType));
    }
    Iterator i = resultMap.keySet().iterator();
    while(i.hasNext()) {
      String entityName = (String)i.next();
      Integer count = (Integer)resultMap.get(entityName);
      summaryList.add(buildResultSummary(count.intValue(), entityName, resultType));
    }
  }

  private ImportResultDetail buildResultDetail(long internalID, String externalID, String externalSource, String entityName, int type) {
    ImportResultDetail detail = new ImportResultDetail();
    detail.setInternalID(internalID);
    detail.setExternalID(externalID);
    detail.setExternalSource(externalSource);
    detail.setEntityName(entityName);
    detail.setType(type);
    return detail;
  }

  private ImportResultSummary buildResultSummary(int count, String entityName, int type) {
    ImportResultSummary summary = new ImportResultSummary();
    summary.setCount(count);
    summary.setEntityName(entityName);
    summary.setType(type);
    return summary;
  }

  /**
   * The SOAPADMIN permission check is set for the import and cleared in finally even when the file
   * check or conversion fails.
   */
  private void importDataFile(EntityBundleImpl bundle, File file) throws IOException {
    PermCheck.setAndCheck(null, UserPermKeys.SOAPADMIN);
    try {
      if (!file.exists() || !file.canRead()) {
        throw new UpgradeException("Required default data file " + file.getName() + " could not be found or read");
      }
      getLogger().info("Importing file " + file.getName());
      CsvToXml csvToXml = new CsvToXml();
      OutputStream baos = new ByteArrayOutputStream();
      csvToXml.csvToXml(new CSVParser(FileUtil.getFileReader(file)), baos);
      // The buffer is decoded with the platform default charset; errors are only logged because
      // failOnError is false.
      processXMLImport(bundle, new StringReader(baos.toString()), false);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Imports the XML into the given bundle without committing it; each error line is logged at
   * error level, and UpgradeException is thrown only when failOnError is set and at least one
   * error was reported.
   */
  private void processXMLImport(EntityBundleImpl bundle, Reader in, boolean failOnError) {
    com.elnovio.pl.system.exim.ImportResults results = XMLImport.importXML(bundle, in, new PublicIdFinderImpl());
    String[] errors = results.getErrorLog();
    for (String error : errors) {
      getLogger().error(error);
    }
    if (errors.length > 0 && failOnError) {
      throw new UpgradeException("Could not upgrade system data.  Errors should have been given");
    }
  }

  private void logErrors(String[] errorLog) {
    for (String anErrorLog : errorLog) {
      getLogger().info(anErrorLog);
    }
  }

  private void logBundleResults(ChangedBeans results) {
    if(results != null) {
      logBeans("Inserted", results.getInsertedBeans());
      logBeans("Updated", results.getUpdatedBeans());
    }
  }

  /**
   * Logs one info line per root entity name, such as "Inserted 2 A", with counts built from
   * StaticInt; an empty list logs nothing.
   */
  private void logBeans(String resultType, List changedBeans) {
    if(changedBeans.isEmpty()) {
      return;
    }
    HashMap resultMap = new HashMap();
    for (Object changedBean : changedBeans) {
      KeyableBean bean = (KeyableBean) changedBean;
      String entityName = bean.getID().getRootType().getRelativeName();
      Integer count = (Integer) resultMap.get(entityName);
      if (count == null) {
        count = StaticInt.get(0);
      }
      resultMap.put(entityName, StaticInt.inc(count));
    }
    Iterator i = resultMap.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      StringBuilder buf = new StringBuilder();
      buf.append(resultType).append(" ")
          .append(entry.getValue()).append(" ")
          .append(entry.getKey());
      getLogger().info(buf.toString());
    }
  }

  private Logger getLogger() {
    return LoggerCategory.API;
  }
}
