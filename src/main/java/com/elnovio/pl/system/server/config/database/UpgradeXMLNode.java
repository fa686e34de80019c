/*
 * Models the upgrade element of a database configuration, whose attributes tune an upgrade run:
 * schema verification, deferred index and column work, statistics updates and Oracle parallelism.
 * Most attributes declare defaults; encryptioncommitsize has none, and its getter returns null
 * when it is absent. Validation checks the Oracle tablespace settings against the parent database
 * type and range-checks the two parallelism degrees. Vendor-specific DDL overrides and version
 * triggers live in child elements whose getters return null when they are absent.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class UpgradeXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "upgrade");

  /**
   * Kept as a boolean constant so the verifyschema default string is built from it.
   */
  public static final boolean VERIFY_SCHEMA_DEFAULT = true;

  public static final XMLAttributeDeclaration<Boolean> ALLOWUNLOGGEDOPERATIONS = XMLNodeMetadataBuilder.attribute("allowUnloggedOperations", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> COLLECTSTORAGEINSTRUMENTATION = XMLNodeMetadataBuilder.attribute("collectstorageinstrumentation", Boolean.class).withDefault("false").build();

  public static final XMLAttributeDeclaration<Boolean> VERIFYSCHEMA = XMLNodeMetadataBuilder.attribute("verifyschema", Boolean.class).withDefault(Boolean.toString(VERIFY_SCHEMA_DEFAULT)).build();
  public static final XMLAttributeDeclaration<Boolean> DEFER_CREATE_NONESSENTIAL_INDEXES = XMLNodeMetadataBuilder.attribute("defer-create-nonessential-indexes", Boolean.class).withDescription("Whether to defer the steps to create archive-related and perf indexes out of the critical section. See the documentation for details.").withDefault("false").build();

  /**
   * Unlike degree-of-parallelism, 1 is a legal value here, meaning no parallelism.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_DDL = XMLNodeMetadataBuilder.attribute("degree-parallel-ddl", Integer.class)
     .withDescription("Controls whether or not parallelism is used when creating certain objects.\n" +
       "           Currently only applicable to Oracle.\n" +
       "           \"0\" - Parallelism, with degree determined by DBMS.\n" +
       "           \"1\" - No parallelism.\n" +
       "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
     .withDefault("4")
     .build();

  public static final XMLAttributeDeclaration<OraParallelDmlType> ORA_PARALLEL_DML = XMLNodeMetadataBuilder.attribute("ora-parallel-dml", OraParallelDmlType.class)
     .withDefault(OraParallelDmlType.enable_all.toString())
     .withDescription("Controls Oracle parallel DML usage during upgrade.  If set to \"enable\" parallel DML will be done if configured or coded.  " +
                      "If set to \"disable\" no parallel DML will be done.  If set to default of \"enable_all\" parallel DML will be done in all cases unless turned off in the code or config.")
     .build();

  public static final XMLAttributeDeclaration<OraParallelQueryType> ORA_PARALLEL_QUERY = XMLNodeMetadataBuilder.attribute("ora-parallel-query", OraParallelQueryType.class)
     .withDefault(OraParallelQueryType.enable.toString())
     .withDescription("Controls Oracle parallel query usage during upgrade.  If set to default of \"enable\" parallel query will be done if configured.  " +
                      "If set to \"disable\" no parallel query will be done.")
     .build();

  /**
   * onValidateSchema accepts 0 and values from 2 upward, and rejects 1.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM = XMLNodeMetadataBuilder.attribute("degree-of-parallelism", Integer.class)
     .withDefault("4")
     .withDescription("Oracle only.  \"0\" - degree determined by DBMS.  \"2\" or greater - overrides automatic degree.")
     .build();

  /**
   * No default is declared, so getEncryptionCommitSize can return null.
   */
  public static final XMLAttributeDeclaration<Integer> ENCRYPTIONCOMMITSIZE = XMLNodeMetadataBuilder.attribute("encryptioncommitsize", Integer.class).build();
  public static final XMLAttributeDeclaration<Boolean> DEFERDROPCOLUMNS = XMLNodeMetadataBuilder.attribute("deferDropColumns", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> SQLSERVERCREATEINDEXSORTINTEMPB = XMLNodeMetadataBuilder.attribute("sqlserverCreateIndexSortInTempDB", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> UPDATE_STATISTICS = XMLNodeMetadataBuilder.attribute("updatestatistics", Boolean.class).withDescription("Whether to update statistics during upgrade. If set to false, statistics must be updated using the batch process after the upgrade completes.").withDefault("true").build();

  public static final XMLChildElementDeclaration<VersiontriggersXMLNode> VERSIONTRIGGERS = XMLNodeMetadataBuilder.childElement(VersiontriggersXMLNode.ELEMENT_NAME, VersiontriggersXMLNode.class).build();
  public static final XMLChildElementDeclaration<MssqlDbDdlXMLNode> MSSQL_DB_DDL = XMLNodeMetadataBuilder.childElement(MssqlDbDdlXMLNode.ELEMENT_NAME, MssqlDbDdlXMLNode.class).build();
  public static final XMLChildElementDeclaration<OraDbDdlXMLNode> ORA_DB_DDL = XMLNodeMetadataBuilder.childElement(OraDbDdlXMLNode.ELEMENT_NAME, OraDbDdlXMLNode.class).build();

  static public String getClassDescription() {
    return "Top level element for upgrade parameters and overrides";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);

    // Without a parent the database type is unknown, so the Oracle tablespace check is skipped;
    // the parallelism checks below still run.
    if (getParent() != null) {
      DBType dbType = ((DatabaseXMLNode)getParent()).getDbType();
      // An Oracle upgrade may omit the Oracle DDL child entirely; only a child that is present
      // without tablespaces is an error.
      if (dbType.isOracle() && (getOraDbDdlXMLNode() != null) && (getOraDbDdlXMLNode().getTablespaces() == null)) {
        results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.DBException.Tablespaces.RequiredForOracleUpgrade")));
      }
    }

    int degreeOfParallelism = getDegreeOfParallelism();
    // Accepted values are 0 and 2 through 1000. For example 1 adds an error, and so do -1 and
    // 1001, with the offending value passed to the message.
    if (degreeOfParallelism < 0 || degreeOfParallelism == 1 || degreeOfParallelism > 1000) {
      results.addError(new XMLParseError(this, getLocation(),
        new DisplayKey("Java.Database.Configuration.DegreeOfParallelism.Invalid"), degreeOfParallelism));
    }

    int degreeOfParallelismForDDL = getDegreeOfParallelismForDDL();
    // Here 1 passes, so the accepted range is 0 through 1000.
    if (degreeOfParallelismForDDL < 0 || degreeOfParallelismForDDL > 1000) {
      results.addError(new XMLParseError(this, getLocation(),
        new DisplayKey("Java.Database.Configuration.DDL.DegreeOfParallelism.Invalid"), degreeOfParallelismForDDL));
    }
  }

  public boolean isAllowUnloggedOperations() {
    // The boolean getters below unbox typed attribute values, each of which declares a default.
    return getTypedAttributeValue(ALLOWUNLOGGEDOPERATIONS);
  }

  public boolean isCollectStorageInstrumentation() {
    return getTypedAttributeValue(COLLECTSTORAGEINSTRUMENTATION);
  }

  public boolean isVerifyschema() {
    return getTypedAttributeValue(VERIFYSCHEMA);
  }

  public boolean isDeferCreateNonessentialIndexes() {
    return getTypedAttributeValue(DEFER_CREATE_NONESSENTIAL_INDEXES);
  }

  public int getDegreeOfParallelismForDDL() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_DDL);
  }

  public Integer getEncryptionCommitSize() {
    String encryptionCommitSizeString = getAttributeValue(ENCRYPTIONCOMMITSIZE);
    // The text is parsed with Integer.valueOf only when present; text that is not a decimal
    // integer throws NumberFormatException.
    return encryptionCommitSizeString != null ? Integer.valueOf(encryptionCommitSizeString) : null;
  }

  /**
   * Accessor for deferDropColumns.
   *
   * @return the deferDropColumns
   */
  public boolean isDeferDropColumns() {
    return getTypedAttributeValue(DEFERDROPCOLUMNS);
  }

  /**
   * Accessor for SqlServerCreateIndexSortInTempDB.
   *
   * @return the sqlserverCreateIndexSortInTempDB
   */
  public boolean isSqlServerCreateIndexSortInTempDB() {
    return getTypedAttributeValue(SQLSERVERCREATEINDEXSORTINTEMPB);
  }

  /**
   * Whether to update statistics during the upgrade.
   * @return true or false
   */
  public boolean isUpdateStatistics() {
    return getTypedAttributeValue(UPDATE_STATISTICS);
  }

  /**
   * Returns the configured Oracle parallel DML setting.
   * @return Oracle parallel DML setting, with a default of enable_all
   */
  public OraParallelDmlType getOraParallelDmlType() {
    return getTypedAttributeValue(ORA_PARALLEL_DML);
  }

  /**
   * Returns the configured Oracle parallel query setting.
   * @return Oracle parallel query setting, with a default of enable
   */
  public OraParallelQueryType getOraParallelQueryType() {
    return getTypedAttributeValue(ORA_PARALLEL_QUERY);
  }


  /**
   * Returns the configured degree of parallelism.  Currently only applies to Oracle DB.
   * @return Degree of parallelism.  "0" means DBMS will determine degree.  "2" or higher indicates exact degree.
   */
  public int getDegreeOfParallelism() {
    // Reads the raw attribute text, whose default is 4, and parses it here, so non-numeric text
    // throws NumberFormatException; the Integer is then unboxed to int.
    return Integer.valueOf(getAttributeValue(DEGREE_OF_PARALLELISM));
  }

  public VersiontriggersXMLNode getVersionTriggersXMLNode() {
    // Returns null when the child is absent, and the two DDL child getters below behave the same
    // way.
    return getChildElement(VERSIONTRIGGERS);
  }

  public MssqlDbDdlXMLNode getMssqlDbDdlXMLNode() {
    return getChildElement(MSSQL_DB_DDL);
  }

  public OraDbDdlXMLNode getOraDbDdlXMLNode() {
    return getChildElement(ORA_DB_DDL);
  }

}
