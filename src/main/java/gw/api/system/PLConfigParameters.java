package gw.api.system;

import com.elnovio.pl.system.parameter.ExternalUserAccessModeTransitionCheck;
import com.elnovio.pl.system.parameter.MulticurrencyDisplayModeTransitionCheck;
import com.elnovio.pl.system.parameter.TrueToFalseTransitionDisallowed;

import gw.lang.PublishInGosu;
import gw.util.CiHashMap;

import java.util.Map;

/**
 * Platform configuration parameters, including their names, default values, allowed ranges and data types.
 * All keys are registered in a case-insensitive map by name.
 */
@PublishInGosu
public class PLConfigParameters {
  private static Map<String, ParameterKey> _allKeys = new CiHashMap<String, ParameterKey>();

  /**
   * The constructor is private because the class holds only static key fields and static
   * accessors. No instance is ever needed, and none can be created outside this class.
   */
  private PLConfigParameters() {
  }

  /**
   * The GlobalCacheSizePercent parameter specifies the percentage of the total heap size to allocate to the global data cache.
   * The value of this parameter is used only if the "GlobalCacheSizeMegabytes" parameter is null or not set.
   */
  public static final IntegerParameterKey GlobalCacheSizePercent =
      new IntegerParameterKey(_allKeys, "GlobalCacheSizePercent", true, 15);

  /**
   * The GlobalCacheSizeMegabytes parameter specifies the amount of memory (in units of megabytes) to allocate to the global data cache.
   * If this parameter is not set or is set to null, then the "GlobalCacheSizePercent" parameter is used to calculate the cache size instead.
   */
  public static final IntegerParameterKey GlobalCacheSizeMegabytes =
      new IntegerParameterKey(_allKeys, "GlobalCacheSizeMegabytes", true, null, null, null, false).nullOK();

  /**
   * The GlobalCacheStaleTimeMinutes parameter specifies the maximum amount of time that may pass after an item is
   * created in the global cache before it is reloaded from the underlying store.
   */
  public static final IntegerParameterKey GlobalCacheStaleTimeMinutes =
      new IntegerParameterKey(_allKeys, "GlobalCacheStaleTimeMinutes", true, 60, 1, 120).withDynamic();

  /**
   * The GlobalCacheReapingTimeMinutes parameter sets the approximate amount of time between reaping runs, in minutes.
   */
  public static final IntegerParameterKey GlobalCacheReapingTimeMinutes =
      new IntegerParameterKey(_allKeys, "GlobalCacheReapingTimeMinutes", true, 15, 1, 15);

  /**
   * The GlobalCacheActiveTimeMinutes parameter specifies the duration of a single activity period in minutes.  During an activity period, all actively
   * used cache objects are re-timestamped so as not to be reaped.
   */
  public static final IntegerParameterKey GlobalCacheActiveTimeMinutes =
      new IntegerParameterKey(_allKeys, "GlobalCacheActiveTimeMinutes", true, 5, 1, 15);

  /**
   * The GlobalCacheStatsWindowMinutes parameter specifies the amount of time (in minutes) in the sliding cache statistics window.
   */
  public static final IntegerParameterKey GlobalCacheStatsWindowMinutes =
      new IntegerParameterKey(_allKeys, "GlobalCacheStatsWindowMinutes", true, 30, 2, 120);

  /**
   * The GlobalCacheStatsRetentionPeriodDays parameter specifies the length of time (in days) which global cache statistics should
   * be preserved.
   */
  public static final IntegerParameterKey GlobalCacheStatsRetentionPeriodDays =
      new IntegerParameterKey(_allKeys, "GlobalCacheStatsRetentionPeriodDays", true, 7, 2, 365);

  /**
   * The GlobalCacheDetailedStats parameter, if set to true, enables the collection of detailed global cache statistics.
   */
  public static final BooleanParameterKey GlobalCacheDetailedStats =
          new BooleanParameterKey(_allKeys, "GlobalCacheDetailedStats", true, false, null, true).withDynamic();
  
  /**
   * The ActivityPatternCacheMaxDuration parameter specifies, in seconds, the maximum duration of an activity, used for caching.
   */
  public static final IntegerParameterKey ActivityPatternCacheMaxDuration =
      new IntegerParameterKey(_allKeys, "ActivityPatternCacheMaxDuration", false, 86400);

  /**
   * The DefaultApplicationLocale parameter specifies the value to use for the application locale.
   */
  public static final StringParameterKey DefaultApplicationLocale =
      new StringParameterKey(_allKeys, "DefaultApplicationLocale", false, "en_US").withPermanent();

  /**
   * The DefaultApplicationLanguage parameter specifies the value to use for the application language.
   */
  public static final StringParameterKey DefaultApplicationLanguage =
      new StringParameterKey(_allKeys, "DefaultApplicationLanguage", false, "en_US").withPermanent();

  /**
   * The DefaultApplicationCurrency parameter specifies the value to use for the application currency.
   */
  public static final StringParameterKey DefaultApplicationCurrency =
      new StringParameterKey(_allKeys, "DefaultApplicationCurrency", false, "usd").withPermanent();

  /**
   * The MulticurrencyDisplayMode parameter specifies the mode by which to display multiple currencies.
   */
  public static final StringParameterKey MulticurrencyDisplayMode =
      new StringParameterKey(_allKeys, "MulticurrencyDisplayMode", false, "SINGLE").withSemiPermanent(new MulticurrencyDisplayModeTransitionCheck());

  /**
   * The AlwaysShowPhoneWidgetRegionCode parameter specifies whether to always show the phone number widget's region code.
   */
  public static final BooleanParameterKey AlwaysShowPhoneWidgetRegionCode =
      new BooleanParameterKey(_allKeys, "AlwaysShowPhoneWidgetRegionCode", true, false);

  /**
   * The DefaultRoundingMode parameter specifies the default rounding mode to use when performing arithmetic on big decimals.
   */
  public static final StringParameterKey DefaultRoundingMode =
      new StringParameterKey(_allKeys, "DefaultRoundingMode", false, "HALF_UP").withPermanent();

  /**
   * The BusinessDayDemarcation parameter is used by the Scripted Rule Engine to specify infrastructure-specific start of the business day.
   * This is in 12 hour clock format (e.g. "9:00 AM" or "4:30 PM")
   */
  public static final TimeParameterKey BusinessDayDemarcation =
      new TimeParameterKey(_allKeys, "BusinessDayDemarcation", true, "12:00 AM");

  /**
   * The BusinessDayStart parameter is used by the Scripted Rule Engine to specify the business day start time.
   * This is in 12 hour clock format (e.g. "9:00 AM" or "4:30 PM")
   */
  public static final TimeParameterKey BusinessDayStart =
      new TimeParameterKey(_allKeys, "BusinessDayStart", true, "8:00 AM");

  /**
   * The BusinessDayEnd parameter is used by the Scripted Rule Engine to specify the business day end time.
   * This is in 12 hour clock format (e.g. "9:00 AM" or "4:30 PM")
   */
  public static final TimeParameterKey BusinessDayEnd =
      new TimeParameterKey(_allKeys, "BusinessDayEnd", true, "5:00 PM");

  /**
   * The BusinessWeekEnd parameter is used by the Scripted Rule Engine to specify the business week end.  For example, "Friday".
   */
  public static final StringParameterKey BusinessWeekEnd =
      new StringParameterKey(_allKeys, "BusinessWeekEnd", true, "Friday");

  /**
   * The IsSundayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Sunday is a business day.
   */
  public static final BooleanParameterKey IsSundayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsSundayBusinessDay", true, false);

  /**
   * The IsMondayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Monday is a business day.
   */
  public static final BooleanParameterKey IsMondayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsMondayBusinessDay", true, true);

  /**
   * The IsTuesdayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Tuesday is a business day.
   */
  public static final BooleanParameterKey IsTuesdayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsTuesdayBusinessDay", true, true);

  /**
   * The IsWednesdayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Wednesday is a business day.
   */
  public static final BooleanParameterKey IsWednesdayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsWednesdayBusinessDay", true, true);

  /**
   * The IsThursdayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Thursday is a business day.
   */
  public static final BooleanParameterKey IsThursdayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsThursdayBusinessDay", true, true);

  /**
   * The IsFridayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Friday is a business day.
   */
  public static final BooleanParameterKey IsFridayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsFridayBusinessDay", true, true);

  /**
   * The IsSaturdayBusinessDay parameter is used by the Scripted Rule Engine to specify whether Saturday is a business day.
   */
  public static final BooleanParameterKey IsSaturdayBusinessDay =
      new BooleanParameterKey(_allKeys, "IsSaturdayBusinessDay", true, false);

  /**
   * The HolidayList parameter is used by the Scripted Rule Engine to specify a holiday list.
   * Separate multiple date entries with commas.
   */
  public static final StringParameterKey HolidayList =
      new StringParameterKey(_allKeys, "HolidayList", true, "");

  /**
   * The FailedAttemptsBeforeLockout property defines the threshold for the number of times that a user can enter
   * the wrong password before the account is locked.  A value of -1 indicates that accounts should never lock.
   * Any other value N indicates that the account is locked after the Nth failed attempt.
   */
  public static final IntegerParameterKey FailedAttemptsBeforeLockout =
      new IntegerParameterKey(_allKeys, "FailedAttemptsBeforeLockout", false, 3, -1, null);

  /**
   * The InputMaskPlaceholderCharacter parameter determines what character is shown in masked input fields as the
   * 'placeholder' character.
   */
  public static final StringParameterKey InputMaskPlaceholderCharacter =
      new StringParameterKey(_allKeys, "InputMaskPlaceholderCharacter", false, ".");

  /**
   * The ListViewPageSizeDefault property defines the default number of rows to display per page in the ListView
   * widget.
   */
  public static final IntegerParameterKey ListViewPageSizeDefault =
      new IntegerParameterKey(_allKeys, "ListViewPageSizeDefault", false, 15, 1, null);

  /**
   * The SessionTimeoutSecs property defines the maximum time of inactivity allowed in a session. If the user is
   * inactive more than this many seconds, the system will log out the user.
   */
  public static final IntegerParameterKey SessionTimeoutSecs =
      new IntegerParameterKey(_allKeys, "SessionTimeoutSecs", true, 10800, 300, 604800); // seconds in one week

  /**
   * The LoginRetryDelay property defines a waiting period to impose after each unsuccessful login attempt, before allowing the next.
   * By default, this property is disabled (0).
   */
  public static final IntegerParameterKey LoginRetryDelay =
      new IntegerParameterKey(_allKeys, "LoginRetryDelay", false, 0, 0, null);

  /**
   * The LockoutPeriod parameter defines how long a user account is locked after the user exceeds
   * FailedAttemptsBeforeLockout.  Use positive values to specify the period.  Use -1 for the lockout period to
   * cause the account to be permanently locked and require manual intervention by an administrator.
   */
  public static final IntegerParameterKey LockoutPeriod =
      new IntegerParameterKey(_allKeys, "LockoutPeriod", false, -1, -1, null);

  /**
   * The minimum length of a valid password.  The default value is 8.
   */
  public static final IntegerParameterKey MinPasswordLength =
      new IntegerParameterKey(_allKeys, "MinPasswordLength", false, 8, 0, null);

  /**
   * The maximum length of a valid password.  The default value is 16.
   */
  public static final IntegerParameterKey MaxPasswordLength =
      new IntegerParameterKey(_allKeys, "MaxPasswordLength", false, 16, 0, null);

  /**
   * The EnableInternalDebugTools parameter shows certain internal debug pages.
   */
  public static final BooleanParameterKey EnableInternalDebugTools =
      new BooleanParameterKey(_allKeys, "EnableInternalDebugTools", true, false);

  /**
   * The SingleSignOnAuthenticationEnabled parameter allows custom modules to implement their own authentication mechanism.
   */
  public static final BooleanParameterKey SingleSignOnAuthenticationEnabled =
      new BooleanParameterKey(_allKeys, "SingleSignOnAuthenticationEnabled", true, false);

  /**
   * The SmokeTestScriptDirs parameter is a comma-separated list of ScriptDirectory parameter names.
   * It defines where to look for smoke test scripts when the system is verified.
   */
  public static final StringParameterKey SmokeTestScriptDirs =
      new StringParameterKey(_allKeys, "SmokeTestScriptDirs", true, "");

  /**
   * The TreeViewRefresh parameter defines the time interval in seconds at which a Tree View should be refreshed.
   */
  public static final IntegerParameterKey TreeViewRefresh =
      new IntegerParameterKey(_allKeys, "TreeViewRefresh", false, 120);

  /**
   * The UnrestrictedUserName parameter specifies the user name used by the background batch processes (such as the batch importer),
   * to perform operations that cannot be performed by most users, e.g. creation of multiple root entities.
   */
  public static final StringParameterKey UnrestrictedUserName =
      new StringParameterKey(_allKeys, "UnrestrictedUserName", false, "su");

  /**
   * The ResourcesMutable parameter sets the default for whether modules are considered to be mutable.
   */
  public static final BooleanParameterKey ResourcesMutable =
      new BooleanParameterKey(_allKeys, "ResourcesMutable", false, true);

  /**
   * The RetainDebugInfo parameter sets the default for whether debug information should be retained by the Class Generator.
   * A true value means that the class generation process will retain debug information.
   */
  public static final BooleanParameterKey RetainDebugInfo =
      new BooleanParameterKey(_allKeys, "RetainDebugInfo", false, false);

  /**
   * The UnreachableCodeDetection parameter defines whether unreachable code generates a compilation error or is merely ignored.
   * A true value means that compiler will report an error if it encounters unreachable code.
   * A false value means that the compiler shall not perform this type of semantic analysis, thus ignoring unreachable code.
   */
  public static final BooleanParameterKey UnreachableCodeDetection =
      new BooleanParameterKey(_allKeys, "UnreachableCodeDetection", false, true);

  /**
   * The WarnOnImplicitCoercion parameter defines whether valid implicit coercion will generate a compilation warning or not.
   * A true value means that compiler will report a warning if it encounters implicit coercion.
   * A false value means that the compiler will not report a warning if it encounters implicit coercion.
   */
  public static final BooleanParameterKey WarnOnImplicitCoercion =
      new BooleanParameterKey(_allKeys, "WarnOnImplicitCoercion", false, true);

  /**
   * This parameter determines the number of subsequent entity IDs that will be given to one server.
   */
  public static final IntegerParameterKey KeyGeneratorRangeSize =
      new IntegerParameterKey(_allKeys, "KeyGeneratorRangeSize", false, 100, 0, null);

  /**
   * This is the name of the shard to which this server is currently linked.
   * This should only be set once during the initial installation; the value is permanent afterwards.
   */
  public static final StringParameterKey ShardId =
      new StringParameterKey(_allKeys, "ShardId", false, "unsharded").withPermanent().withMaxLength(32).withHideImplicit();

  /**
   * This enables running in clustered mode.
   */
  public static final BooleanParameterKey ClusteringEnabled =
      new BooleanParameterKey(_allKeys, "ClusteringEnabled", true, false);

  /**
   * This is the interval in seconds at which a running server in a cluster will update its ClusterMember record.
   */
  public static final IntegerParameterKey ClusterMemberRecordUpdateIntervalSecs =
      new IntegerParameterKey(_allKeys, "ClusterMemberRecordUpdateIntervalSecs", false, 60);

  /**
   * This is the interval in minutes at which the running server will monitor the cluster to determine when there are changes in cluster members.
   */
  public static final IntegerParameterKey ClusterStatisticsMonitorIntervalMins =
      new IntegerParameterKey(_allKeys, "ClusterStatisticsMonitorIntervalMins", false, 60);

  /**
   * Ignore leap day (February 29) when doing effective dated calculations.
   */
  public static final BooleanParameterKey IgnoreLeapDays =
      new BooleanParameterKey(_allKeys, "IgnoreLeapDayForEffDatedCalc", true, false);

  /**
   * Enables the scheduler extension. If disabled, the scheduler class will not be loaded or called.
   */
  public static final BooleanParameterKey SchedulerEnabled =
      new BooleanParameterKey(_allKeys, "SchedulerEnabled", false, true);

  /**
   * This parameter indicates whether or not, at startup time, to verify parameters to ensure the system is properly
   * configured.
   */
  public static final BooleanParameterKey ConfigVerificationEnabled =
      new BooleanParameterKey(_allKeys, "ConfigVerificationEnabled", true, true);

  /**
   * This is the interval in seconds at which the GroupCache object will be refreshed if accessed.
   */
  public static final IntegerParameterKey GroupCacheRefreshIntervalSecs =
      new IntegerParameterKey(_allKeys, "GroupCacheRefreshIntervalSecs", false, 600, 0, null);

  /**
   * This is the interval in seconds at which the ZoneCache object will be refreshed if accessed.
   */
  public static final IntegerParameterKey ZoneCacheRefreshIntervalSecs =
      new IntegerParameterKey(_allKeys, "ZoneCacheRefreshIntervalSecs", false, 86400, 0, null);

  /**
   * This is the interval in seconds at which the ScriptParameters object will be refreshed if accessed.
   */
  public static final IntegerParameterKey ScriptParametersRefreshIntervalSecs =
      new IntegerParameterKey(_allKeys, "ScriptParametersRefreshIntervalSecs", false, 600, 0, null);

  /**
   * This is the interval in seconds at which the cached effectively dated exchange rates will be refreshed if accessed.
   */
  public static final IntegerParameterKey ExchangeRatesCacheRefreshIntervalSecs =
      new IntegerParameterKey(_allKeys, "ExchangeRatesCacheRefreshIntervalSecs", false, 88200, 0, null);
  
  /**
   * This is a backdoor option to disable using the ExchangeRate cache id-based queries, rather falling back to
   * entity queries if this method of getting exchange rates is causing problems.
   */
  public static final BooleanParameterKey EnableExchangeRatesCacheIDQuery = new BooleanParameterKey(_allKeys, "EnableExchangeRatesCacheIDQuery", false, true, null, false);

  /**
   * Generate events with the old mechanism when saving bundle changes.  This is a performance hit
   * and should generally not need to be enabled.
   */
  public static final BooleanParameterKey DeprecatedEventGeneration =
      new BooleanParameterKey(_allKeys, "DeprecatedEventGeneration", false, false);

  /**
   * The DefaultCountryCode parameter defines the default country for the application.  It must be set.
   */
  public static final StringParameterKey DefaultCountryCode =
      new StringParameterKey(_allKeys, "DefaultCountryCode", false).withRequired();

  /**
   * The DefaultPhoneCountryCode parameter defines the default country when parsing out phone
   * numbers of various types.  It must be set.
   */
  public static final StringParameterKey DefaultPhoneCountryCode =
      new StringParameterKey(_allKeys, "DefaultPhoneCountryCode", false).withRequired();

  /**
   * The DefaultNANPACountryCode parameter defines the default North America phone country used when a default
   * phone country can't be determined, but a NANPA plan must be used.
   */
  public static final StringParameterKey DefaultNANPACountryCode =
          new StringParameterKey(_allKeys, "DefaultNANPACountryCode", false, "US");


  /**
   * The AssignmentQueuesEnabled property defines whether assigning activities to queues is enabled.
   */
  public static final BooleanParameterKey AssignmentQueuesEnabled =
      new BooleanParameterKey(_allKeys, "AssignmentQueuesEnabled", false, false);

  /**
   * The RestrictSearchesToPermittedItems property defines whether users can search and see all permitted items (true)
   * or only items relevant to their work (false)
   */
  public static final BooleanParameterKey RestrictSearchesToPermittedItems =
      new BooleanParameterKey(_allKeys, "RestrictSearchesToPermittedItems", false, true);

  /**
   * The RestrictContactPotentialMatchToPermittedItems property defines whether users can potentially match all permitted items (true)
   * or only items relevant to their work (false)
   */
  public static final BooleanParameterKey RestrictContactPotentialMatchToPermittedItems =
      new BooleanParameterKey(_allKeys, "RestrictContactPotentialMatchToPermittedItems", false, true);

  /**
   * The DocumentTemplateDescriptorXSDLocation parameter specifies the file path of the document template descriptor XSD configuration file.
   */
  public static final StringParameterKey DocumentTemplateDescriptorXSDLocation =
      new StringParameterKey(_allKeys, "DocumentTemplateDescriptorXSDLocation", false, "");

  /**
   * This is the interval in minutes at which the application monitors memory usage.
   */
  public static final IntegerParameterKey MemoryUsageMonitorIntervalMins =
      new IntegerParameterKey(_allKeys, "MemoryUsageMonitorIntervalMins", false, 0);

  /**
   * The ValidateGeoDataFileFormat parameter defines whether the format of the geocoding file should be validated.
   */
  public static final BooleanParameterKey ValidateGeoDataFileFormat =
      new BooleanParameterKey(_allKeys, "ValidateGeoDataFileFormat", true, true);

  /**
   * The EnableDownlinePermissions parameter defines whether or not permission checking is performed for
   * downline objects.
   */
  public static final BooleanParameterKey EnableDownlinePermissions =
      new BooleanParameterKey(_allKeys, "EnableDownlinePermissions", false, true);

  /**
   * The DisplayDocumentEditUploadButtons parameter turns on the edit and upload buttons for managing documents in views.
   */
  public static final BooleanParameterKey DisplayDocumentEditUploadButtons =
      new BooleanParameterKey(_allKeys, "DisplayDocumentEditUploadButtons", false, true);

  /**
   * The DefaultContentDispositionMode parameter sets the default HTTP content disposition mode.
   */
  public static final StringParameterKey DefaultContentDispositionMode =
      new StringParameterKey(_allKeys, "DefaultContentDispositionMode", false, "attachment");

  /**
   * The DocumentContentDispositionMode parameter sets the HTTP content disposition mode for documents.
   */
  public static final StringParameterKey DocumentContentDispositionMode =
      new StringParameterKey(_allKeys, "DocumentContentDispositionMode", false, "inline");

  /**
   * This is the size limitation of a document upload, files that exceed this size will be rejected.
   */
  public static final IntegerParameterKey MaximumFileUploadSize =
      new IntegerParameterKey(_allKeys, "MaximumFileUploadSize", false, 20);

  /**
   * This is the total size limitation of a document set upload. Defaults to the value of MaximumFileUploadSize.
   */
  public static final IntegerParameterKey MaximumTotalUploadSize =
      new IntegerParameterKey(_allKeys, "MaximumTotalUploadSize", false).withDefaultValueKey(MaximumFileUploadSize);

  /**
   * This is the limitation on the number of files which can be bundled into a document set, sets with greater file counts will be rejected.
   */
  public static final IntegerParameterKey MaximumFileUploadCount =
      new IntegerParameterKey(_allKeys, "MaximumFileUploadCount", false, 200);

  /**
   * This is the prefix that will be used by default when generating PublicID values for entities.
   */
  public static final StringParameterKey PublicIDPrefix =
      new StringParameterKey(_allKeys, "PublicIDPrefix", false).withRequired().withMaxLength(9);

  /**
   * The ProximitySearchOrdinalMaxDistance parameter defines the maximum distance used by ordinal proximity searches.
   */
  public static final IntegerParameterKey ProximitySearchOrdinalMaxDistance =
      new IntegerParameterKey(_allKeys, "ProximitySearchOrdinalMaxDistance", false, 1000, 1, null);

  /**
   * The ProximityRadiusSearchDefaultMaxResultCount parameter defines the number of
   * results to return in a radius proximity search if not explicitly specified.
   */
  public static final IntegerParameterKey ProximityRadiusSearchDefaultMaxResultCount =
      new IntegerParameterKey(_allKeys, "ProximityRadiusSearchDefaultMaxResultCount", false, 1000);

  /**
   * The UseGeocodingInAddressBook parameter defines whether the address book queries
   * should include the lat/long filtering for radius proximity searches (true) or not
   * (false)
   */
  public static final BooleanParameterKey UseGeocodingInAddressBook =
      new BooleanParameterKey(_allKeys, "UseGeocodingInAddressBook", false, false);

  /**
   * The UseGeocodingInPrimaryApp parameter defines whether the primary app queries
   * should include the lat/long filtering for radius proximity searches (true) or not
   * (false)
   */
  public static final BooleanParameterKey UseGeocodingInPrimaryApp =
      new BooleanParameterKey(_allKeys, "UseGeocodingInPrimaryApp", false, false);

  /**
   * The UseMetricDistancesByDefault parameter defines whether default units for
   * distance calculations should be kilometers or miles.
   */
  public static final BooleanParameterKey UseMetricDistancesByDefault =
      new BooleanParameterKey(_allKeys, "UseMetricDistancesByDefault", false, false);

  /**
   * The EnableAddressVerification property defines whether the address verification feature (if configured) is available.
   */
  public static final BooleanParameterKey EnableAddressVerification =
      new BooleanParameterKey(_allKeys, "EnableAddressVerification", false, false);

  /**
   * The AddressVerificationFailureAsError property configures whether address verification errors should prevent saving an address.
   */
  public static final BooleanParameterKey AddressVerificationFailureAsError =
      new BooleanParameterKey(_allKeys, "AddressVerificationFailureAsError", false, false);

  /**
   * The WorkQueueThreadPoolMinSize property defines the minimum size of a thread-pool to manage work-queue result processing.
   */
  public static final IntegerParameterKey WorkQueueThreadPoolMinSize =
      new IntegerParameterKey(_allKeys, "WorkQueueThreadPoolMinSize", true, 0);

  /**
   * The WorkQueueThreadPoolMaxSize property defines the maximum size of a thread-pool to manage work-queue result processing.
   */
  public static final IntegerParameterKey WorkQueueThreadPoolMaxSize =
      new IntegerParameterKey(_allKeys, "WorkQueueThreadPoolMaxSize", true, 50);

  /**
   * The WorkQueueThreadsKeepAliveTime property defines the length of time work-queue processing threads will live (in seconds) with no work.
   */
  public static final IntegerParameterKey WorkQueueThreadsKeepAliveTime =
      new IntegerParameterKey(_allKeys, "WorkQueueThreadsKeepAliveTime", true, 60);

  /**
   * The WorkItemCreationBatchSize property defines the max number of work items that can be created in a single batch.
   */
  public static final IntegerParameterKey WorkItemCreationBatchSize =
      new IntegerParameterKey(_allKeys, "WorkItemCreationBatchSize", false, 100);

  /**
   * The WorkItemRetryLimit property defines the retry limit for an item in a distributed work queue.
   */
  public static final IntegerParameterKey WorkItemRetryLimit =
      new IntegerParameterKey(_allKeys, "WorkItemRetryLimit", false, 3);

  /**
   * The length of time, in milliseconds, that a work item dequeue thread
   * will wait to refresh the work item cache when waiting for work items
   * to be available.
   */
  public static final IntegerParameterKey WorkItemCacheStaleDelay =
      new IntegerParameterKey(_allKeys, "WorkItemCacheStaleDelay", false, 1000).withHideImplicit();

  /**
   * For each priority bucket, work items age by one for every this number of seconds.
   */
  public static final IntegerParameterKey WorkItemPriorityMultiplierSecs =
      new IntegerParameterKey(_allKeys, "WorkItemPriorityMultiplierSecs", false, 600);

  /**
   * UISkin determines which set of user-customizable static files are used in the web UI.
   */
  public static final StringParameterKey UISkin =
      new StringParameterKey(_allKeys, "UISkin", false, "theme-9");

  /**
   * AutocompleteLimit defines the maximum number of autocomplete suggestions provided.
   */
  public static final IntegerParameterKey AutocompleteLimit =
      new IntegerParameterKey(_allKeys, "AutocompleteLimit", false, 10);

  /**
   * QuickJumpShortcut is a shortcut key which opens the 'jump to item' search box. This is matched against JavaScript key events.
   * Set to empty string for no shortcut.
   */
  public static final StringParameterKey QuickJumpShortcut =
      new StringParameterKey(_allKeys, "QuickJumpShortcut", false, "/");

  /**
   * ActionsShortcut is a shortcut key which opens the 'actions' menu. This is matched against JavaScript key events.
   * Set to empty string for no shortcut.
   */
  public static final StringParameterKey ActionsShortcut =
      new StringParameterKey(_allKeys, "ActionsShortcut", false, "A");

  /**
   * UplinkShortcut is a shortcut key which goes up to the primary uplink. This is matched against JavaScript key events.
   * With default value 'Up', this will be triggered by the Up arrow key.
   *
   * Set to empty string to disable.
   */
  public static final StringParameterKey UpLinkShortcut =
          new StringParameterKey(_allKeys, "UplinkShortcut", false, "Up");


  /**
   * AllowMultipleTabs determines whether the user should be limited to seeing a single session; if this is false, previous tabs in the web client will lock,
   * and if it's true, the user will be able to use the system in multiple windows in the same browser.
   */
  public static final BooleanParameterKey AllowMultipleTabs =
      new BooleanParameterKey(_allKeys, "AllowMultipleTabs", false, false);

  /**
   * TwoDigitYearThreshold is the maximum 2-digit year which will be considered to be in the 2000's rather than the 1900's. For example,
   * with a threshold of '50' (the default), 03/03/15 will be parsed as 3/3/2015 and 04/04/75 will be parsed as 4/4/1975.
   */
  public static final IntegerParameterKey TwoDigitYearThreshold =
      new IntegerParameterKey(_allKeys, "TwoDigitYearThreshold", false, 50);

  /**
   * MaxBrowserHistoryItems defines the maximum number of shown items when viewing your browsing history.
   */
  public static final IntegerParameterKey MaxBrowserHistoryItems =
      new IntegerParameterKey(_allKeys, "MaxBrowserHistoryItems", false, 5);

  /**
   * The name of the directory from which web resources are loaded.
   */
  public static final StringParameterKey WebResourcesDir =
      new StringParameterKey(_allKeys, "WebResourcesDir", false, "resources");

  /**
   * The InstantaneousContactAutoSync defines whether ContactAutoSync is immediate or queued.
   */
  public static final BooleanParameterKey InstantaneousContactAutoSync =
      new BooleanParameterKey(_allKeys, "InstantaneousContactAutoSync", false, false);

  /**
   * Number of contacts handled per ContactAutoSync work item.
   */
  public static final IntegerParameterKey ContactAutoSyncWorkItemChunkSize =
      new IntegerParameterKey(_allKeys, "ContactAutoSyncWorkItemChunkSize", false, 400, 1, null);

  /**
   * Number of contacts committed per bundle during ContactAutoSync.
   */
  public static final IntegerParameterKey ContactAutoSyncBundleCommitSize =
      new IntegerParameterKey(_allKeys, "ContactAutoSyncBundleCommitSize", false, 20, 1, null);


  /**
   * The UseOldStylePreUpdate defines whether Gosu preUpdate scripts use the old style snapshotting algorithm
   */
  public static final BooleanParameterKey UseOldStylePreUpdate =
      new BooleanParameterKey(_allKeys, "UseOldStylePreUpdate", false, true);

  /**
   * The DiscardQueryPlansDuringStatsUpdateBatch defines whether matching query plans should be removed
   * at the end of the stats update batch process.
   */
  public static final BooleanParameterKey DiscardQueryPlansDuringStatsUpdateBatch =
      new BooleanParameterKey(_allKeys, "DiscardQueryPlansDuringStatsUpdateBatch", false, false);

  /**
   * Whether the stats update batch process collects histograms on all indexed columns.
   */
  public static final BooleanParameterKey CollectHistogramsOnAllIndexedColumns =
      new BooleanParameterKey(_allKeys, "CollectHistogramsOnAllIndexedColumns", false, false);

  /**
   * This sets whether unsupported DB versions will be allowed to proceed at startup.
   */
  public static final BooleanParameterKey AllowUnsupportedDatabaseVersion =
      new BooleanParameterKey(_allKeys, "AllowUnsupportedDatabaseVersion", false, false).withHideImplicit();

  /**
   * This sets whether unsupported JDBC drivers will be allowed to proceed at startup.
   */
  public static final BooleanParameterKey AllowUnsupportedJDBCDriver =
      new BooleanParameterKey(_allKeys, "AllowUnsupportedJDBCDriver", false, false).withHideImplicit();


  /**
   * The WorkQueueHistoryMaxDownload parameter defines the maximum number of rows to download for the ViewWorkQueueHistoryDialog.
   */
  public static final IntegerParameterKey WorkQueueHistoryMaxDownload =
      new IntegerParameterKey(_allKeys, "WorkQueueHistoryMaxDownload", false, 10000, 1, 525600);

  /**
   * This is the interval in minutes at which workflow statistics are collected.
   */
  public static final IntegerParameterKey WorkflowStatsIntervalMins =
      new IntegerParameterKey(_allKeys, "WorkflowStatsIntervalMins", false, 60);

  /**
   * The InputHelpTextOnMouseOver parameter defines whether an input help text is displayed on mouse over of the input element.  If it is null or false,
   * no help text is displayed on mouse over
   */
  public static final BooleanParameterKey InputHelpTextOnMouseOver =
      new BooleanParameterKey(_allKeys, "InputHelpTextOnMouseOver", false, true);

  /**
   * Custom patterns used to restrict user input as they are entering it, for example, to only allow digits.
   * Each value must be a regex character group, for example \d for a pattern that matches only digits.
   */
  public static final StringParameterKey CustomPerCharacterRegex1 =
      new StringParameterKey(_allKeys, "CustomPerCharacterRegex1", false, null, null, false).nullOK().withHideImplicit(); // no default: must be explicitly set to restrict input

  /**
   * This is the second of the two per-character input restriction patterns, and its arguments
   * match CustomPerCharacterRegex1 except for the name. Per the comment on
   * CustomPerCharacterRegex1, the value must be a regex character group, for example \d to accept
   * digits only. The default is null, so no restriction applies until a value is set explicitly.
   * withHideImplicit is applied here as it is on the first pattern.
   */
  public static final StringParameterKey CustomPerCharacterRegex2 =
      new StringParameterKey(_allKeys, "CustomPerCharacterRegex2", false, null, null, false).nullOK().withHideImplicit(); // no default: must be explicitly set to restrict input

  /**
   * The PrintPageHeight property defines the page height in inches.
   */
  public static final StringParameterKey PrintPageHeight =
      new StringParameterKey(_allKeys, "PrintPageHeight", false, "8.5in");

  /**
   * The PrintPageWidth property defines the page width in inches.
   */
  public static final StringParameterKey PrintPageWidth =
      new StringParameterKey(_allKeys, "PrintPageWidth", false, "11in");

  /**
   * The PrintMarginTop property defines the Top margin in inches.
   */
  public static final StringParameterKey PrintMarginTop =
      new StringParameterKey(_allKeys, "PrintMarginTop", false, "0.5in");

  /**
   * The PrintMarginBottom property defines the Bottom margin in inches.
   */
  public static final StringParameterKey PrintMarginBottom =
      new StringParameterKey(_allKeys, "PrintMarginBottom", false, "0.5in");

  /**
   * The PrintMarginLeft property defines the Left margin in inches.
   */
  public static final StringParameterKey PrintMarginLeft =
      new StringParameterKey(_allKeys, "PrintMarginLeft", false, "1in");

  /**
   * The PrintMarginRight property defines the Right margin in inches.
   */
  public static final StringParameterKey PrintMarginRight =
      new StringParameterKey(_allKeys, "PrintMarginRight", false, "1in");

  /**
   * The PrintFontSize property defines the Default text font size in points.
   */
  public static final StringParameterKey PrintFontSize =
      new StringParameterKey(_allKeys, "PrintFontSize", false, "10pt");

  /**
   * The PrintHeaderFontSize property defines the Header section font size in points.
   */
  public static final StringParameterKey PrintHeaderFontSize =
      new StringParameterKey(_allKeys, "PrintHeaderFontSize", false, "16pt");

  /**
   * The PrintListViewFontSize property defines the ListView text font size in points.
   */
  public static final StringParameterKey PrintListViewFontSize =
      new StringParameterKey(_allKeys, "PrintListViewFontSize", false, "10pt");

  /**
   * The PrintLineHeight property defines the Default line height, giving it some "breathing space".
   */
  public static final StringParameterKey PrintLineHeight =
      new StringParameterKey(_allKeys, "PrintLineHeight", false, "14pt");

  /**
   * The PrintFontFamilyName property defines the Font-family name used when generating PDFs. You may also specify a specific font name like Helvetica, Arial, Times New Roman, etc..
   */
  public static final StringParameterKey PrintFontFamilyName =
      new StringParameterKey(_allKeys, "PrintFontFamilyName", false, "sans-serif");

  /**
   * The PrintFOPUserConfigFile property defines the Apache FOP user configuration file.
   */
  public static final StringParameterKey PrintFOPUserConfigFile =
      new StringParameterKey(_allKeys, "PrintFOPUserConfigFile", false, "");

  /**
   * The PrintDefaultBaseFileName property defines the default filename of downloaded printables.
   */
  public static final StringParameterKey PrintDefaultBaseFileName =
      new StringParameterKey(_allKeys, "PrintDefaultBaseFileName", false, "Print", null, true);

  /**
   * The PrintPdfDefaultBaseFileExtension property defines the default file extension for the PDF printables.
   */
  public static final StringParameterKey PrintPdfDefaultBaseFileExtension =
      new StringParameterKey(_allKeys, "PrintPdfDefaultBaseFileExtension", false, "pdf", null, true);

  /**
   * The PrintPdfMimeType property defines the MIME type for the PDF printables.
   */
  public static final StringParameterKey PrintPdfMimeType =
      new StringParameterKey(_allKeys, "PrintPdfMimeType", false, "application/pdf", null, true);

  /**
   * The PrintCsvDefaultBaseFileExtension property defines the default file extension for the CSV printables.
   */
  public static final StringParameterKey PrintCsvDefaultBaseFileExtension =
      new StringParameterKey(_allKeys, "PrintCsvDefaultBaseFileExtension", false, "csv", null, true);

  /**
   * The PrintCsvMimeType property defines the MIME type for the CSV printables.
   */
  public static final StringParameterKey PrintCsvMimeType =
      new StringParameterKey(_allKeys, "PrintCsvMimeType", false, "application/excel", null, true);

  /**
   * The PrintMaxPDFInputFileSize property defines the maximum size of source HTML to convert to PDF.
   * Set to -1 to disable checking.
   */
  public static final IntegerParameterKey PrintMaxPDFInputFileSize =
      new IntegerParameterKey(_allKeys, "PrintMaxPDFInputFileSize", false, -1);

  /**
   * The PrintListViewBlockSize property defines the block size of each ListView HTML page retrieved.
   */
  public static final IntegerParameterKey PrintListViewBlockSize =
      new IntegerParameterKey(_allKeys, "PrintListViewBlockSize", false, 20);

  /**
   * The PrintMaxNestedListViewSize property defines the maximum size of nested listviews that will be printed.
   */
  public static final IntegerParameterKey PrintMaxNestedListViewSize =
      new IntegerParameterKey(_allKeys, "PrintMaxNestedListViewSize", false, 100);

  /**
   * Enables destruction of personal data.
   */
  public static final BooleanParameterKey PersonalDataDestructionEnabled =
      new BooleanParameterKey(_allKeys, "PersonalDataDestructionEnabled", false, false);

  /**
   * Age of contact destruction requests before their results are purged.
   */
  public static final IntegerParameterKey ContactDestructionRequestAgeForPurgingResults =
      new IntegerParameterKey(_allKeys, "ContactDestructionRequestAgeForPurgingResults", false, 10, 0, null);

  /**
   *  Enables archiving in this app. Once enabled, it cannot be switched from true back to false.
   */
  public static final BooleanParameterKey ArchiveEnabled =
            new BooleanParameterKey(_allKeys, "ArchiveEnabled", false, false).withSemiPermanent(new TrueToFalseTransitionDisallowed());

  /**
   * The ProfilerDataPurgeDaysOld is the number of days old the profiler data should be before it is purged.
   */
  public static final IntegerParameterKey ProfilerDataPurgeDaysOld =
      new IntegerParameterKey(_allKeys, "ProfilerDataPurgeDaysOld", false, 30);

  /**
   * The length of time, in days, of workflow information to retain in the system.
   */
  public static final IntegerParameterKey WorkflowPurgeDaysOld =
          new IntegerParameterKey(_allKeys, "WorkflowPurgeDaysOld", false, 60);

  /**
   * The length of time, in days, of workflow logs to retain in the system.  This value is used by the
   * workflow log purging routine.
   */
  public static final IntegerParameterKey WorkflowLogPurgeDaysOld =
          new IntegerParameterKey(_allKeys, "WorkflowLogPurgeDaysOld", false, 30);

  /**
   * The row limit used by the workflow log purge process.
   */
  public static final IntegerParameterKey WorkflowLogPurgeRowLimit = new IntegerParameterKey(_allKeys, "WorkflowLogPurgeRowLimit", false, 250000, 0, 1000000);

  /**
   * This enables debug logging for the workflow log purge process
   */
  public static final BooleanParameterKey WorkflowLogDebug =
          new BooleanParameterKey(_allKeys, "WorkflowLogDebug", false, false);

  /**
   * This parameter specifies the number of days of BatchProcessHistory to keep.
   * BatchProcessHistories that are older will be purged when running process history purge.
   */
  public static final IntegerParameterKey BatchProcessHistoryPurgeDaysOld =
      new IntegerParameterKey(_allKeys, "BatchProcessHistoryPurgeDaysOld", false, 45);

  /**
   * This parameter specifies if PopulateSearchColumns should use the /*+ enable_parallel_dml *&#47; hint.
   */
  public static final BooleanParameterKey BatchProcessPopulateSearchColumnsParallelDML =
          new BooleanParameterKey(_allKeys, "BatchProcessPopulateSearchColumnsParallelDML", false, true);

  /**
   * This parameter specifies the number of days of instrumented worker information to keep.
   */
  public static final IntegerParameterKey InstrumentedWorkerInfoPurgeDaysOld =
      new IntegerParameterKey(_allKeys, "InstrumentedWorkerInfoPurgeDaysOld", false, 45);

  /**
   * This parameter specifies how old in days the ClusterMember records must be to be considered
   * for purging.
   */
  public static final IntegerParameterKey ClusterMemberPurgeDaysOld =
      new IntegerParameterKey(_allKeys, "ClusterMemberPurgeDaysOld", false, 30, 1, null, true);

  /**
   * This parameter specifies for how long we should delay failing over
   * if the clock has jumped forward.
   */
  public static final IntegerParameterKey ClusterClockChangeDelaySeconds =
      new IntegerParameterKey(_allKeys, "ClusterClockChangeDelaySeconds", false, 30, 0, null, true);

  /**
   * The TransactionIdPurgeDaysOld is the number of days old the TransactionID row is before being purged.
   */
  public static final IntegerParameterKey TransactionIdPurgeDaysOld =
          new IntegerParameterKey(_allKeys, "TransactionIdPurgeDaysOld", false, 30);

  /**
   * Determines whether the primary entity will be locked while handling messages
   */
  public static final BooleanParameterKey LockPrimaryEntityDuringMessageHandling =
          new BooleanParameterKey(_allKeys, "LockPrimaryEntityDuringMessageHandling", false, true);

  /**
   * Determines whether the primary entity is locked during distributed message request handling.
   */
  public static final BooleanParameterKey LockDuringDistributedMessageRequestHandling =
          new BooleanParameterKey(_allKeys, "LockDuringDistributedMessageRequestHandling", false, false);

  /**
   * Determines whether the Oracle hints are included in the message queries.
   */
  public static final BooleanParameterKey UseOracleHintsOnMessageQueries =
          new BooleanParameterKey(_allKeys, "UseOracleHintsOnMessageQueries", false, true);

  /**
   * The PostgreSQL random_page_cost set for a query run with the encourage-sequential-scan optimizer.
   */
  public static final DoubleParameterKey PostgresqlEfssRandomPageCost =
          new DoubleParameterKey(_allKeys, "PostgresqlEfssRandomPageCost", false, 100.0, 0.0, null);

  /**
   * Comma delimited list of optional hints used in the bulk insert select query.
   */
  public static final ListParameterKey BulkInsertSelectCardinalityEstimatorHint =
          new ListParameterKey(_allKeys, "BulkInsertSelectCardinalityEstimatorHint", false, "");

  /**
   * Adds additional data type checking where warnings are issued for incoming values which are too large for their slots
   */
  public static final BooleanParameterKey StrictDataTypes =
          new BooleanParameterKey(_allKeys, "StrictDataTypes", false, false);


  /**
   * The currently enabled encryption plugin. The name should match the plugin name defined in the plugins
   * registry. Leave this value empty (set to null) to disable encryption.
   */
  public static final StringParameterKey CurrentEncryptionPlugin =
      new StringParameterKey(_allKeys, "CurrentEncryptionPlugin", false, null, null, false).nullOK();

  /**
   * The number of seconds to block while waiting for a plugin to indicate they are ready.
   */
  public static final IntegerParameterKey PluginStartupTimeout =
      new IntegerParameterKey(_allKeys, "PluginStartupTimeout", false, 60);


  /**
   * The default IEncryption plugin used for XML export. This is a null-able field.
   */
  public static final StringParameterKey DefaultXmlExportIEncryptionId =
      new StringParameterKey(_allKeys, "DefaultXmlExportIEncryptionId", false, null, null, false).nullOK();

  /**
   * Available web services.
   */
  public static final StringParameterKey WebservicesConfigParamAvailableServices =
      new StringParameterKey(_allKeys, "WebservicesAvailableServices", false, "", null, false);

 /**
  * Whether to hide WsiWebservicesServlet service list page 
  * */
  public static final BooleanParameterKey WebservicesConfigParamHideServiceListPage =
     new BooleanParameterKey(_allKeys, "WebservicesHideListPage", false, Boolean.FALSE, null, false);

  /**
   * This is a list of known links in the domain graph which have issues but should not stop checking.
   */
  public static final ListParameterKey KnownLinksWithIssues =
          new ListParameterKey(_allKeys, "DomainGraphSafeLinks", false, "");

  /**
   * This is a list of tables which aren't known to be reachable from a root table.
   */
  public static final ListParameterKey KnownUnreachableTables =
          new ListParameterKey(_allKeys, "DomainGraphKnownUnreachableTables", false, "");
  
   /**
   * IdentifyQueryBuilderViaComments defines whether SQL comments with the query builder key will be included.
   */
  public static final BooleanParameterKey IdentifyQueryBuilderViaComments =
          new BooleanParameterKey(_allKeys, "IdentifyQueryBuilderViaComments", false, true, null, false);
  
   /**
   * IdentifyORMLayerViaComments defines whether SQL comments with the query layer will be included.
   */
  public static final BooleanParameterKey IdentifyORMLayerViaComments =
          new BooleanParameterKey(_allKeys, "IdentifyORMLayerViaComments", false, false, null, false);

  /**
   * The PDFMergeHandlerLicenseKey configures the license used for the PDF merge handler.
   */
    public static final StringParameterKey PDFMergeHandlerLicenseKey =
            new StringParameterKey(_allKeys, "PDFMergeHandlerLicenseKey", false, "");
  /**
   * Defines whether the document content source should be called again after a rollback.
   */
  public static final BooleanParameterKey ReCallDocumentContentSourceAfterRollback =
          new BooleanParameterKey(_allKeys, "ReCallDocumentContentSourceAfterRollback", false, (Boolean) null, null, false)
                  .nullOK();

  /**
   * The MaxAllowedDate parameter is used by the Scripted Rule Engine to specify the latest date for which PL will do
   * effective dated calculations when going forward in time. Must be in the format yyyy-MM-dd
   * (e.g. "2013-09-27")
   */
  public static final DateParameterKey MaxAllowedDate =
          new DateParameterKey(_allKeys, "MaxAllowedDate", true, "2200-12-31");

  /**
   * The MinAllowedDate parameter is used by the Scripted Rule Engine to specify the earliest date for which PL will do
   * effective dated calculations when going backward in time. Must be in the format yyyy-MM-dd
   * (e.g. "2013-09-27")
   */
  public static final DateParameterKey MinAllowedDate =
          new DateParameterKey(_allKeys, "MinAllowedDate", true, "1800-01-01");


  /**
   * FreeTextSearchEnabled indicates whether any free text search functionality should be available anywhere in the system.
   */
  public static final BooleanParameterKey FreeTextSearchEnabled =
          new BooleanParameterKey(_allKeys, "FreeTextSearchEnabled", true, false);

  /**
   * The number of threads used by the consistency checker.
   */
  public static final IntegerParameterKey ConsistencyCheckerThreads =
          new IntegerParameterKey(_allKeys, "ConsistencyCheckerThreads", false, 1);

  /**
   * Overrides the language used for searching. Permanent once set; may be null.
   */
  public static final StringParameterKey SearchLanguageOverride =
      new StringParameterKey(_allKeys, "SearchLanguageOverride", false, null, null, false).nullOK().withPermanent();

  /**
   * FinalDocumentsNotEditable indicates that the final status should prevent un-finalizing.
   */
  public static final BooleanParameterKey FinalDocumentsNotEditable =
          new BooleanParameterKey(_allKeys, "FinalDocumentsNotEditable", false, true);

  /**
   * WebUIAJAXTimeout specifies the AJAX time-out period. Setting the value to -1 results in infinite time-out period.
   */
  public static final IntegerParameterKey WebUIAJAXTimeout =
          new IntegerParameterKey(_allKeys, "WebUIAJAXTimeout", false, 600);

  /** The SerializationWhitelistEnabled determines whether gosu session state serialization should use
   *  whitelisted type names when deserializing.
   */
  public static final BooleanParameterKey SerializationWhitelistEnabled =
          new BooleanParameterKey(_allKeys, "SerializationWhitelistEnabled", true, true);

  /** The DisableSequenceUtil defines whether the sequenceUtil will be disabled.
   */
  public static final BooleanParameterKey DisableSequenceUtil =
          new BooleanParameterKey(_allKeys, "DisableSequenceUtil", true, false);

  /* Specifies config options related to user and group access for a given instance.
  * */
  public static final EnumParameterKey<ExternalUserAccessMode> ExternalUserAccess = new EnumParameterKey<ExternalUserAccessMode>(_allKeys, "ExternalUserAccess", false, ExternalUserAccessMode.FULLYRESTRICTED, null, false, ExternalUserAccessMode.class).
              withSemiPermanent(new ExternalUserAccessModeTransitionCheck());

  /*
  * The ScopedVariableSupportedForAllCapturedRequests defines whether scoped variables are supported for all captured requests.
  */
  public static final BooleanParameterKey ScopedVariableSupportedForAllCapturedRequests =
      new BooleanParameterKey(_allKeys, "ScopedVariableSupportedForAllCapturedRequests", false, false);

  /*
  Enables the configuration service.
   */
  public static final BooleanParameterKey ConfigurationServiceEnabled =
        new BooleanParameterKey(_allKeys, "ConfigurationServiceEnabled", false, false);

  /**
   * Enables importing user data.
   */
  public static final BooleanParameterKey ImportUserDataEnabled =
        new BooleanParameterKey(_allKeys, "ImportUserDataEnabled", false, false).withDynamic();

  /**
   * Enables exporting user data.
   */
  public static final BooleanParameterKey ExportUserDataEnabled =
        new BooleanParameterKey(_allKeys, "ExportUserDataEnabled", false, false).withDynamic();

  /**
     * The maximum size of data to export for XML export
     */
  public static final IntegerParameterKey MaximumXmlExportSize =
        new IntegerParameterKey(_allKeys, "MaximumXmlExportSize", false, 300);

  /**
   * Controls which locales are used by the workflow provided bundle.
   */
  public static final StringParameterKey WorkflowProvidedStepLocalizationLocales =
      new StringParameterKey(_allKeys, "WorkflowProvidedStepLocalizationLocales", true, "zh_CN,de,es,pt,fr,ru,ja,it,nl");

  /**
   * FrozenSetsEnabled indicates whether to use frozen sets instead of java arrays.
   * Once enabled, it cannot be switched from true back to false.
   */
  public static final BooleanParameterKey FrozenSetsEnabled =
      new BooleanParameterKey(_allKeys, "FrozenSetsEnabled", false, false).withSemiPermanent(new TrueToFalseTransitionDisallowed());

  /**
   * OverrideRESTSchemaWarnings sets the warning mode for producing REST Schemas
   */
  public static final EnumParameterKey<WarningMode> OverrideRESTSchemaWarnings =
      new EnumParameterKey<WarningMode>(_allKeys, "OverrideRESTSchemaWarnings", true, WarningMode.DEFAULT, null, false, WarningMode.class);

  /**
   * OverrideJSONSchemaWarnings sets the warning mode for producing JSON Schemas
   */
  public static final EnumParameterKey<WarningMode> OverrideJSONSchemaWarnings =
         new EnumParameterKey<WarningMode>(_allKeys, "OverrideJSONSchemaWarnings", true, WarningMode.DEFAULT, null, false, WarningMode.class);

  /**
   * OverrideJSONMappingWarnings sets the warning mode for producing JSON Mapping
   */
  public static final EnumParameterKey<WarningMode> OverrideJSONMappingWarnings =
      new EnumParameterKey<WarningMode>(_allKeys, "OverrideJSONMappingWarnings", true, WarningMode.DEFAULT, null, false, WarningMode.class);

  /**
   * If true, will display all bind variable values in SQL statements for both server log & profiler.
   */
  public static final BooleanParameterKey ShowAllSqlValuesInLogs =
        new BooleanParameterKey(_allKeys, "ShowAllSqlValuesInLogs", true, false);

  /**
   * If true, will display all bind variable values in SQL statements for profiler.
   */
  public static final BooleanParameterKey ShowAllSqlValuesInProfiler =
        new BooleanParameterKey(_allKeys, "ShowAllSqlValuesInProfiler", true, false);
  
  /**
  * If true, will track bundle writes for performance.
  */
  public static final BooleanParameterKey TrackBundleWritesForPerf = 
        new BooleanParameterKey(_allKeys, "TrackBundleWritesForPerf", true, false);
  
  /**If true, will display all bind select variable values in SQL statements for profiler.
   */
  public static final BooleanParameterKey ShowAllSqlSelectValuesInProfiler = 
        new BooleanParameterKey(_allKeys, "ShowAllSqlSelectValuesInProfiler", true, false);

   /*
  * Additional sql data types whose values are always shown.
  */
  public static final SetParameterKey AdditionalSqlValueDataTypesToAlwaysShow = new SetParameterKey(_allKeys, "AdditionalSqlValueDataTypesToAlwaysShow", true, "");

  /**
   * If true, only allowed mime types can be uploaded through the UI.
   */
  public static final BooleanParameterKey WhiteListDocumentUploadMimeTypes =
          new BooleanParameterKey(_allKeys, "WhiteListDocumentUploadMimeTypes", false, false);
  
  /**
   * If true, the REST servlet configuration is preloaded during system start up.
   */
  public static final BooleanParameterKey PreloadRestServletConfig =
      new BooleanParameterKey(_allKeys, "PreloadRestServletConfig", true, false, null, false);

  /**
   * Enables strict validation of phone numbers.
   */
  public static final BooleanParameterKey PhoneNumberStrictValidation =
          new BooleanParameterKey(_allKeys, "PhoneNumberStrictValidation", false, false);

  /**
   * Enables the absolute maximum session length given by AbsoluteMaxSessionLength.
   */
  public static final BooleanParameterKey EnableAbsoluteMaxSessionLength =
          new BooleanParameterKey(_allKeys, "EnableAbsoluteMaxSessionLength", true, false);

  /**
   * The absolute maximum session length, used when EnableAbsoluteMaxSessionLength is true.
   */
  public static final IntegerParameterKey AbsoluteMaxSessionLength =
          new IntegerParameterKey(_allKeys, "AbsoluteMaxSessionLength", true, 600);

  /**
   * Returns the live map that every key constructor in this class received, not a copy, so any put
   * or remove made by a caller is seen by every later lookup through either accessor. Calling this
   * static method first forces the class to initialize, which runs every field initializer above
   * in textual order. An ordinary caller therefore sees a map built from all declared keys. A call
   * made while the class is still initializing, such as one reached from inside a key constructor,
   * sees only the keys constructed so far. Lookups through the returned map are case-insensitive
   * because it is a CiHashMap.
   */
  public static Map<String, ParameterKey> getKeyMap() {
    return _allKeys;
  }

  /**
   * Returns the very same map object as getKeyMap, so the two methods can be used interchangeably
   * and changes made through one are visible through the other. As with getKeyMap, entries are
   * keyed by each parameter's registered name string rather than its Java field name, and matching
   * ignores case.
   */
  public static Map<String, ParameterKey> getAllKeys() {
    return _allKeys;
  }

}
