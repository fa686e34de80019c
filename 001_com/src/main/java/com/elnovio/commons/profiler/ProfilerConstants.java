/*
 * Shared string names for the profiler: property names, counter names, stack-trace labels, service
 * names and a separator. The class declares nothing but public static final String fields set from
 * literals, so each is a compile-time constant that Java copies into every class that reads it.
 * After changing a value, recompile all users, or old and new text will be in use at the same
 * time. Values are compared as exact, case-sensitive text, so a rename is a change in data, not
 * just in code.
 */
package com.elnovio.commons.profiler;

public class ProfilerConstants {

  /**
   * Three labels sharing the BeanProxy_ prefix; each literal differs from its field name, so
   * search for both the field and the text when tracing where one is used.
   */
  public static final String BEAN_PROXY_COPY_SHARE = "BeanProxy_CopyShareImmutableRow";
  public static final String BEAN_PROXY_COPY = "BeanProxy_CopyRow";
  public static final String BEAN_PROXY_COPY_ON_WRITE = "BeanProxy_CopiedOnWrite";
  public static final String DEST_NAME_PROPERTY = "Destination_ID";
  public static final String DB_PROPERTY = "Db";
  public static final String PREPARED_PROPERTY = "Prepared";
  public static final String SQL_VALUES_PROPERTY = "Values";
  public static final String TEMPLATE_NAME_PROPERTY = "TemplateName";
  public static final String TITLE_PROPERTY = "Title";
  public static final String RULE_NAME = "RuleName";
  public static final String RULE_SATISFIED = "Satisfied";
  public static final String RULE_SET_NAME = "RuleSetName";
  public static final String SQL_PROPERTY = "Sql";
  public static final String ROW_COUNT = "Rows";
  public static final String BATCH_PROPERTY = "Batch";
  public static final String ID_PROPERTY        = "Id";
  public static final String ITERATOR_DATA_LIST_ROW_COUNT = "IteratorDataListRows";
  public static final String FROM_LOCATION_PROPERTY = "FromLocation";
  public static final String TO_LOCATION_PROPERTY = "ToLocation";
  public static final String USER_ID_PROPERTY = "UserId";
  public static final String NULL_USER_VALUE  = "NullUserValue";
  public static final String FETCH_PROPERTY        = "Columns";
  public static final String ORDER_BY_PROPERTY        = "OrderBy";
  public static final String PAGE_PROPERTY        = "Page";
  /**
   * Unlike the other property names, this value starts with a lowercase letter; text matching is
   * case-sensitive, so keep it exactly as written.
   */
  public static final String MAX_RESULTS_PROPERTY        = "maxResults";
  
  /**
   * Counter names follow the pattern GlobalCache, then an optional key kind (ArrayKey,
   * FKRelatedTo, RevDepArrayKey), then an outcome such as Hit, Miss, Stale, Add or Evict; new
   * counters should keep this form so related names stay grouped.
   */
  public static final String GLOBAL_CACHE_MISS_COUNTER = "GlobalCacheMiss";
  public static final String GLOBAL_CACHE_STALE_COUNTER = "GlobalCacheStale";
  public static final String GLOBAL_CACHE_HIT_COUNTER = "GlobalCacheHit";
  public static final String GLOBAL_CACHE_ARRAY_KEY_HIT_COUNTER   = "GlobalCacheArrayKeyHit";
  public static final String GLOBAL_CACHE_ARRAY_KEY_MISS_COUNTER   = "GlobalCacheArrayKeyMiss";
  public static final String GLOBAL_CACHE_ARRAY_KEY_STALE_COUNTER   = "GlobalCacheArrayKeyStale";
  public static final String GLOBAL_CACHE_ADD_COUNTER = "GlobalCacheAdd";
  public static final String GLOBAL_CACHE_EVICT_COUNTER = "GlobalCacheEvict";
  public static final String GLOBAL_CACHE_FK_RELATED_TO_ADD_COUNTER = "GlobalCacheFKRelatedToAdd";
  public static final String GLOBAL_CACHE_FK_RELATED_TO_HIT_COUNTER = "GlobalCacheFKRelatedToHit";
  public static final String GLOBAL_CACHE_FK_RELATED_TO_MISS_COUNTER = "GlobalCacheFKRelatedToMiss";
  public static final String GLOBAL_CACHE_REVDEP_ARRAY_KEY_HIT_COUNTER   = "GlobalCacheRevDepArrayKeyHit";
  public static final String GLOBAL_CACHE_REVDEP_ARRAY_KEY_MISS_COUNTER   = "GlobalCacheRevDepArrayKeyMiss";
  public static final String GLOBAL_CACHE_REVDEP_ARRAY_KEY_STALE_COUNTER   = "GlobalCacheRevDepArrayKeyStale";
  public static final String GLOBAL_CACHE_ARRAY_KEY_ADD_COUNTER = "GlobalCacheArrayKeyAdd";
  public static final String GLOBAL_CACHE_REVDEP_ARRAY_KEY_ADD_COUNTER = "GlobalCacheRevDepArrayKeyAdd";
  public static final String BUNDLE_SIZE_PROPERTY = "BundleSize";
  public static final String INSERTED_PROPERTY = "NumInserted";
  public static final String UPDATED_PROPERTY = "NumUpdated";
  public static final String REMOVED_PROPERTY = "NumRemoved";
  public static final String BEAN_NAME_PROPERTY = "BeanName";    
  public static final String LOAD_VIRTUAL_ARRAY = "LoadVirtualArray";
  public static final String LOAD_JOIN_ARRAY = "LoadJoinArray";
  public static final String FK_NAME_PROPERTY      = "FkName";
  public static final String ARRAY_NAME_PROPERTY        = "ArrayName";    
  
  /**
   * The last two values here contain a space, as does the startable plugin name below, so they
   * cannot be treated as single identifier-like tokens.
   */
  public static final String STACKTRACE = "StackTrace";
  public static final String FILTERED_STACKTRACE = "Filtered StackTrace";
  public static final String PCF_STACKTRACE = "PCF StackTrace";

  public static final String SOAP_SERVICE_NAME = "SoapServiceName";
  public static final String SOAP_OPERATION_NAME = "SoapOperationName";

  // Using a some-what unique property name that won't easily map to an existing property
  public static final String DBMS_COUNTER_PROPERTY_NAME = "_DbmsCounters";
  /**
   * A one-character comma held as a String rather than a char, so it can be concatenated or passed
   * wherever a String is expected.
   */
  public static final String MERGE_SEPARATOR = "," ;

  public static final String STARTABLE_PLUGIN_NAME = "StartablePlugin name";

  public static final String DB_STATISTICS_THREADS = "DbStatisticsThreads";
  
}
