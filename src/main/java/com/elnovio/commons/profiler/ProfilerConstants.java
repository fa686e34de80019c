/*
 * Holds shared string keys under which profiler properties are recorded, plus a version number and
 * a merge separator. The class has no behaviour, so code that writes a property and code that
 * reads it must use the same constant here. The trailing comments give the expected value type for
 * some keys.
 */
package com.elnovio.commons.profiler;

public class ProfilerConstants
{
  public static final int VERSION_CARBON = 1;

  //profiler property keys                                     values
  public static final String BEAN_PROXY_COPY_SHARE = "BeanProxy_CopyShareImmutableRow"; // int
  /**
   * These BeanProxy keys share a prefix, and each holds an int value.
   */
  public static final String BEAN_PROXY_COPY = "BeanProxy_CopyRow";                     // int
  public static final String BEAN_PROXY_COPY_ON_WRITE = "BeanProxy_CopiedOnWrite";      // int

  /**
   * Holds a String value. The Db key beside it carries no type note.
   */
  public static final String DEST_NAME_PROPERTY = "Destination_ID"; // String
  public static final String DB_PROPERTY = "Db";

  //PluginCallHandler profiler property keys
  public static final String SQL_VALUES_PROPERTY = "Values";
  public static final String TITLE_PROPERTY = "Title";

  // verification profiler property keys
  public static final String RULE_NAME = "RuleName";
  public static final String RULE_SATISFIED = "Satisfied";

  public static final String SQL_PROPERTY = "Sql";
  public static final String ROW_COUNT = "Rows";
  public static final String QUERY_DESCRIPTION = "QueryDescription";

  public static final String BATCH_PROPERTY = "Batch";
  public static final String ID_PROPERTY = "Id";
  public static final String ITERATOR_DATA_LIST_ROW_COUNT = "IteratorDataListRows";

  public static final String FROM_LOCATION_PROPERTY = "FromLocation";
  public static final String TO_LOCATION_PROPERTY = "ToLocation";
  public static final String USER_ID_PROPERTY = "UserId";
  public static final String NULL_USER_VALUE = "NullUserValue";
  public static final String BUNDLE_SIZE_PROPERTY = "BundleSize";
  public static final String INSERTED_PROPERTY = "NumInserted";
  public static final String UPDATED_PROPERTY = "NumUpdated";
  public static final String REMOVED_PROPERTY = "NumRemoved";
  public static final String BEAN_NAME_PROPERTY = "BeanName";

  public static final String LOAD_VIRTUAL_ARRAY = "LoadVirtualArray"; // String

  public static final String STACKTRACE = "StackTrace"; // String

  /**
   * Unlike most keys this one contains a space. Keys match only as exact strings, so the space is
   * part of the key.
   */
  public static final String FILTERED_STACKTRACE = "Filtered StackTrace"; // String, "top of Stack" without elements that belongs to pl

  /**
   * Also contains a space, like the filtered stack trace key above.
   */
  public static final String PCF_STACKTRACE = "PCF StackTrace";

  public static final String REST_SCHEMA_FQN = "RestSchemaFQN";

  public static final String REST_HTTP_OPERATION_NAME = "RestHttpOperation";

  public static final String TRACEABILITY_ID = "TraceabilityId";

  public static final String SOAP_SERVICE_NAME = "SoapServiceName";

  public static final String SOAP_OPERATION_NAME = "SoapOperationName";

  /**
   * The leading underscore is part of the key text and must be kept when the key is looked up.
   */
  public static final String DBMS_COUNTER_PROPERTY_NAME = "_DbmsCounters";
  /**
   * A single comma used as a separator. A value that itself contains a comma cannot be split back
   * apart by this separator alone.
   */
  public static final String MERGE_SEPARATOR = ",";

  /**
   * Also contains a space. It holds a String.
   */
  public static final String STARTABLE_PLUGIN_NAME = "StartablePlugin name"; // String
  public static final String DB_STATISTICS_THREADS = "DbStatisticsThreads";

  public static final String SQL_STATEMENT_TYPECODE = "SQLStatementType"; // String

  public static final String TABLE_NAME = "TableName"; // String

  /**
   * Holds an int value, per the trailing note.
   */
  public static final String GOSU_SERVLET_TYPE = "GosuServlet"; // int
}
