package gw.api.webservice.importTools;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.exim.CsvToXml;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImport;
import com.elnovio.pl.system.exim.XmlToCsv;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.resource.IScmConfig;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RolePrivilegeFinder;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.pl.system.webservices.axis.EntitySOAPDeserializer;
import com.elnovio.util.FileUtil;
import com.elnovio.util.csv.CSVParser;

import gw.api.scm.IScmAdapter;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.RequiredFieldException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * Each public entry point installs thread commit options, with bean change events off and version
 * conflicts ignored, and clears them in a finally block.
 */
public class ImportToolsImpl implements IImportTools
{

  /**
   * The xmlData string for import may be wrapped in a CDATA section, which is stripped before import.
   */
  public static final String CDATA_START = "<![CDATA[";

  public static final String CDATA_END = "]]>";
  public static final int DEFAULT_ATTACHMENT_SIZE = 8192;
  public static final String RESOURCES_DIR = "resources";



  ////////////////////////////  XML Import  ////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * Imports the given XML data and commits the resulting bundle.
   * <p/>
   * If the commit fails, the results are marked as not ok and the error log describes the failure.
   * A {@link DBException} raised during the import is rethrown.
   *
   * @param xmlData the data to import, optionally wrapped in a CDATA section
   * @return an import results object with the error log, the ok flag, and summaries and details
   * of the inserted and updated beans
   * @exception RequiredFieldException - thrown for null or empty data
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public ImportResults importXmlData(String xmlData)
          throws RequiredFieldException
  {
    ImportResults results = null;

    if (xmlData == null || xmlData.length() == 0)
    {
      throw new RequiredFieldException("Required field xmlData is null or empty.");
    }

    try
    {
      setCommitOptions();

      // strip a surrounding CDATA section
      if (xmlData.startsWith(CDATA_START))
      {
        // Only the start marker is checked; the last CDATA_END.length() (3) characters are dropped
        // unchecked. Input that starts with the marker but is shorter than both markers together
        // throws here, and the catch turns that into a not-ok result.
        xmlData = xmlData.substring(CDATA_START.length(), xmlData.length() - CDATA_END.length());
      }

      results = importXMLBlobAndCommit(xmlData);
    }
    catch (Throwable t)
    {
      PLLoggerCategory.IMPORT.warn("Exception in ImportToolsImpl.importXmlData", t);

      results = new ImportResults();
      results.setOk(false);
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      String[] errorLog = new String[]{t.getMessage() + "\n" + sw.toString()};
      results.setErrorLog(errorLog);

      // Commit failures are caught inside commitImportedBundle, so a DBException reaching here
      // comes from the import or ID steps. It is rethrown and the results built above are
      // discarded; the finally block still clears the thread options.
      if (t instanceof DBException)
      {
        //Rethrow this exception so it can be logged appropriately.
        throw (DBException) t;
      }

    }
    finally
    {
      clearCommitOptions();
    }
    return results;
  }


  /**
   * Data ingestion web service that allows for import data to be passed as a byte[]
   * <p/>
   * See main importXmlData method for more details
   *
   * @param xmlData The data for import as a byte array of binary data.
   * @return an {@link ImportResults} object referencing data on resulting record updates for client audit.
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public ImportResults importXmlDataAsByteArray(byte[] xmlData)
          throws DataConversionException, SOAPException, PermissionException
  {
    if (xmlData == null || xmlData.length == 0)
      throw new RequiredFieldException("Required field 'xmlData' is null or empty");

    ImportResults results = null;

    try
    {
      setCommitOptions();

      String xmlDataString = StreamUtil.toString(xmlData);
      // The nested call sets and clears the thread commit options itself, so after it returns they
      // are already cleared and the finally below clears them again.
      results = importXmlData(xmlDataString);
    }
    finally
    {
      clearCommitOptions();
    }

    return results;
  }

  ////////////////////////////  CSV Import  ////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Converts the given CSV data to XML and imports it.
   * <p/>
   * See main importXmlData method for more details
   *
   * @param csvData                 the CSV data to import
   * @param dataSet                 the integer specifying the specific conversion
   * @param ignoreNullConstraintViolations force import despite null value for required field
   * @param ignoreAllErrors ignore all data conversion errors
   * @return an import results object describing the resulting import
   * @exception RequiredFieldException - thrown for null data
   */
  @Override
  public ImportResults importCsvData(String csvData, int dataSet, boolean ignoreNullConstraintViolations, boolean ignoreAllErrors)
          throws DataConversionException, SOAPException, PermissionException
  {
    // Only null is rejected here. An empty string goes through conversion, and importXmlData then
    // rejects an empty result.
    if (csvData == null)
    {
      throw new RequiredFieldException("Required field 'csvData' is null.");
    }
    return importXmlData(csvToXml(csvData, dataSet, ignoreNullConstraintViolations, ignoreAllErrors));
  }

  ////////////////////////////  CSV to XML Conversion ////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When you have a csv file and you need its corresponding xml file, you can import your
   * csv file by sending in a string version of your csv file, and then receiving an xml string back
   * from your csv file.
   *
   * @param csvData a string of a csv file
   * @return the xml string that corresponds with the inputed csv string
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String csvToXml(String csvData, boolean ignoreNullViolations, boolean ignoreAllErrors)
          throws SOAPServerException,
          RequiredFieldException
  {
    CsvToXml csvToXml = new CsvToXml();
    CSVParser csvParser = new CSVParser(csvData);
    csvToXml.setIgnoreNullConstraintViolations(ignoreNullViolations);
    csvToXml.setIgnoreAllErrors(ignoreAllErrors);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    String result = null;

    try
    {
      setCommitOptions();

      csvToXml.csvToXml(csvParser, baos);
      // The generated XML is decoded as UTF-8. The IOException caught below comes from the
      // conversion, since UTF-8 is always supported.
      result = baos.toString("UTF-8");
    }
    catch (IOException e)
    {
      throw new SOAPServerException(e.toString());
    }
    finally
    {
      clearCommitOptions();
    }

    return result;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String csvToXml(String csvData, int dataSet, boolean ignoreNullViolations, boolean ignoreAllErrors)
          throws SOAPServerException
  {
    setCommitOptions();

    CsvToXml csvToXml = new CsvToXml();
    csvToXml.setDataSet(dataSet);
    CSVParser csvParser = new CSVParser(csvData);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    csvToXml.setDataSet(dataSet);

    csvToXml.setIgnoreNullConstraintViolations(ignoreNullViolations);
    csvToXml.setIgnoreAllErrors(ignoreAllErrors);
    String result = null;

    try
    {
      csvToXml.csvToXml(csvParser, baos);
      result = baos.toString("UTF-8");
    }
    catch (IOException e)
    {
      throw new SOAPServerException(e.toString());
    }
    finally
    {
      clearCommitOptions();
    }

    return result;
  }

  ////////////////////////////  Conversion ////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * When you have an import xml file and need a corresponding csv file, you can send in xml string
   * version of your xml file, and then receive back a String representation of a CSV file.
   *
   * @param xmlData the xml data to convert
   * @return the csv string that corresponds with the given xml string
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String xmlToCsv(String xmlData)
  {
    // A null xmlData makes the StringReader constructor throw NullPointerException.
    return XmlToCsv.xmlToCsv(new StringReader(xmlData));
  }


  /**
   * Deletes all existing role privileges, and replaces them with the default
   * list.
   *
   * @throws gw.api.webservice.exception.SOAPServerException
   *          - if the default privileges file cannot be read
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void rebuildRolePrivileges() throws SOAPServerException
  {
    try
    {
      setCommitOptions();

      // first just read in the default ones - this gives us an editable bundle
      // with the newly added privileges
      EntityBundleImpl bundle = new EntityBundleImpl();
      try
      {
        // This path passes failOnError=false, so errors in the default file are logged, not
        // thrown. A missing or unreadable file raises UpgradeException rather than IOException.
        importDataFile(bundle, PLConfigResourceKeys.ROLE_PRIVILEGES_FILE.getFile());
      }
      catch (IOException e)
      {
        throw new SOAPServerException(e.toString());
      }

      // now find all the old ones, and delete them from the bundle
      RolePrivilegeFinder finder = PLDependencies.getRolePrivilegeFinder();

      // The defaults were imported first, so a privilege whose ID is already in the bundle is
      // kept. Only those absent from it are removed, and everything lands in the single commit
      // below.
      for (Iterator it = finder.findAll().iterator(); it.hasNext();)
      {
        RolePrivilege oldPrivilege = (RolePrivilege) it.next();

        if (bundle.getBeanInBundle(oldPrivilege.getId()) == null)
        {
          bundle.remove(oldPrivilege);
        }
      }
      bundle.commit();
    }
    finally
    {
      clearCommitOptions();
    }
  }

  /**
   * This is an override point; the default keeps pre-update rules on for imports.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  protected boolean isRunPreUpdateRulesOnImport()
  {
    return true;
  }

  ///////////////////////////////  SUBMETHODS /////////////////////////////////////////////////////////////////////////////////////

  private void setCommitOptions()
  {
    CommitOptions commitOptions = new CommitOptions();

    //disable event generation for this thread
    commitOptions.setIgnoreBeanChangeEvents(true);

    commitOptions.setIgnoreVersionConflicts(true);

    commitOptions.setTransactionId(SOAPAuthAndContextHandler.getCurrentTransactionId());
    // These options are stored per thread, so every caller must pair this call with
    // clearCommitOptions in a finally block, or the next request on the thread inherits them.
    CommitOptions.setThreadCommitOptions(commitOptions);

    // There is no invocation bundle outside a SOAP deserialization, so the null case only sets the
    // thread options. Otherwise the same options object is shared by both.
    EntityBundleImpl bundle = EntitySOAPDeserializer.getInvocationBundle();
    if (bundle != null)
    {
      bundle.setCommitOptions(commitOptions);
    }

  }

  private void clearCommitOptions()
  {
    // The thread-local bundle is dropped as well as the options.
    ThreadLocalBundleProvider.clear();
    CommitOptions.clearThreadCommitOptions();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private ImportResults importXMLBlobAndCommit(String xmlBlob)
  {
    // Taken before parsing, so the parse time reported later includes the XML read.
    long startTime = System.currentTimeMillis();

    com.elnovio.pl.system.exim.ImportResults importResults = importXmlBlob(xmlBlob);
    return commitImportedBundle(importResults, startTime);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public com.elnovio.pl.system.exim.ImportResults importXmlBlob(String xmlBlob)
  {
    // The SOAP_ADMIN check sits here rather than in importXmlData, so it also covers direct
    // callers of this public method. The permission is cleared in the finally block whether or not
    // the import succeeds.
    PermCheck.setAndCheck(null, UserBasePermissionKeys.SOAP_ADMIN);
    try
    {
      // This is a marker subtype for ImportBundle; every instance has message generation switched
      // off.
      class ImportToolsImplBundle extends EntityBundleImpl implements ImportBundle
      {
        public ImportToolsImplBundle()
        {
          this.getCommitOptions().setIgnoreMessageGeneration(true);
        }
      }
      EntityBundleImpl bundle = new ImportToolsImplBundle();
      // Imported beans may touch read-only beans and skip bundle validation. Pre-update rules run
      // unless isRunPreUpdateRulesOnImport is overridden to return false.
      bundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);
      bundle.getCommitOptions().setValidationOption(BundleValidationOption.DONT_VALIDATE);
      bundle.getCommitOptions().setIgnorePreUpdateRules(!isRunPreUpdateRulesOnImport());
      StringReader in = new StringReader(xmlBlob);

      com.elnovio.pl.system.exim.ImportResults importResults = importXml(bundle, in);

      // make sure generated IDs do not collide with the imported public IDs
      bumpIDsAsNecessary(bundle);

      return importResults;
    }
    finally
    {
      PermCheck.clear();
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private com.elnovio.pl.system.exim.ImportResults importXml(EntityBundleImpl bundle, Reader in)
  {
    return XMLImport.importXML(bundle, in, new PublicIdFinderImpl());
  }

  /**
   * For each entity type inserted by the bundle, finds the largest numeric public ID carrying the
   * configured public ID prefix, and advances the key generator for that type past it.
   *
   * @param bundle The bundle to import
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  private static void bumpIDsAsNecessary(EntityBundle bundle)
  {
    Map map = new HashMap();
    // Only public IDs of the form prefix, colon, integer count. With prefix "xx", "xx:1500" gives
    // 1500. A non-numeric or out-of-int-range suffix is skipped, while "xx:-5" parses and is kept.
    String prefix = PLConfigParameters.PublicIDPrefix.getValue() + ":";

    for (Iterator it = bundle.getBeansToBeInsertedInOrder().iterator(); it.hasNext();)
    {
      KeyableBean keyable = (KeyableBean) it.next();
      String publicID = keyable.getPublicID();

      if (publicID != null && publicID.startsWith(prefix))
      {
        try
        {
          Integer id = Integer.valueOf(publicID.substring(prefix.length()));
          addToMaxIDMap(keyable.getEntityIntrinsicType(), id, map);
        }
        catch (NumberFormatException ignored)
        {
        }
      }
    }

    for (Iterator it = map.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();
      // Each pass consumes one ID, and the loop ends only after an ID greater than maxID has been
      // drawn; that last ID is also consumed and not returned. If IDs come out one apart, a
      // generator at 100 with maxID 1500 takes 1401 draws.
      bumpIDs((IEntityType) entry.getKey(), (Integer) entry.getValue());
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private static void addToMaxIDMap(IEntityType beanClass, Integer id, Map map)
  {
    Integer existing = (Integer) map.get(beanClass);
    // The first ID seen for a type is stored; after that only a larger one replaces it.
    if (existing == null || id.intValue() > existing.intValue())
    {
      map.put(beanClass, id);
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private static void bumpIDs(IEntityType beanClass, Integer maxID)
  {
    // draw IDs from the key generator until it has passed maxID
    while (DatabaseDependencies.getKeyGenerator().getNextID(beanClass).getValue() <= maxID.intValue())
    {
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ImportResults commitImportedBundle(com.elnovio.pl.system.exim.ImportResults importResults, long startTime)
  {
    // note that we record how long the xml parsing took
    long commitTime = System.currentTimeMillis();
    ImportResults results = new ImportResults();

    // Null import results get one fixed error and empty summaries and details.
    if (importResults == null)
    {
      String[] errors = new String[]
              {
                      "Import element not found."
              };
      buildFailedResults(results, errors);

    }
    else
    {
      EntityBundleImpl bundle = (EntityBundleImpl) importResults.getBundle();
      String[] errors = importResults.getErrorLog();

      ChangedBeans bundleResults = null;
      try
      {
        bundleResults = bundle.commitAndGetBeans();
      }
      catch (Throwable t)
      {
        PLLoggerCategory.IMPORT.warn("Error during import", t);
        // The commit error is appended after the import errors. A null bundleResults then selects
        // the failed-results path below.
        String[] newErrors = new String[errors.length + 1];
        System.arraycopy(errors, 0, newErrors, 0, errors.length);
        newErrors[errors.length] = "Error committing data: " + t.getClass() + t.getMessage();
        errors = newErrors;
      }

      // Errors and counts are logged only when info logging is on; the returned results do not
      // depend on it.
      if (getLogger().isInfoEnabled())
      {
        logErrors(errors);
        logBundleResults(bundleResults);
      }

      if (bundleResults != null)
      {
        buildResults(results, errors, bundleResults.getInsertedBeans(), bundleResults.getUpdatedBeans());
      }
      else
      {
        buildFailedResults(results, errors);
      }
    }

    long stopTime = System.currentTimeMillis();
    // Parse time runs from startTime to the start of this method; write time covers the commit and
    // result building.
    results.setParseTime(commitTime - startTime);
    results.setWriteTime(stopTime - commitTime);
    return results;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void buildResults(ImportResults results, String[] errorLog, List inserted, List updated)
  {
    results.setErrorLog(errorLog);

    List summaryList = new ArrayList();
    List detailList = new ArrayList();

    // result type 0 marks inserted beans, 1 marks updated beans
    parseMarkers(0, summaryList, detailList, inserted);
    parseMarkers(1, summaryList, detailList, updated);

    results.setSummaries((ImportResultSummary[]) summaryList.toArray(new ImportResultSummary[0]));
    results.setDetails((ImportResultDetail[]) detailList.toArray(new ImportResultDetail[0]));

    results.setOk(true);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void buildFailedResults(ImportResults results, String[] errorLog)
  {
    results.setErrorLog(errorLog);
    results.setSummaries(new ImportResultSummary[0]);
    results.setDetails(new ImportResultDetail[0]);
    results.setOk(false);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void parseMarkers(int resultType, List summaryList, List detailList, List results)
  {
    HashMap resultMap = new HashMap();

    // Each bean gets one detail with a null external source, and counts are kept per root entity
    // name. An empty list adds nothing.
    for (int i = 0; i < results.size(); i++)
    {
      KeyableBean bean = (KeyableBean) results.get(i);
      String entityName = bean.getId().getRootType().getRelativeName();

      Integer count = (Integer) resultMap.get(entityName);
      if (count == null)
      {
        count = new Integer(0);
      }
      count = new Integer(count.intValue() + 1);
      resultMap.put(entityName, count);
      detailList.add(buildResultDetail(bean.getId().getValue(), bean.getPublicID(), null, entityName, resultType));
    }


    // now for each bean key, build a list of counts
    for (Iterator i = resultMap.keySet().iterator(); i.hasNext();)
    {
      String entityName = (String) i.next();
      Integer count = (Integer) resultMap.get(entityName);

      summaryList.add(buildResultSummary(count.intValue(), entityName, resultType));
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private ImportResultDetail buildResultDetail(int internalID, String externalID,
                                               String externalSource, String entityName,
                                               int type)
  {
    ImportResultDetail detail = new ImportResultDetail();

    detail.setInternalID(internalID);
    detail.setExternalID(externalID);
    detail.setExternalSource(externalSource);
    detail.setEntityName(entityName);
    detail.setType(type);
    return detail;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private ImportResultSummary buildResultSummary(int count, String entityName, int type)
  {
    ImportResultSummary summary = new ImportResultSummary();

    summary.setCount(count);
    summary.setEntityName(entityName);
    summary.setType(type);
    return summary;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void importDataFile(EntityBundleImpl bundle, File file) throws IOException
  {
    PermCheck.setAndCheck(null, UserBasePermissionKeys.SOAP_ADMIN);
    try
    {
      if (!file.exists() || !file.canRead())
      {
        throw new UpgradeException("Required default data file "
                + file.getName()
                + " could not be found or read");
      }

      getLogger().info("Importing file " + file.getName());

      CsvToXml csvToXml = new CsvToXml();
      OutputStream baos = new ByteArrayOutputStream();

      csvToXml.csvToXml(new CSVParser(FileUtil.getFileReader(file)), baos);
      // ByteArrayOutputStream.toString() with no argument uses the platform default charset,
      // unlike the UTF-8 decoding in csvToXml.
      processXMLImport(bundle, new StringReader(baos.toString()), false);
    }
    finally
    {
      PermCheck.clear();
    }
  }

  /**
   * Take the given file and import it as an XML file.
   *
   * @param bundle      is the bundle into which the contents of the file should be imported.
   * @param in          is a reader on the appropriate database upgrade XML file.
   * @param failOnError will cause an UpgradeException to be thrown if any errors are encountered.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void processXMLImport(EntityBundleImpl bundle, Reader in, boolean failOnError)
  {
    com.elnovio.pl.system.exim.ImportResults results = importXml(bundle, in);
    String[] errors = results.getErrorLog();
    // Every error is logged at error level; an exception is thrown only when failOnError is set
    // and at least one error exists.
    for (String error : errors)
    {
      getLogger().error(error);
    }
    if (errors.length > 0 && failOnError)
    {
      throw new UpgradeException("Could not upgrade system data.  Errors should have been given");
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void logErrors(String[] errorLog)
  {
    for (String anErrorLog : errorLog)
    {
      getLogger().info(anErrorLog);
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void logBundleResults(ChangedBeans results)
  {
    if (results != null)
    {
      logBeans("Inserted", results.getInsertedBeans());
      logBeans("Updated", results.getUpdatedBeans());
    }
  }

  @SuppressWarnings({"unchecked"})
  @Scriptable(ScriptabilityModifier.HIDDEN)
  private void logBeans(String resultType, List changedBeans)
  {
    // An empty list logs nothing.
    if (changedBeans.isEmpty())
    {
      return;
    }

    HashMap resultMap = new HashMap();

    for (Object changedBean : changedBeans)
    {
      KeyableBean bean = (KeyableBean) changedBean;
      String entityName = bean.getId().getRootType().getRelativeName();

      Integer count = (Integer) resultMap.get(entityName);
      if (count == null)
      {
        count = StaticInt.get(0);
      }
      resultMap.put(entityName, StaticInt.inc(count));
    }

    for (Iterator i = resultMap.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry entry = (Map.Entry) i.next();

      StringBuffer buf = new StringBuffer();
      buf.append(resultType)
              .append(" ")
              .append(entry.getValue())
              .append(" ")
              .append(entry.getKey());
      getLogger().info(buf.toString());
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private static class ServerScmConfig implements IScmConfig
  {

    @Override
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public IScmAdapter getSCMAdapter()
    {
      return null;
    }

    @Override
    public IScmAdapter getSCMAdapterNoProxy()
    {
      return null;
    }

    @Override
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void addChangeListener(ChangeListener l)
    {
    }

    @Override
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public void removeChangeListener(ChangeListener l)
    {
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  private LoggerCategory getLogger()
  {
    // General messages go to the API category; import failures are warned under
    // PLLoggerCategory.IMPORT.
    return LoggerCategory.API;
  }
}
