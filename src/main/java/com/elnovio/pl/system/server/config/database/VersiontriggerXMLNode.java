/*
 * Describes the versiontrigger element of the database configuration schema. The static
 * declarations give each attribute its type, default and description, and the getters read typed
 * values back from the parsed node. During validation the node walks up three parents to the
 * enclosing DatabaseXMLNode and rejects parallel DML or parallel query settings when that database
 * is not of the Oracle type. Each instance stands for one named version trigger and its
 * per-trigger upgrade switches.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class VersiontriggerXMLNode extends PLXMLNode
{
  /**
   * Qualified name returned by getDefaultQName; VersiontriggersXMLNode also uses it to declare its
   * list of children.
   */
  public static final QName          ELEMENT_NAME                            = new QName ("http://elnovio.com/database-config", "versiontrigger");
  /**
   * The only attribute declared required; getName returns its value as a raw string.
   */
  public static final XMLAttributeDeclaration<String>  NAME                                    = XMLNodeMetadataBuilder.attribute("name",String.class).required()
      .withDescription("Name of the version trigger").build();
  /**
   * Every boolean switch here except parallel-dml declares a default of false, so the
   * primitive-boolean getters below read false when the attribute is left out.
   */
  public static final XMLAttributeDeclaration<Boolean> RECORD_COUNTERS                         = XMLNodeMetadataBuilder.attribute("recordcounters",Boolean.class).withDefault("false")
      .withDescription("Whether or not to record the values of DBMS-specific counters at the beginning and end of each execution " +
          " of a version trigger with the specified name.  NOTE: Values will only be persisted with the upgrade instrumentation if the execution time of the " +
          "version trigger exceeds the configured threshold").build();
  public static final XMLAttributeDeclaration<Boolean> EXTENDED_QUERY_TRACING_ENABLED         = XMLNodeMetadataBuilder.attribute("extendedquerytracingenabled",Boolean.class).withDefault("false")
      .withDescription("Whether or not extended query tracing is enables for the SQL executed within the version trigger " +
          " NOTE: Currently only applicable to Oracle (10046)").build();
  public static final XMLAttributeDeclaration<Boolean> QUERY_OPTIMIZER_TRACING_ENABLED        = XMLNodeMetadataBuilder.attribute("queryoptimizertracingenabled",Boolean.class).withDefault("false")
      .withDescription("Whether or not query optimizer tracing is enables for the SQL executed within the version trigger " +
          " NOTE: Currently only applicable to Oracle (10053)").build();
  public static final XMLAttributeDeclaration<Boolean> UPDATE_JOIN_USE_MERGE_HINT_ON_ORACLE   = XMLNodeMetadataBuilder.attribute("updatejoinusemergehint",Boolean.class).withDefault(Boolean.toString(false))
      .withDescription("Whether to use the USE_MERGE hint for the UPDATE of a join (only applicable to Oracle). " +
          "Default is false.").build();
  public static final XMLAttributeDeclaration<Boolean> UPDATE_JOIN_ORDERED_HINT_ON_ORACLE     = XMLNodeMetadataBuilder.attribute("updatejoinorderedhint",Boolean.class).withDefault(Boolean.toString(false))
      .withDescription("Whether to use the ORDERED hint for the UPDATE of a join (only applicable to Oracle). " +
          "Default is false.").build();
  public static final XMLAttributeDeclaration<Boolean> UPDATE_JOIN_USE_NL_HINT_ON_ORACLE      = XMLNodeMetadataBuilder.attribute("updatejoinusenlhint",Boolean.class).withDefault(Boolean.toString(false))
      .withDescription("Whether to use the USE_NL hint for the UPDATE of a join (only applicable to Oracle). " +
          "Default is false.").build();
  /**
   * No default is declared, so isParallelDml can return null. Null is the third, unset state the
   * description relies on: it defers to code and the upgrade attribute, while an explicit true or
   * false overrides them.
   */
  public static final XMLAttributeDeclaration<Boolean> PARALLEL_DML                     = XMLNodeMetadataBuilder.attribute("parallel-dml",Boolean.class)
      .withDescription("Oracle only.  \"true\" - Use parallel DML for inserts and updates unless upgrade attribute ora-parallel-dml is " +
          "set to \"disable\". \"false\" - Turn off parallel DML even if set on in code or upgrade attribute ora-parallel-dml is " +
          "set to \"enable_all\". Unset - Use parallel DML if set in the code or upgrade attribute ora-parallel-dml set to \"enable_all\".").build();
  public static final XMLAttributeDeclaration<Boolean> PARALLEL_QUERY                   = XMLNodeMetadataBuilder.attribute("parallel-query",Boolean.class).withDefault("false")
      .withDescription("Oracle only.  \"true\" - Use parallel query unless upgrade attribute ora-parallel-query is " +
          "set to \"disable\". ").build();

  public static String getClassDescription()
  {
    return "Top level element for upgrade parameters and overrides for version trigger";
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema (SchemaValidationResults results)
  {
    super.onValidateSchema(results);
    // Assumes this node sits three levels below a DatabaseXMLNode; any other nesting makes the
    // cast throw ClassCastException. On a non-Oracle database, any explicit parallel-dml value
    // counts, even false, but parallel-query counts only when true; in both cases the error is
    // recorded against the parallel-dml property name.
    if(!((DatabaseXMLNode)getParent().getParent().getParent()).getDbType().isOracle()) {
      if(isParallelDml() != null || isParallelQuery()) {
        results.addError(new XMLParseError(this, PARALLEL_DML.getPropertyName(), new DisplayKey("Java.Database.Configuration.DDL.ParallelDMLorQueryInvalidIfNotOracle")));
      }
    }
  }

  public String getName()
  {
    return getAttributeValue(NAME);
  }

  /**
   * Returns a primitive boolean and relies on the declared default of false when the attribute is
   * absent.
   */
  public boolean isRecordCounters()
  {
    return getTypedAttributeValue(RECORD_COUNTERS);
  }

  public boolean isExtendedQueryTracingEnabled()
  {
    return getTypedAttributeValue(EXTENDED_QUERY_TRACING_ENABLED);
  }

  public boolean isQueryOptimizerTracingEnabled()
  {
    return getTypedAttributeValue(QUERY_OPTIMIZER_TRACING_ENABLED);
  }

  /**
   * The three update-join hint getters return Boolean objects, although each attribute declares a
   * default of false.
   */
  public Boolean isUpdateJoinUseMergeHint() {
    return getTypedAttributeValue(UPDATE_JOIN_USE_MERGE_HINT_ON_ORACLE);
  }

  public Boolean isUpdateJoinOrderedHint() {
    return getTypedAttributeValue(UPDATE_JOIN_ORDERED_HINT_ON_ORACLE);
  }

  public Boolean isUpdateJoinUseNLHnint() {
    return getTypedAttributeValue(UPDATE_JOIN_USE_NL_HINT_ON_ORACLE);
  }

  //
  // Oracle properties
  //
  public Boolean isParallelDml() {
    // Can return null when the attribute is omitted, because parallel-dml has no default.
    return getTypedAttributeValue(PARALLEL_DML);
  }

  public Boolean isParallelQuery() {
    return getTypedAttributeValue(PARALLEL_QUERY);
  }

}
