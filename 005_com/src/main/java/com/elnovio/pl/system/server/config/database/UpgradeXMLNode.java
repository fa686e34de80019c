/*
 * Describes the upgrade configuration element. Its typed attributes tune upgrade behaviour, and
 * its optional child elements carry version triggers and per-database DDL settings for SQL Server,
 * Oracle and PostgreSQL. At schema validation it checks that an Oracle database with an Oracle DDL
 * child also declares tablespaces. It then checks that both parallelism degrees lie in their
 * allowed ranges. The getters read each declared attribute through the PLXMLNode helpers, using
 * the defaults set in the declarations.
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
  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "upgrade");

  /**
   * Used as the source of the verifyschema attribute's default text, so it and the attribute
   * default cannot drift apart.
   */
  public final static boolean VERIFY_SCHEMA_DEFAULT = true;

  public final static XMLAttributeDeclaration<Boolean> ALLOWUNLOGGEDOPERATIONS = XMLNodeMetadataBuilder.attribute("allowUnloggedOperations", Boolean.class).withDefault("false").build();

  public final static XMLAttributeDeclaration<Boolean> COLLECTSTORAGEINSTRUMENTATION = XMLNodeMetadataBuilder.attribute("collectstorageinstrumentation", Boolean.class).withDefault("false").build();

  /**
   * The default of 4 passes the 0 to 1000 range check in onValidateSchema. An explicit value of 1
   * is also accepted here, unlike degree-of-parallelism.
   */
  public final static XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_DDL =
      XMLNodeMetadataBuilder.attribute("degree-parallel-ddl", Integer.class)
          .withDescription("Controls whether or not parallelism is used when creating certain objects.\n" +
              "           Currently only applicable to Oracle.\n" +
              "           \"0\" - Parallelism, with degree determined by DBMS.\n" +
              "           \"1\" - No parallelism.\n" +
              "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("4")
          .build();

  /**
   * The default is given as the enum constant's name, so renaming enable_all would keep the
   * default consistent with the type.
   */
  public final static XMLAttributeDeclaration<OraParallelDmlType> ORA_PARALLEL_DML =
      XMLNodeMetadataBuilder.attribute("ora-parallel-dml", OraParallelDmlType.class).withDefault(OraParallelDmlType.enable_all.toString())
          .withDescription("Controls Oracle parallel DML usage during upgrade.  If set to \"enable\" parallel DML will be" +
              " done if configured or coded.  If set to \"disable\" no parallel DML will be done.  If set to default" +
              " of \"enable_all\" parallel DML will be done in all cases unless turned off in the code or config.")
          .build();

  public final static XMLAttributeDeclaration<OraParallelQueryType> ORA_PARALLEL_QUERY =
      XMLNodeMetadataBuilder.attribute("ora-parallel-query", OraParallelQueryType.class).withDefault(OraParallelQueryType.enable.toString())
          .withDescription("Controls Oracle parallel query usage during upgrade.  If set to default of \"enable\"" +
              " parallel query will be done if configured.  If set to \"disable\" no parallel query will be done.")
          .build();

  /**
   * The default of 4 passes validation. The accepted values are 0 or 2 through 1000, because 1 is
   * rejected in onValidateSchema.
   */
  public final static XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM = XMLNodeMetadataBuilder.attribute("degree-of-parallelism", Integer.class)
      .withDefault("4")
      .withDescription("Oracle only.  \"0\" - degree determined by DBMS.  \"2\" or greater - overrides automatic degree.")
      .build();

  /**
   * No default is declared, so getEncryptionCommitSize returns null when the attribute is absent.
   */
  public final static XMLAttributeDeclaration<Integer> ENCRYPTIONCOMMITSIZE = XMLNodeMetadataBuilder.attribute("encryptioncommitsize", Integer.class).build();

  public final static XMLAttributeDeclaration<Boolean> DEFERDROPCOLUMNS = XMLNodeMetadataBuilder.attribute("deferDropColumns", Boolean.class).withDefault("true").build();

  public final static XMLAttributeDeclaration<Boolean> SQLSERVERCREATEINDEXSORTINTEMPB = XMLNodeMetadataBuilder.attribute("sqlserverCreateIndexSortInTempDB", Boolean.class).withDefault("false").build();

  public final static XMLAttributeDeclaration<Boolean> UPDATE_STATISTICS = XMLNodeMetadataBuilder.attribute("updatestatistics", Boolean.class)
      .withDescription("Whether to update statistics during upgrade. If set to false, statistics must be updated using the batch process after the upgrade completes.")
      .withDefault("true").build();

  public final static XMLChildElementDeclaration<VersiontriggersXMLNode> VERSIONTRIGGERS =
      XMLNodeMetadataBuilder.childElement(VersiontriggersXMLNode.ELEMENT_NAME, VersiontriggersXMLNode.class).build();

  public final static XMLChildElementDeclaration<MssqlDbDdlXMLNode> MSSQL_DB_DDL =
      XMLNodeMetadataBuilder.childElement(MssqlDbDdlXMLNode.ELEMENT_NAME, MssqlDbDdlXMLNode.class).build();

  public final static XMLChildElementDeclaration<OraDbDdlXMLNode> ORA_DB_DDL =
      XMLNodeMetadataBuilder.childElement(OraDbDdlXMLNode.ELEMENT_NAME, OraDbDdlXMLNode.class).build();

  public final static XMLChildElementDeclaration<PostgresqlDbDdlXMLNode> PG_DB_DDL =
      XMLNodeMetadataBuilder.childElement(PostgresqlDbDdlXMLNode.ELEMENT_NAME, PostgresqlDbDdlXMLNode.class).build();

  public final static XMLAttributeDeclaration<Boolean> VERIFYSCHEMA = XMLNodeMetadataBuilder.attribute("verifyschema", Boolean.class)
      .withDefault(Boolean.toString(VERIFY_SCHEMA_DEFAULT)).build();

  public final static XMLAttributeDeclaration<Boolean> DEFER_CREATE_NONESSENTIAL_INDEXES =
      XMLNodeMetadataBuilder.attribute("defer-create-nonessential-indexes", Boolean.class)
          .withDescription("Whether to defer the steps to create archive-related and perf indexes out of the critical section. See the documentation for details.")
          .withDefault("false")
          .build();


  public static String getClassDescription() {
    return "Top level element for upgrade parameters and overrides";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);
    // The Oracle tablespace rule needs the parent's database type. With no parent it is skipped,
    // but the parallelism range checks below still run.
    if (getParent() != null) {
      // The parent is cast to DatabaseXMLNode, so this element must sit directly under the
      // database element for the type lookup to work.
      DBType dbType = ((DatabaseXMLNode) this.getParent()).getDbType();
      if (dbType.isOracle()) {
        // Only an Oracle DDL child that is present but lacks a tablespaces child is reported. A
        // missing Oracle DDL child raises no error here.
        if (getOraDbDdlXMLNode() != null && getOraDbDdlXMLNode().getTablespaces() == null) {
          results.addError(new XMLParseError(this, getLocation(),
              new DisplayKey("Java.Database.DBException.Tablespaces.RequiredForOracleUpgrade")));
        }
      }
    }

    // Example: 1 fails the "== 1" test, 1001 fails the upper bound, and 0, 2 and 1000 all pass.
    // The bad value is passed to the error so that it can appear in the message.
    int degreeOfParallelism = getDegreeOfParallelism();
    if (degreeOfParallelism < 0 || degreeOfParallelism == 1 || degreeOfParallelism > 1000) {
      results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.Configuration.DegreeOfParallelism.Invalid"), degreeOfParallelism));
    }
    int degreeOfParallelismForDDL = getDegreeOfParallelismForDDL();
    // The same 0 to 1000 bounds as above but without the exclusion of 1, so a DDL degree of 1 is
    // valid.
    if (degreeOfParallelismForDDL < 0 || degreeOfParallelismForDDL > 1000) {
      results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.Configuration.DDL.DegreeOfParallelism.Invalid"), degreeOfParallelismForDDL));
    }


  }

  public boolean isAllowUnloggedOperations() {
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
    // Reads the raw string and parses it only when present. A non-numeric value makes
    // Integer.valueOf throw NumberFormatException to the caller.
    String encryptionCommitSizeString = getAttributeValue(ENCRYPTIONCOMMITSIZE);
    return encryptionCommitSizeString != null ? Integer.valueOf(encryptionCommitSizeString) : null;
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
    // Parses the raw attribute string rather than the typed value, so a non-numeric value throws
    // NumberFormatException from this getter and from onValidateSchema, which calls it.
    return Integer.valueOf(getAttributeValue(DEGREE_OF_PARALLELISM));
  }


  /**
   * Each child getter returns the single declared child element of its kind, which callers such as
   * onValidateSchema treat as null when the element is absent.
   */
  public VersiontriggersXMLNode getVersionTriggersXMLNode() {
    return getChildElement(VERSIONTRIGGERS);
  }

  public MssqlDbDdlXMLNode getMssqlDbDdlXMLNode() {
    return getChildElement(MSSQL_DB_DDL);
  }

  public OraDbDdlXMLNode getOraDbDdlXMLNode() {
    return getChildElement(ORA_DB_DDL);
  }

  public PostgresqlDbDdlXMLNode getPgDbDdlXMLNode() {
    return getChildElement(PG_DB_DDL);
  }

}
