/*
 * Maps the loader element, which holds the database loader's parallelism and threading settings
 * along with callback and loader-table children that override some of them. Each attribute has a
 * typed getter, and most setters are exposed for tests. onValidateSchema ties these together in
 * order: it reads the database type from the parent DatabaseXMLNode and checks the loader's own
 * six degrees. It then runs the base validation, checks four degrees on each callback and two on
 * each loader-table child, and finally checks the integrity-checking thread count. Failures are
 * added to the shared results instead of being thrown, so one pass can report several errors.
 */
package com.elnovio.pl.system.server.config.database;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

public class LoaderXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader");
  /**
   * Like most degree attributes here, this defaults to "1", which validateDegreeOfParallelism
   * accepts on any database.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK =
      XMLNodeMetadataBuilder.attribute("before-gen-ids-callback-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for callbacks before id generation.\n           Currently only applicable to Oracle.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK =
      XMLNodeMetadataBuilder.attribute("before-insert-select-callback-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for callbacks before insert select of staging data.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK =
      XMLNodeMetadataBuilder.attribute("after-insert-select-callback-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for callbacks after insert select of staging data.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT =
      XMLNodeMetadataBuilder.attribute("insert-select-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for insert select itself.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_FK_ENABLE =
      XMLNodeMetadataBuilder.attribute("fk-enable-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for re-enabling foreign key constraints after the insert select.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT =
      XMLNodeMetadataBuilder.attribute("row-counts-degree-of-parallelism", Integer.class)
          .withDescription(
              "Controls how much parallelism is used for all row counts of the tables before the insert select.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  /**
   * No default is declared here, unlike the table-level attribute of the same name. Allowed values
   * come from LoaderDropIndexType, and the description explains disable, enable and enable_all.
   */
  public static final XMLAttributeDeclaration<LoaderDropIndexType> DROP_DEFERRABLE_INDEXES =
      XMLNodeMetadataBuilder.attribute("drop-deferrable-indexes", LoaderDropIndexType.class)
          .withDescription("DML usage during upgrade.  If set to default of \"disable\" no perf-only index will be dropped.  If set to \"enable_all\" all tables will be affected. If set to \"enable\" then either the table or index has to be enabled before some index gets dropped")
          .build();

  /**
   * Defaults to "1". onValidateSchema requires exactly 1 on H2 and at least 1 on other databases.
   */
  public static final XMLAttributeDeclaration<Integer> NUM_THREADS_INTEGRITY_CHECKING =
      XMLNodeMetadataBuilder.attribute("num-threads-integrity-checking" , Integer.class)
          .withDescription("Specifies the number of threads to use when running integrity checks.  Adjust this number to the load capacity of the database server.  Default is 1.")
          .withDefault("1")
          .build();

  /**
   * Repeated callback children. Validation checks their after-insert-select, before-gen-ids,
   * before-insert-select and insert-select degrees with the same rules as the loader's own.
   */
  public static final XMLChildListDeclaration<CallbackXMLNode> CALLBACK = XMLNodeMetadataBuilder.childList(CallbackXMLNode.ELEMENT_NAME, CallbackXMLNode.class).build();
  /**
   * Repeated loader-table children holding per-table overrides. Validation checks only their
   * foreign-key and row-count degrees.
   */
  public static final XMLChildListDeclaration<LoaderTableXMLNode> LOADERTABLE = XMLNodeMetadataBuilder.childList(LoaderTableXMLNode.ELEMENT_NAME, LoaderTableXMLNode.class).build();

  public static String getClassDescription() {
    return "Top level element for loader parameters and overrides";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Checks one parallel degree against the database type and adds at most one error. A null value
   * or 1 means no parallelism and passes everywhere. On Oracle any other value must lie from 0
   * through 999, so 1500 or -2 adds the Invalid error carrying that value. On other databases
   * every value other than 1 adds the not-Oracle error, so 4 on SQL Server fails.
   */
  private void validateDegreeOfParallelism(SchemaValidationResults results, Integer degreeOfParallelism, DBType dbType) {
    if (degreeOfParallelism != null && degreeOfParallelism != 1) {
      if (dbType.isOracle()) {
        if (degreeOfParallelism < 0 || degreeOfParallelism >= 1000) {
          results.addError(new XMLParseError(this, getLocation(), new DisplayKey("Java.Database.Configuration.DegreeOfParallelism.Invalid"), degreeOfParallelism));
        }
      } else {
        results.addError(new XMLParseError(this, getLocation(), new DisplayKey("Java.Database.Configuration.DDL.ParallelLoaderInvalidIfNotOracle")));
      }
    }
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // The cast requires the loader to sit directly under a database element. The database type it
    // yields drives every check below.
    DatabaseXMLNode parent = (DatabaseXMLNode) getParent();
    DBType dbType = parent.getDbType();
    // The loader's own degrees, including the foreign-key and row-count ones, are checked before
    // the base validation runs.
    validateDegreeOfParallelism(results, getDegreeOfParallelismForAfterInsertSelectCallback(), dbType);
    validateDegreeOfParallelism(results, getDegreeOfParallelismForBeforeGenIdsCallback(), dbType);
    validateDegreeOfParallelism(results, getDegreeOfParallelismForBeforeInsertSelectCallback(), dbType);
    validateDegreeOfParallelism(results, getDegreeOfParallelismForInsertSelect(), dbType);
    validateDegreeOfParallelism(results, getDegreeOfParallelismForFKEnable(), dbType);
    validateDegreeOfParallelism(results, getDegreeOfParallelismForTableRowCounts(), dbType);

    // Base-class validation runs between the loader's own checks and the checks on its children.
    super.onValidateSchema(results);

    // Each callback override gets the same range rules, so an out-of-range value on two callbacks
    // adds two separate errors.
    for (CallbackXMLNode cxm : getCallbackXMLNodeList()) {
      validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForAfterInsertSelectCallback(), dbType);
      validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForBeforeGenIdsCallback(), dbType);
      validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForBeforeInsertSelectCallback(), dbType);
      validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForInsertSelect(), dbType);
    }

    // Table overrides are checked against the loader's database type, not anything set on the
    // table itself.
    for (LoaderTableXMLNode txm : getLoaderTableXMLNodeList()) {
      validateDegreeOfParallelism(results, txm.getDegreeOfParallelismForFKEnable(), dbType);
      validateDegreeOfParallelism(results, txm.getDegreeOfParallelismForTableRowCount(), dbType);
    }

    // The comparisons below unbox this value.
    Integer numThreadsIntegrityChecking = getNumberOfThreadsForIntegrityChecking();

    // H2 accepts only a single thread, so 4 is an error there while other databases accept it. The
    // value 0 fails on every database type.
    if (dbType.isH2()) {
      if (numThreadsIntegrityChecking != 1) {
        results.addError(new XMLParseError(this, getLocation(), new ResourceKey("Java.Database.Configuration.NumThreads.InvalidForH2"), numThreadsIntegrityChecking));
      }
    } else if (numThreadsIntegrityChecking < 1) {
      results.addError(new XMLParseError(this, getLocation(), new ResourceKey("Java.Database.Configuration.NumThreads.Invalid"), numThreadsIntegrityChecking));
    }
  }

  public List<CallbackXMLNode> getCallbackXMLNodeList() {
    return getChildList(CALLBACK);
  }

  public List<LoaderTableXMLNode> getLoaderTableXMLNodeList() {
    return getChildList(LOADERTABLE);
  }

  public Integer getDegreeOfParallelismForBeforeGenIdsCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK);
  }

  /**
   * The degree setters marked here are exposed for tests. setDegreeOfParallelismForFKEnable
   * carries no such annotation.
   */
  @VisibleForTesting
  public void setDegreeOfParallelismForBeforeGenIdsCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK, newValue);
  }

  public Integer getDegreeOfParallelismForBeforeInsertSelectCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK);
  }

  @VisibleForTesting
  public void setDegreeOfParallelismForBeforeInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK, newValue);
  }

  public Integer getDegreeOfParallelismForInsertSelect() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT);
  }

  @VisibleForTesting
  public void setDegreeOfParallelismForInsertSelect(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT, newValue);
  }

  public Integer getDegreeOfParallelismForFKEnable() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE);
  }

  public void setDegreeOfParallelismForFKEnable(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE, newValue);
  }

  public Integer getDegreeOfParallelismForAfterInsertSelectCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK);
  }

  @VisibleForTesting
  public void setDegreeOfParallelismForAfterInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK, newValue);
  }

  /**
   * Reads row-counts-degree-of-parallelism. Its setter, setDegreeOfParallelismForTableRowCount,
   * sits at the end of the class under the singular name.
   */
  public Integer getDegreeOfParallelismForTableRowCounts() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT);
  }

  public Integer getNumberOfThreadsForIntegrityChecking() {
    return getTypedAttributeValue(NUM_THREADS_INTEGRITY_CHECKING);
  }

  public LoaderDropIndexType getDropDeferrableIndexes() {
    return getTypedAttributeValue(DROP_DEFERRABLE_INDEXES);
  }

  @VisibleForTesting
  public void setDropDeferrableIndexes(LoaderDropIndexType newValue) {
    setTypedAttributeValue(DROP_DEFERRABLE_INDEXES, newValue);
  }

  @VisibleForTesting
  public void setDegreeOfParallelismForTableRowCount(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT, newValue);
  }

}
