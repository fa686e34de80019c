/*
 * Describes the upgrade element of the database configuration. Its typed attributes, each mostly
 * with a default, control parallelism, unlogged operations, storage instrumentation, statistics
 * updates, deferred column drops, schema verification and deferred index creation. It also has
 * optional DDL children for SQL Server, Oracle and DB2, plus a version-triggers child. The static
 * declarations register these with the parser, and the getters read values back through the same
 * declarations. onValidateSchema adds checks the declarations cannot express: when auto-upgrade is
 * on, it requires tablespaces for Oracle and DB2 through the parent DatabaseXMLNode, and it
 * range-checks both parallelism degrees.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.locale.PLDisplayKeys;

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
    * VERIFYSCHEMA derives its default string from this constant through Boolean.toString, giving
    * "true". Changing the constant therefore changes that default.
    */
   public static final boolean VERIFY_SCHEMA_DEFAULT = true;

   public static final XMLAttributeDeclaration<Boolean> ALLOWUNLOGGEDOPERATIONS = XMLNodeMetadataBuilder.attribute("allowUnloggedOperations", Boolean.class).withDefault("false").build();
   public static final XMLAttributeDeclaration<Boolean> COLLECTSTORAGEINSTRUMENTATION = XMLNodeMetadataBuilder.attribute("collectstorageinstrumentation", Boolean.class).withDefault("false").build();
   /**
    * The default is "4". onValidateSchema accepts any value from 0 through 1000 inclusive, and 1
    * is allowed here.
    */
   public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_DDL = XMLNodeMetadataBuilder.attribute("degree-parallel-ddl", Integer.class)
      .withDescription(
         "Controls whether or not parallelism is used when creating certain objects.\n"
            + "           Currently only applicable to Oracle.\n"
            + "           \"0\" - Parallelism, with degree determined by DBMS.\n"
            + "           \"1\" - No parallelism.\n"
            + "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .withDefault("4").build();
   public static final XMLAttributeDeclaration<OraParallelDmlType> ORA_PARALLEL_DML = XMLNodeMetadataBuilder.attribute("ora-parallel-dml", OraParallelDmlType.class)
      .withDefault(OraParallelDmlType.enable.toString())
      .withDescription("Controls Oracle parallel DML usage during upgrade.  " +
         "If set to default of \"enable\" parallel DML will be done if configured or coded.  " +
         "If set to \"disable\" no parallel DML will be done.  " +
         "If set to \"enable_all\" parallel DML will be done in all cases unless turned off in the code or config.")
      .build();
   public static final XMLAttributeDeclaration<OraParallelQueryType> ORA_PARALLEL_QUERY = XMLNodeMetadataBuilder.attribute("ora-parallel-query", OraParallelQueryType.class)
      .withDefault(OraParallelQueryType.enable.toString())
      .withDescription("Controls Oracle parallel query usage during upgrade.  " +
         "If set to default of \"enable\" parallel query will be done if configured.  " +
         "If set to \"disable\" no parallel query will be done.")
      .build();
   /**
    * Validation rejects 1 for this degree, leaving 0 and 2 through 1000. The default of "4"
    * passes.
    */
   public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM = XMLNodeMetadataBuilder.attribute("degree-of-parallelism", Integer.class)
      .withDefault("4")
      .withDescription("Oracle only.  \"0\" - degree determined by DBMS.  \"2\" or greater - overrides automatic degree.")
      .build();

   /**
    * This attribute has no default, so it can be absent. getEncryptionCommitSize then returns null
    * instead of a number.
    */
   public static final XMLAttributeDeclaration<Integer> ENCRYPTIONCOMMITSIZE = XMLNodeMetadataBuilder.attribute("encryptioncommitsize", Integer.class).build();

   /**
    * The default is true, so column drops are deferred unless the attribute is set to false.
    */
   public static final XMLAttributeDeclaration<Boolean> DEFERDROPCOLUMNS = XMLNodeMetadataBuilder.attribute("deferDropColumns", Boolean.class).withDefault("true").build();

   public static final XMLAttributeDeclaration<Boolean> SQLSERVERCREATEINDEXSORTINTEMPB = XMLNodeMetadataBuilder.attribute("sqlserverCreateIndexSortInTempDB", Boolean.class).withDefault("false").build();

   public static final XMLAttributeDeclaration<Boolean> UPDATE_STATISTICS = XMLNodeMetadataBuilder.attribute("updatestatistics", Boolean.class)
      .withDescription("Whether to update statistics during upgrade. If set to false, statistics must be updated using the batch process after the upgrade completes.")
      .withDefault("true").build();

   public static final XMLChildElementDeclaration<VersiontriggersXMLNode> VERSIONTRIGGERS = XMLNodeMetadataBuilder.childElement(VersiontriggersXMLNode.ELEMENT_NAME, VersiontriggersXMLNode.class).build();
   public static final XMLChildElementDeclaration<MssqlDbDdlXMLNode> MSSQL_DB_DDL = XMLNodeMetadataBuilder.childElement(MssqlDbDdlXMLNode.ELEMENT_NAME, MssqlDbDdlXMLNode.class).build();
   public static final XMLChildElementDeclaration<OraDbDdlXMLNode> ORA_DB_DDL = XMLNodeMetadataBuilder.childElement(OraDbDdlXMLNode.ELEMENT_NAME, OraDbDdlXMLNode.class).build();
   public static final XMLChildElementDeclaration<Db2DbDdlXMLNode> DB2_DB_DDL = XMLNodeMetadataBuilder.childElement(Db2DbDdlXMLNode.ELEMENT_NAME, Db2DbDdlXMLNode.class).build();

   public static final XMLAttributeDeclaration<Boolean> VERIFYSCHEMA = XMLNodeMetadataBuilder.attribute("verifyschema", Boolean.class).withDefault(Boolean.toString(VERIFY_SCHEMA_DEFAULT)).build();

   public static final XMLAttributeDeclaration<Boolean> DEFER_CREATE_NONESSENTIAL_INDEXES = XMLNodeMetadataBuilder.attribute("defer-create-nonessential-indexes", Boolean.class)
         .withDescription("Whether to defer the steps to create archive-related and perf indexes out of the critical section. See the documentation for details.")
         .withDefault("false").build();


   // ------------------------------------------------------------------------------------------------------------------------

   public static String getClassDescription() {
      return "Top level element for upgrade parameters and overrides";
   }

   @Override
   public QName getDefaultQName() {
      return ELEMENT_NAME;
   }

   @Override
   protected void onValidateSchema(final SchemaValidationResults schemaValidationResults) {
      super.onValidateSchema(schemaValidationResults);

      // The tablespace rule needs the parent, so a node with no parent skips it and goes straight
      // to the parallelism checks. The cast assumes any parent is a DatabaseXMLNode; any other
      // parent type would throw ClassCastException here.
      if (getParent() != null) {
         DatabaseXMLNode dbXmlNode = (DatabaseXMLNode) getParent();
         DBType dbType = dbXmlNode.getDbType();

         if (dbXmlNode.isAutoupgrade()) {
            // The rule applies only when the parent's auto-upgrade is on. For Oracle, a missing
            // ora DDL child, or one whose tablespaces are null, yields the error, and the else-if
            // gives DB2 the same test against its own child. Other database types add nothing, and
            // each type adds at most one error.
            if (dbType.isOracle() && (getOraDbDdlXMLNode() == null || getOraDbDdlXMLNode().getTablespaces() == null)) {
               // tablespaces are required for upgrading oracle and db2 db's
               schemaValidationResults.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_DBException_Tablespaces_RequiredForOracleAndDB2Upgrade));
            } else if (dbType.isDB2() && (getDb2DbDdlXMLNode() == null || getDb2DbDdlXMLNode().getTablespaces() == null)) {
               // tablespaces are required for upgrading oracle and db2 db's
               schemaValidationResults.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_DBException_Tablespaces_RequiredForOracleAndDB2Upgrade));
            }
         }
      }

      // Worked values: 0 and 4 pass, while 1, -2 and 1001 each add an error that carries the
      // offending degree.
      final int degreeOfParallelism = getDegreeOfParallelism();
      if (degreeOfParallelism < 0 || degreeOfParallelism == 1 || degreeOfParallelism > 1000) {
         schemaValidationResults.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_Configuration_DegreeOfParallelism_Invalid, degreeOfParallelism));
      }

      // Here only negative values and values above 1000 fail, so 1 passes, unlike the check above.
      // For example, 1000 passes and 1001 fails.
      final int degreeOfParallelismForDDL = getDegreeOfParallelismForDDL();
      if (degreeOfParallelismForDDL < 0 || degreeOfParallelismForDDL > 1000) {
         schemaValidationResults.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_Configuration_DDL_DegreeOfParallelism_Invalid, degreeOfParallelismForDDL));
      }
   }

   public boolean isAllowUnloggedOperations() {
      // The Boolean value is unboxed into a boolean, and the declared default "false" supplies the
      // value when the attribute is not written.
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
      // Reads the raw string and parses it here. An absent attribute gives null, and a non-numeric
      // string makes Integer.valueOf throw NumberFormatException.
      String encryptionCommitSizeString = getAttributeValue(ENCRYPTIONCOMMITSIZE);
      return (encryptionCommitSizeString != null) ? Integer.valueOf(encryptionCommitSizeString) : null;
   }

   public boolean isDeferDropColumns() {
      return getTypedAttributeValue(DEFERDROPCOLUMNS);
   }

   public boolean isSqlServerCreateIndexSortInTempDB() {
      return getTypedAttributeValue(SQLSERVERCREATEINDEXSORTINTEMPB);
   }

   public boolean isUpdateStatistics() {
      return getTypedAttributeValue(UPDATE_STATISTICS);
   }

   public OraParallelDmlType getOraParallelDmlType() {
      return getTypedAttributeValue(ORA_PARALLEL_DML);
   }

   public OraParallelQueryType getOraParallelQueryType() {
      return getTypedAttributeValue(ORA_PARALLEL_QUERY);
   }

   public int getDegreeOfParallelism() {
      // Parses the raw attribute string rather than the typed value. An absent attribute yields 4
      // through the declared default. onValidateSchema calls this method, so a non-numeric value
      // throws NumberFormatException before the range check runs.
      return Integer.valueOf(getAttributeValue(DEGREE_OF_PARALLELISM));
   }

   public VersiontriggersXMLNode getVersionTriggersXMLNode() {
      return getChildElement(VERSIONTRIGGERS);
   }

   public MssqlDbDdlXMLNode getMssqlDbDdlXMLNode() {
      return getChildElement(MSSQL_DB_DDL);
   }

   /**
    * Returns null when the upgrade element has no Oracle DDL child, which the tablespace check in
    * onValidateSchema tests for.
    */
   public OraDbDdlXMLNode getOraDbDdlXMLNode() {
      return getChildElement(ORA_DB_DDL);
   }

   /**
    * Returns null when there is no DB2 DDL child. That case fails validation whenever auto-upgrade
    * is on for a DB2 database.
    */
   public Db2DbDdlXMLNode getDb2DbDdlXMLNode() {
      return getChildElement(DB2_DB_DDL);
   }

}
