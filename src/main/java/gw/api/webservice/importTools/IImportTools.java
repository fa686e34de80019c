package gw.api.webservice.importTools;

import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Provides methods for importing Elnovio PolicyCenter data to and exporting data from PolicyCenter. Import and
 * export operations can be applied on key types such as contacts, producers, accounts, and policies, as well as system
 * settings such as PolicyCenter roles and permissions. You can also import and export XML and CSV data with these
 * methods.
 * <p/>
 * XML imports use the same XML format as PolicyCenter's Export button and PolicyCenter's command-line sysimport,
 * syslink, and sysexport commands.
 * <p/>
 * CSV import expects comma-separated values.
 * <p/>
 * When you import data, the import methods return summary data about import errors and their quantity. For details,
 * see {@link ImportResults} in this document set.
 *
 */
@PublishInGosu
public interface IImportTools {

    /**
     * Imports XML data into PolicyCenter
     *
     * @param xmlData The XML data, in the form of an XML string
     * @return An {@link ImportResults} object that details any errors that occurred during import
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     * @throws DataConversionException Thrown if any error occurs when parsing XML data or reading XML files
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to XML data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    ImportResults importXmlData(String xmlData) throws DataConversionException, SOAPException, PermissionException;

    /**
     * Imports XML data into PolicyCenter
     *
     * @param xmlData The XML data, in the form of a byte array
     * @return An {@link ImportResults} object that details any errors that occurred during import
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     * @throws DataConversionException Thrown if any error occurs when parsing XML data or reading XML files
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to XML data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    ImportResults importXmlDataAsByteArray(byte[] xmlData) throws DataConversionException, SOAPException, PermissionException;

    /**
     * Imports CSV data into PolicyCenter
     *
     * @param csvData The CSV data, in the form of a String
     * @param entityType The entity type to which the CSV data applies
     * @param firstRowHeader true to ignore the first row of CSV data when importing a CSV file with a header row
     * @param strict true to halt the import on the first error encountered
     * @return An {@link ImportResults} object that details any errors that occurred during import
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     * @throws DataConversionException Thrown if any error occurs when parsing CSV data or reading CSV files
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to CSV data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    ImportResults importCsvData(String csvData,
                                int entityType,
                                boolean firstRowHeader,
                                boolean strict) throws DataConversionException, SOAPException, PermissionException;

    /**
     * Converts CSV data to XML data
     * <p/>
     * <b>Note</b>: This method cannot determine the type of entity that is represented by the CSV data. The
     * entity type is needed to determine the format of the CSV data and the XML elements that are generated from the
     * import.
     *
     * @param csvData The CSV data, in the form of a String
     * @param firstRowHeader true to ignore the first row of CSV data when importing a CSV file with a header row
     * @param strict true to halt the import on the first error encountered
     * @return An String of XML data
     * @throws gw.api.webservice.exception.SOAPServerException Thrown if import/export functionality is not installed for PolicyCenter
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to CSV data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    String csvToXml(String csvData, boolean firstRowHeader, boolean strict) throws SOAPServerException, SOAPException, PermissionException;

    /**
     * Converts CSV data to XML data
     *
     * @param csvData The CSV data, in the form of a String
     * @param entityType The entity type to which the CSV data applies
     * @param firstRowHeader true to ignore the first row of CSV data when importing a CSV file with a header row
     * @param strict true to halt the import on the first error encountered
     * @return An String of XML data
     * @throws gw.api.webservice.exception.SOAPServerException Thrown if import/export functionality is not installed for PolicyCenter
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to CSV data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    String csvToXml(String csvData, int entityType, boolean firstRowHeader, boolean strict) throws SOAPServerException, SOAPException, PermissionException;

    /**
     * Converts XML data to CSV data
     *
     * @param xmlData The XML data, in the form of a String
     * @return An String of CSV data
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs
     * @throws PermissionException Thrown when user's roles do not permit the action that was applied to XML data
     */
    @Scriptable(ScriptabilityModifier.ALL)
    String xmlToCsv(String xmlData) throws SOAPException, PermissionException;

    /**
     * Rebuilds user roles and privileges
     *
     * @throws gw.api.webservice.exception.SOAPServerException Thrown if import/export functionality is not installed for PolicyCenter
     * @throws gw.api.webservice.exception.SOAPException Thrown if an unknown error occurs during import
     */
    @Scriptable(ScriptabilityModifier.ALL)
    void rebuildRolePrivileges() throws SOAPException, SOAPServerException;
}
