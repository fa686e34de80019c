/*
 * Collects the string constants used as names for profiler data, covering SQL text, values and row
 * counts, bundle sizes and insert, update and remove counts, user and rule data, stack traces, and
 * REST and SOAP operation details, together with one integer version constant. Every member is a
 * public static final compile-time constant, so the class holds no state and needs no instance.
 */
package com.elnovio.commons.profiler;

public class ProfilerConstants {
  public final static int VERSION_CARBON = 1;

  public static final String BEAN_PROXY_COPY_SHARE = "BeanProxy_CopyShareImmutableRow";
  public static final String BEAN_PROXY_COPY = "BeanProxy_CopyRow";
  public static final String BEAN_PROXY_COPY_ON_WRITE = "BeanProxy_CopiedOnWrite";
  public static final String DEST_NAME_PROPERTY = "Destination_ID";
  public static final String DB_PROPERTY = "Db";
  public static final String PREPARED_PROPERTY = "Prepared";
  public static final String SQL_VALUES_PROPERTY = "Values";
  public static final String TITLE_PROPERTY = "Title";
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
  public static final String LOAD_VIRTUAL_ARRAY = "LoadVirtualArray";
  public static final String STACKTRACE = "StackTrace";
  /**
   * This value contains a space, as do PCF_STACKTRACE and STARTABLE_PLUGIN_NAME; any code that
   * builds or matches these names must keep it.
   */
  public static final String FILTERED_STACKTRACE = "Filtered StackTrace";

  public static final String PCF_STACKTRACE = "PCF StackTrace";
  public static final String REST_SCHEMA_FQN = "RestSchemaFQN";
  public static final String REST_HTTP_OPERATION_NAME = "RestHttpOperation";
  public static final String TRACEABILITY_ID = "TraceabilityId";
  public static final String SOAP_SERVICE_NAME = "SoapServiceName";
  public static final String SOAP_OPERATION_NAME = "SoapOperationName";
  /**
   * Unlike the other names, this one starts with an underscore.
   */
  public final static String DBMS_COUNTER_PROPERTY_NAME = "_DbmsCounters";
  /**
   * A single comma, used as a separator rather than as a property name.
   */
  public final static String MERGE_SEPARATOR = ",";
  public final static String STARTABLE_PLUGIN_NAME = "StartablePlugin name";
  public final static String DB_STATISTICS_THREADS = "DbStatisticsThreads";
  public final static String SQL_STATEMENT_TYPECODE = "SQLStatementType";
  public final static String TABLE_NAME = "TableName";

  public final static String GOSU_SERVLET_TYPE = "GosuServlet";
}
