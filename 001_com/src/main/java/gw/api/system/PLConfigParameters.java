/*
 * Declares the application's configuration parameters as static, typed key objects and gathers
 * them in one shared map. Each field builds a boolean, integer, string, time or list key from that
 * map, a string name, a boolean flag and usually a default value, and some fields chain further
 * settings onto the new key before storing it. Static fields initialize in textual order, so the
 * map is created first, and any key that refers to another key is declared after it. getKeyMap
 * hands out the map so callers can reach keys by their string name as well as by field.
 */
package gw.api.system;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.CaseInsensitiveHashMap;

import java.util.Map;

/**
 * All members are static. The class holds only the key constants and the map they are built with.
 */
@PublishInGosu
public class PLConfigParameters {
    /**
     * Shared registry passed to every key constructor below. It must stay declared above all key
     * fields: static initializers run top to bottom, so a key built earlier would be handed null.
     * The class itself never calls put. Only the key constructors receive the map, and the entries
     * are keyed by the string name given to them, which is not always the field name.
     */
    private static Map<String, ParameterKey> _allKeys = new CaseInsensitiveHashMap<String, ParameterKey>();

    /**
     * Private so the class is never instantiated. Keys are reached only through the static fields
     * and getKeyMap.
     */
    private PLConfigParameters() {
    }

    @Scriptable
    public static final BooleanParameterKey ForceUpgrade =
            new BooleanParameterKey(_allKeys, "ForceUpgrade", false, false);
    @Scriptable
    public static final BooleanParameterKey CacheActive =
            new BooleanParameterKey(_allKeys, "CacheActive", true, true);
    @Scriptable final
    public static IntegerParameterKey GlobalCacheSizePercent =
            new IntegerParameterKey(_allKeys, "GlobalCacheSizePercent", true, 15);
    /**
     * Built with the three-argument form, so no default is supplied, and nullOK is chained on. The
     * sibling GlobalCacheSizePercent instead gets a default of 15.
     */
    @Scriptable final
    public static IntegerParameterKey GlobalCacheSizeMegabytes =
            new IntegerParameterKey(_allKeys, "GlobalCacheSizeMegabytes", true).nullOK();
    /**
     * The five-argument integer form takes the default 60 followed by a trailing pair, 1 and 120,
     * that encloses it. withDynamic is chained on the new key. Because the result is assigned to
     * an IntegerParameterKey field, that call must return this type.
     */
    @Scriptable final
    public static IntegerParameterKey GlobalCacheStaleTimeMinutes =
            new IntegerParameterKey(_allKeys, "GlobalCacheStaleTimeMinutes", true, 60, 1, 120).withDynamic();
    /**
     * Here the default 15 equals the second value of the trailing pair (1, 15), so it sits at the
     * top of the enclosed span.
     */
    @Scriptable final
    public static IntegerParameterKey GlobalCacheReapingTimeMinutes =
            new IntegerParameterKey(_allKeys, "GlobalCacheReapingTimeMinutes", true, 15, 1, 15);
    @Scriptable final
    public static IntegerParameterKey GlobalCacheActiveTimeMinutes =
            new IntegerParameterKey(_allKeys, "GlobalCacheActiveTimeMinutes", true, 5, 1, 15);
    /**
     * The trailing pair starts at 2 rather than 1: the default 30 lies within 2..120.
     */
    @Scriptable final
    public static IntegerParameterKey GlobalCacheStatsWindowMinutes =
            new IntegerParameterKey(_allKeys, "GlobalCacheStatsWindowMinutes", true, 30, 2, 120);
    /**
     * Default of 7 days, within the trailing pair 2..365.
     */
    @Scriptable final
    public static IntegerParameterKey GlobalCacheStatsRetentionPeriodDays =
            new IntegerParameterKey(_allKeys, "GlobalCacheStatsRetentionPeriodDays", true, 7, 2, 365);

    /**
     * withPermanent is chained on. The default is written as language and country joined by an
     * underscore.
     */
    @Scriptable final
    public static StringParameterKey DefaultApplicationLocale =
            new StringParameterKey(_allKeys, "DefaultApplicationLocale", true, "en_US").withPermanent();

    /**
     * The default currency code is lowercase, unlike the uppercase "SINGLE" used by the next key.
     */
    @Scriptable final
    public static StringParameterKey DefaultApplicationCurrency =
            new StringParameterKey(_allKeys, "DefaultApplicationCurrency", true, "usd").withPermanent();

    @Scriptable final
    public static StringParameterKey MulticurrencyDisplayMode =
            new StringParameterKey(_allKeys, "MulticurrencyDisplayMode", false, "SINGLE");

    /**
     * Time keys take their default as 12-hour text with an AM/PM suffix, not as a numeric value.
     */
    @Scriptable final
    public static TimeParameterKey BusinessDayDemarcation =
            new TimeParameterKey(_allKeys, "BusinessDayDemarcation", true, "12:00 AM");

    /**
     * Together with BusinessDayEnd, the defaults 8:00 AM and 5:00 PM span nine hours.
     */
    @Scriptable final
    public static TimeParameterKey BusinessDayStart =
            new TimeParameterKey(_allKeys, "BusinessDayStart", true, "8:00 AM");

    @Scriptable final
    public static TimeParameterKey BusinessDayEnd =
            new TimeParameterKey(_allKeys, "BusinessDayEnd", true, "5:00 PM");

    /**
     * The week end is given as a day-name string. It is separate from the seven boolean day flags
     * that follow.
     */
    @Scriptable final
    public static StringParameterKey BusinessWeekEnd =
            new StringParameterKey(_allKeys, "BusinessWeekEnd", true, "Friday");

    /**
     * Of the seven day flags, only Saturday and Sunday default to false. That leaves Monday
     * through Friday, five days, which agrees with BusinessWeekEnd defaulting to Friday.
     */
    @Scriptable final
    public static BooleanParameterKey IsSundayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsSundayBusinessDay", true, false);

    @Scriptable final
    public static BooleanParameterKey IsMondayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsMondayBusinessDay", true, true);

    @Scriptable final
    public static BooleanParameterKey IsTuesdayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsTuesdayBusinessDay", true, true);

    @Scriptable final
    public static BooleanParameterKey IsWednesdayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsWednesdayBusinessDay", true, true);

    @Scriptable final
    public static BooleanParameterKey IsThursdayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsThursdayBusinessDay", true, true);

    @Scriptable final
    public static BooleanParameterKey IsFridayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsFridayBusinessDay", true, true);

    @Scriptable final
    public static BooleanParameterKey IsSaturdayBusinessDay =
            new BooleanParameterKey(_allKeys, "IsSaturdayBusinessDay", true, false);

    /**
     * The default is an empty string, and nullOK is not chained here.
     */
    @Scriptable final
    public static StringParameterKey HolidayList =
            new StringParameterKey(_allKeys, "HolidayList", true, "");

    /**
     * The null in the last position shows that the five-argument integer form takes reference
     * types, so either end of the pair can be left open. Here the pair is -1 with no second value,
     * and the default 3 is above -1.
     */
    @Scriptable final
    public static IntegerParameterKey FailedAttemptsBeforeLockout =
            new IntegerParameterKey(_allKeys, "FailedAttemptsBeforeLockout", false, 3, -1, null);

    /**
     * The default is a single-character string.
     */
    @Scriptable
    public static final StringParameterKey InputMaskPlaceholderCharacter =
            new StringParameterKey(_allKeys, "InputMaskPlaceholderCharacter", false, ".");

    /**
     * Default 15, with the pair 1 and null, so only the lower end is set.
     */
    @Scriptable final
    public static IntegerParameterKey ListViewPageSizeDefault =
            new IntegerParameterKey(_allKeys, "ListViewPageSizeDefault", false, 15, 1, null);

    /**
     * The three-argument string form supplies no default. nullOK is chained on, as for
     * WizardPrevShortcut below.
     */
    @Scriptable final
    public static StringParameterKey WizardNextShortcut =
            new StringParameterKey(_allKeys, "WizardNextShortcut", false).nullOK();

    @Scriptable final
    public static StringParameterKey WizardPrevShortcut =
            new StringParameterKey(_allKeys, "WizardPrevShortcut", false).nullOK();

    /**
     * This key has an explicit default of false and still chains nullOK.
     */
    @Scriptable final
    public static BooleanParameterKey WizardPrevNextButtonsVisible =
            new BooleanParameterKey(_allKeys, "WizardPrevNextButtonsVisible", false, false).nullOK();

    /**
     * The default 0 equals the first value of the pair (0, null).
     */
    @Scriptable final
    public static IntegerParameterKey LoginRetryDelay =
            new IntegerParameterKey(_allKeys, "LoginRetryDelay", false, 0, 0, null);

    /**
     * The default -1 equals the first value of the pair (-1, null), the same -1 that
     * FailedAttemptsBeforeLockout uses as its first value.
     */
    @Scriptable final
    public static IntegerParameterKey LockoutPeriod =
            new IntegerParameterKey(_allKeys, "LockoutPeriod", false, -1, -1, null);

    /**
     * The defaults are 8 here and 16 for MaxPasswordLength. Each key has its own pair (0, null),
     * declared independently of the other.
     */
    @Scriptable final
    public static IntegerParameterKey MinPasswordLength =
            new IntegerParameterKey(_allKeys, "MinPasswordLength", false, 8, 0, null);

    @Scriptable final
    public static IntegerParameterKey MaxPasswordLength =
            new IntegerParameterKey(_allKeys, "MaxPasswordLength", false, 16, 0, null);

    @Scriptable final
    public static BooleanParameterKey EnableInternalDebugTools =
            new BooleanParameterKey(_allKeys, "EnableInternalDebugTools", true, false);

    @Scriptable final
    public static StringParameterKey SmokeTestScriptDirs =
            new StringParameterKey(_allKeys, "SmokeTestScriptDirs", true, "");

    /**
     * The four-argument integer form: default 120 with no trailing pair.
     */
    @Scriptable final
    public static IntegerParameterKey TreeViewRefresh =
            new IntegerParameterKey(_allKeys, "TreeViewRefresh", false, 120);

    @Scriptable final
    public static StringParameterKey UnrestrictedUserName =
            new StringParameterKey(_allKeys, "UnrestrictedUserName", false, "su");

    @Scriptable final
    public static BooleanParameterKey ResourcesMutable =
            new BooleanParameterKey(_allKeys, "ResourcesMutable", false, true);

    @Scriptable final
    public static BooleanParameterKey RetainDebugInfo =
            new BooleanParameterKey(_allKeys, "RetainDebugInfo", false, false);

    @Scriptable
    public static final BooleanParameterKey UnreachableCodeDetection =
            new BooleanParameterKey(_allKeys, "UnreachableCodeDetection", false, true);

    @Scriptable
    public static final BooleanParameterKey WarnOnInplicitCoercion =
            new BooleanParameterKey(_allKeys, "WarnOnInplicitCoercion", false, true);

    /**
     * Default 100, with the pair 0 and null.
     */
    @Scriptable final
    public static IntegerParameterKey KeyGeneratorRangeSize =
            new IntegerParameterKey(_allKeys, "KeyGeneratorRangeSize", false, 100, 0, null);
            
    /**
     * ClusteringEnabled must stay above the cluster keys that pass it to dependsOn. Referring to a
     * static field by simple name in an initializer above its declaration is a compile-time error.
     */
    @Scriptable final
    public static BooleanParameterKey ClusteringEnabled =
            new BooleanParameterKey(_allKeys, "ClusteringEnabled", true, false);        
    @Scriptable final
    public static StringParameterKey ClusterMulticastAddress =
             new StringParameterKey(_allKeys, "ClusterMulticastAddress", true, "228.9.9.9");
    /**
     * Default 1, pair (0, null). dependsOn is chained with the ClusteringEnabled key declared
     * above.
     */
    @Scriptable final
    public static IntegerParameterKey ClusterMulticastTTL =
             new IntegerParameterKey(_allKeys, "ClusterMulticastTTL", true, 1, 0, null).dependsOn(ClusteringEnabled);
    /**
     * Both values of the pair are null, so neither end is set for the default 45566.
     */
    @Scriptable final
    public static IntegerParameterKey ClusterMulticastPort =
             new IntegerParameterKey(_allKeys, "ClusterMulticastPort", true, 45566, null, null).dependsOn(ClusteringEnabled);
    @Scriptable final
    public static BooleanParameterKey SchedulerEnabled =
            new BooleanParameterKey(_allKeys, "SchedulerEnabled", false, true).withDynamic();
    /**
     * This is the only key here whose Scriptable annotation carries the HIDDEN modifier. Its
     * default is passed as a literal null, which requires a Boolean object parameter. withDynamic
     * and then nullOK are chained on, in that order.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN) final
    public static BooleanParameterKey BatchServer =
            new BooleanParameterKey(_allKeys, "BatchServer", true, null).withDynamic().nullOK();

    @Scriptable final
    public static BooleanParameterKey ConfigVerificationEnabled =
            new BooleanParameterKey(_allKeys, "ConfigVerificationEnabled", true, true);
    /**
     * The four refresh-interval keys are in seconds, each with the pair (0, null). 600 seconds is
     * 10 minutes.
     */
    @Scriptable final
    public static IntegerParameterKey GroupCacheRefreshIntervalSecs =
            new IntegerParameterKey(_allKeys, "GroupCacheRefreshIntervalSecs", false, 600, 0, null);
    /**
     * 86400 seconds is 24 hours, or 60 × 60 × 24.
     */
    @Scriptable final
    public static IntegerParameterKey ZoneCacheRefreshIntervalSecs =
            new IntegerParameterKey(_allKeys, "ZoneCacheRefreshIntervalSecs", false, 86400, 0, null);
    @Scriptable final
    public static IntegerParameterKey ScriptParametersRefreshIntervalSecs =
            new IntegerParameterKey(_allKeys, "ScriptParametersRefreshIntervalSecs", false, 600, 0, null);
    @Scriptable final
    public static IntegerParameterKey ExchangeRatesCacheRefreshIntervalSecs =
            new IntegerParameterKey(_allKeys, "ExchangeRatesCacheRefreshIntervalSecs", false, 600, 0, null);
    @Scriptable final
    public static BooleanParameterKey DeprecatedEventGeneration =
            new BooleanParameterKey(_allKeys, "DeprecatedEventGeneration", false, false);

    /**
     * Three-argument form with no default. withRequired is chained on rather than nullOK. Compare
     * WizardNextShortcut, which pairs the same form with nullOK.
     */
    @Scriptable final
    public static StringParameterKey DefaultCountryCode =
            new StringParameterKey( _allKeys, "DefaultCountryCode",false ).withRequired();
    @Scriptable final
    public static BooleanParameterKey AssignmentQueuesEnabled =
            new BooleanParameterKey( _allKeys, "AssignmentQueuesEnabled",false, false);
            
    @Scriptable final
    public static BooleanParameterKey RestrictSearchesToPermittedItems =
            new BooleanParameterKey( _allKeys, "RestrictSearchesToPermittedItems",false, true);

    @Scriptable final
    public static BooleanParameterKey RestrictContactPotentialMatchToPermittedItems =
            new BooleanParameterKey( _allKeys, "RestrictContactPotentialMatchToPermittedItems",false, true);
            
    /**
     * Empty-string default, with the flag false.
     */
    @Scriptable final
    public static StringParameterKey DocumentTemplateDescriptorXSDLocation =
            new StringParameterKey( _allKeys, "DocumentTemplateDescriptorXSDLocation",false, "");

    /**
     * Option1 and Option2 default to empty strings. The ClusterProtocolStack default text contains
     * an ${option1} placeholder placed directly after the port value.
     */
    @Scriptable final
    public static StringParameterKey ClusterProtocolStackOption1 =
             new StringParameterKey(_allKeys, "ClusterProtocolStackOption1", true, "");
    @Scriptable final
    public static StringParameterKey ClusterProtocolStackOption2 =
             new StringParameterKey(_allKeys, "ClusterProtocolStackOption2", true, "");
    /**
     * The default text is a colon-separated chain of layers. Each layer may carry parenthesized,
     * semicolon-separated settings, and commas inside a setting separate list values, for example
     * 600,1200,2400,4800, where each value doubles the one before. The ${...} placeholders are
     * kept literally in this default, and this class does not fill them. The flag is false here,
     * unlike the other cluster keys, which pass true.
     */
    @Scriptable final
    public static StringParameterKey ClusterProtocolStack =
             new StringParameterKey(_allKeys, "ClusterProtocolStack",
                                    false,
                                    "UDP(mcast_addr=${multicastAddress};ip_ttl=${timeToLive};mcast_port=${port}${option1}):" +
							        "PING(timeout=2000;num_initial_members=4):" +
							        "MERGE2(max_interval=30000;min_interval=10000):" +
							        "FD(timeout=5000;max_tries=5):" +
							        "VERIFY_SUSPECT(timeout=1500):" +
								    "pbcast.NAKACK(gc_lag=50;retransmit_timeout=600,1200,2400,4800):" +
								    "UNICAST(timeout=600,1200,2400,4800):" +
							        "pbcast.STABLE(desired_avg_gossip=20000):" +
							        "FRAG:" +
							        "pbcast.GMS(join_timeout=3000;merge_timeout=10000;print_local_addr=true)");

    @Scriptable final
    public static IntegerParameterKey MemoryUsageMonitorIntervalMins =
            new IntegerParameterKey(_allKeys, "MemoryUsageMonitorIntervalMins", false, 15);

    @Scriptable
    public static final BooleanParameterKey ValidateGeoDataFileFormat =
            new BooleanParameterKey(_allKeys, "ValidateGeoDataFileFormat", true, true);

    @Scriptable final
    public static BooleanParameterKey EnableDownlinePermissions =
            new BooleanParameterKey(_allKeys, "EnableDownlinePermissions", false, true);

    @Scriptable final
    public static BooleanParameterKey AllowActiveXAutoInstall =
            new BooleanParameterKey(_allKeys, "AllowActiveXAutoInstall", false, true);

    @Scriptable final
    public static BooleanParameterKey AllowActiveX =
            new BooleanParameterKey(_allKeys, "AllowActiveX", false, true);

    @Scriptable final
    public static BooleanParameterKey DisplayDocumentEditUploadButtons =
            new BooleanParameterKey(_allKeys, "DisplayDocumentEditUploadButtons", false, true);

    @Scriptable final
    public static BooleanParameterKey UseElnovioActiveXControlToDisplayDocuments =
            new BooleanParameterKey(_allKeys, "UseElnovioActiveXControlToDisplayDocuments", false, true);

    /**
     * DefaultContentDispositionMode defaults to "attachment", while DocumentContentDispositionMode
     * below defaults to "inline". The two keys are independent.
     */
    @Scriptable final
    public static StringParameterKey DefaultContentDispositionMode =
            new StringParameterKey(_allKeys, "DefaultContentDispositionMode", false, "attachment");

    @Scriptable final
    public static StringParameterKey DocumentContentDispositionMode =
            new StringParameterKey(_allKeys, "DocumentContentDispositionMode", false, "inline");

    @Scriptable final
    public static IntegerParameterKey MaximumFileUploadSize =
            new IntegerParameterKey(_allKeys, "MaximumFileUploadSize", false, 20);

    /**
     * The three-argument form with no default. withRequired and then withMaxLength(9) are chained
     * on, and the field receives whatever the last call returns.
     */
    @Scriptable final
    public static StringParameterKey PublicIDPrefix =
            new StringParameterKey(_allKeys, "PublicIDPrefix", false).withRequired().withMaxLength(9);

    /**
     * Default 300 with the pair (1, null). The next key uses the four-argument form and has no
     * pair.
     */
    @Scriptable
    public static final IntegerParameterKey ProximitySearchOrdinalMaxDistance =
            new IntegerParameterKey(_allKeys, "ProximitySearchOrdinalMaxDistance", false, 300, 1, null);

    @Scriptable
    public static final IntegerParameterKey ProximityRadiusSearchDefaultMaxResultCount =
            new IntegerParameterKey(_allKeys, "ProximityRadiusSearchDefaultMaxResultCount", false, 1000);

    @Scriptable final
    public static BooleanParameterKey UseGeocodingInAddressBook =
            new BooleanParameterKey( _allKeys, "UseGeocodingInAddressBook", false, false );

    @Scriptable final
    public static BooleanParameterKey UseGeocodingInPrimaryApp =
            new BooleanParameterKey( _allKeys, "UseGeocodingInPrimaryApp", false, false );

    @Scriptable final
    public static BooleanParameterKey UseMetricDistancesByDefault =
            new BooleanParameterKey( _allKeys, "UseMetricDistancesByDefault", false, false );

    @Scriptable final
    public static BooleanParameterKey EnableAddressVerification =
            new BooleanParameterKey( _allKeys, "EnableAddressVerification", false, false );

    @Scriptable final
    public static BooleanParameterKey AddressVerificationFailureAsError =
            new BooleanParameterKey( _allKeys, "AddressVerificationFailureAsError", false, false );

    /**
     * WorkItemCreationBatchSize (100) and WorkItemRetryLimit (3) both use the four-argument
     * integer form with no trailing pair.
     */
    @Scriptable final
    public static IntegerParameterKey WorkItemCreationBatchSize =
            new IntegerParameterKey(_allKeys, "WorkItemCreationBatchSize", false, 100);

    @Scriptable final
    public static IntegerParameterKey WorkItemRetryLimit =
            new IntegerParameterKey(_allKeys, "WorkItemRetryLimit", false, 3);

    @Scriptable final
    public static StringParameterKey UISkin =
            new StringParameterKey(_allKeys, "UISkin", false, "Ocean" );

    @Scriptable
    public static final IntegerParameterKey AutocompleteLimit =
            new IntegerParameterKey(_allKeys, "AutocompleteLimit", false, 10);

    // Configurable global app shortcut preferences
    @Scriptable
    public static final StringParameterKey QuickJumpShortcut =
            new StringParameterKey(_allKeys, "QuickJumpShortcut", false, "/");

    /**
     * Shortcut defaults are single characters: "/" for QuickJumpShortcut and "A" here.
     */
    @Scriptable
    public static final StringParameterKey ActionsShortcut =
            new StringParameterKey(_allKeys, "ActionsShortcut", false, "A");

    @Scriptable final
    public static BooleanParameterKey AllowMultipleTabs =
            new BooleanParameterKey(_allKeys, "AllowMultipleTabs", false, false );

    @Scriptable final
    public static IntegerParameterKey TwoDigitYearThreshold =
            new IntegerParameterKey(_allKeys, "TwoDigitYearThreshold", false, 50);

    @Scriptable final
    public static IntegerParameterKey MaxBrowserHistoryItems =
            new IntegerParameterKey(_allKeys, "MaxBrowserHistoryItems", false, 5);

    /**
     * The default is a bare relative name, with no leading or trailing separator.
     */
    @Scriptable final
    public static StringParameterKey WebResourcesDir =
            new StringParameterKey(_allKeys, "WebResourcesDir", false, "resources");

    @Scriptable final
    public static BooleanParameterKey InstantaneousContactAutoSync =
            new BooleanParameterKey(_allKeys, "InstantaneousContactAutoSync", false, true);

    /**
     * Default 400, with no trailing pair.
     */
    @Scriptable final
    public static IntegerParameterKey ContactAutoSyncWorkItemChunkSize =
            new IntegerParameterKey(_allKeys, "ContactAutoSyncWorkItemChunkSize", false, 400);

    @Scriptable final
    public static BooleanParameterKey UseOldStylePreUpdate =
            new BooleanParameterKey(_allKeys, "UseOldStylePreUpdate", false, true);

    @Scriptable final
    public static BooleanParameterKey DiscardQueryPlansDuringStatsUpdateBatch =
            new BooleanParameterKey(_allKeys, "DiscardQueryPlansDuringStatsUpdateBatch", false, false);

    @Scriptable final
    public static BooleanParameterKey CollectHistogramsOnAllIndexedColumns =
            new BooleanParameterKey(_allKeys, "CollectHistogramsOnAllIndexedColumns", false, false);

    /**
     * Default 254, with no trailing pair.
     */
    @Scriptable final
    public static IntegerParameterKey BucketSizeForHistogramsOnAllIndexedColumns =
            new IntegerParameterKey(_allKeys, "BucketSizeForHistogramsOnAllIndexedColumns", false, 254);

    @Scriptable final
    public static BooleanParameterKey LegacyExternalEntityArraySupport =
            new BooleanParameterKey(_allKeys, "LegacyExternalEntityArraySupport", false, false);

    @Scriptable final
    public static BooleanParameterKey AllowUnsupportedDatabaseVersion =
            new BooleanParameterKey(_allKeys, "AllowUnsupportedDatabaseVersion", false, false);

    @Scriptable final
    public static BooleanParameterKey AllowUnsupportedJDBCDriver =
            new BooleanParameterKey(_allKeys, "AllowUnsupportedJDBCDriver", false, false);

    /**
     * Default 10000 within the pair 1..525600, the widest span declared in this class.
     */
    @Scriptable final
    public static IntegerParameterKey WorkQueueHistoryMaxDownload =
            new IntegerParameterKey(_allKeys, "WorkQueueHistoryMaxDownload", false, 10000, 1, 525600);

    @Scriptable final
    public static IntegerParameterKey WorkflowStatsIntervalMins =
            new IntegerParameterKey(_allKeys, "WorkflowStatsIntervalMins", false, 60);

    @Scriptable final
    public static BooleanParameterKey CheckSpellingOnChange =
            new BooleanParameterKey(_allKeys, "CheckSpellingOnChange", false, false);

    @Scriptable final
    public static BooleanParameterKey CheckSpellingOnDemand =
            new BooleanParameterKey(_allKeys, "CheckSpellingOnDemand", false, false);

    /**
     * This key has both an empty-string default and nullOK, so it sets a default and also chains
     * the null setting.
     */
    @Scriptable final
    public static StringParameterKey StyleReportURL =
            new StringParameterKey(_allKeys, "StyleReportURL", true, "").nullOK();

    @Scriptable final
    public static BooleanParameterKey InputHelpTextOnFocus =
            new BooleanParameterKey(_allKeys, "InputHelpTextOnFocus", false, true);

    @Scriptable final
    public static BooleanParameterKey InputHelpTextOnMouseOver =
            new BooleanParameterKey(_allKeys, "InputHelpTextOnMouseOver", false, true);

    //Printing using Apache FOP
    @Scriptable
    public static final StringParameterKey PrintPageHeight =
            new StringParameterKey(_allKeys, "PrintPageHeight", false, "8.5in");

    /**
     * With height 8.5in and width 11in, the default page is wider than it is tall.
     */
    @Scriptable
    public static final StringParameterKey PrintPageWidth =
            new StringParameterKey(_allKeys, "PrintPageWidth", false, "11in");

    /**
     * Margins default to 0.5in top and bottom and 1in left and right. On the default page that
     * leaves 11 − 2 = 9in of width and 8.5 − 1 = 7.5in of height inside the margins.
     */
    @Scriptable
    public static final StringParameterKey PrintMarginTop =
            new StringParameterKey(_allKeys, "PrintMarginTop", false, "0.5in");

    @Scriptable
    public static final StringParameterKey PrintMarginBottom =
            new StringParameterKey(_allKeys, "PrintMarginBottom", false, "0.5in");

    @Scriptable
    public static final StringParameterKey PrintMarginLeft =
            new StringParameterKey(_allKeys, "PrintMarginLeft", false, "1in");

    @Scriptable
    public static final StringParameterKey PrintMarginRight =
            new StringParameterKey(_allKeys, "PrintMarginRight", false, "1in");

    /**
     * Body and list-view text default to 10pt and headers to 16pt. The 14pt line height leaves 4pt
     * more than the 10pt body size.
     */
    @Scriptable
    public static final StringParameterKey PrintFontSize =
            new StringParameterKey(_allKeys, "PrintFontSize", false, "10pt");

    @Scriptable final
    public static StringParameterKey PrintHeaderFontSize =
            new StringParameterKey(_allKeys, "PrintHeaderFontSize", false, "16pt");

    @Scriptable
    public static final StringParameterKey PrintListViewFontSize =
            new StringParameterKey(_allKeys, "PrintListViewFontSize", false, "10pt");

    @Scriptable
    public static final StringParameterKey PrintLineHeight =
            new StringParameterKey(_allKeys, "PrintLineHeight", false, "14pt");

    @Scriptable
    public static final StringParameterKey PrintFontFamilyName =
            new StringParameterKey(_allKeys, "PrintFontFamilyName", false, "sans-serif");

    /**
     * Empty-string default, like other path-style keys here.
     */
    @Scriptable
    public static final StringParameterKey PrintFOPUserConfigFile =
            new StringParameterKey(_allKeys, "PrintFOPUserConfigFile", false, "");

    /**
     * The default is -1, with no trailing pair.
     */
    @Scriptable
    public static final IntegerParameterKey PrintMaxPDFInputFileSize =
            new IntegerParameterKey(_allKeys, "PrintMaxPDFInputFileSize", false, -1);

    /**
     * PrintListViewBlockSize (20) and PrintMaxNestedListViewSize (100) use the four-argument form.
     */
    @Scriptable
    public static final IntegerParameterKey PrintListViewBlockSize =
            new IntegerParameterKey(_allKeys, "PrintListViewBlockSize", false, 20);

    @Scriptable
    public static final IntegerParameterKey PrintMaxNestedListViewSize =
            new IntegerParameterKey(_allKeys, "PrintMaxNestedListViewSize", false, 100);

    @Scriptable final
    public static BooleanParameterKey ArchiveEnabled =
            new BooleanParameterKey(_allKeys, "ArchiveEnabled", false, false);

    /**
     * The purge-age keys default to 30, 60, 30, 45 and 45 days, in declaration order.
     */
    @Scriptable final
    public static IntegerParameterKey ProfilerDataPurgeDaysOld =
            new IntegerParameterKey(_allKeys, "ProfilerDataPurgeDaysOld", false, 30);

    @Scriptable
    public static final IntegerParameterKey WorkflowPurgeDaysOld =
            new IntegerParameterKey(_allKeys, "WorkflowPurgeDaysOld", false, 60);

    @Scriptable
    public static final IntegerParameterKey WorkflowLogPurgeDaysOld =
            new IntegerParameterKey(_allKeys, "WorkflowLogPurgeDaysOld", false, 30);

    @Scriptable
    public static final IntegerParameterKey BatchProcessHistoryPurgeDaysOld =
            new IntegerParameterKey(_allKeys, "BatchProcessHistoryPurgeDaysOld", false, 45);

    @Scriptable
    public static final IntegerParameterKey InstrumentedWorkerInfoPurgeDaysOld =
            new IntegerParameterKey(_allKeys, "InstrumentedWorkerInfoPurgeDaysOld", false, 45);

    /**
     * The string name is all lowercase, matching its field name exactly.
     */
    @Scriptable final
    public static BooleanParameterKey testtables =
            new BooleanParameterKey(_allKeys, "testtables", false, false);

    @Scriptable final
    public static BooleanParameterKey ShouldSynchUserRolesInLDAP =
            new BooleanParameterKey(_allKeys, "ShouldSynchUserRolesInLDAP", false, false);

    // parameter to control whether to use the experimental browser performance improvements
    @Scriptable final
    public static BooleanParameterKey ExperimentalBrowserPerf =
            new BooleanParameterKey(_allKeys, "ExperimentalBrowserPerf", false, false);

    @Scriptable final
    public static BooleanParameterKey LockPrimaryEntityDuringMessageHandling =
            new BooleanParameterKey(_allKeys, "LockPrimaryEntityDuringMessageHandling", false, true);

    @Scriptable final
    public static BooleanParameterKey StrictDataTypes =
            new BooleanParameterKey(_allKeys, "StrictDataTypes", false, false);

    /**
     * The default is a plain name string. This class does not resolve it to anything.
     */
    @Scriptable final
    public static StringParameterKey CurrentEncryptionPlugin =
            new StringParameterKey(_allKeys, "CurrentEncryptionPlugin", false, "IEncryption");

    // Stored under a key that differs from the field name
    @Scriptable final
    public static BooleanParameterKey IgnoreSoapWebServiceNamespaceCollisions =
            new BooleanParameterKey(_allKeys, "AllowSoapWebServiceReferenceNamespaceCollisions", false, false);

    @Scriptable final
    public static BooleanParameterKey UseSafeBundleForWebServiceOperations =
            new BooleanParameterKey(_allKeys, "UseSafeBundleForWebServiceOperations", false, false);

    /**
     * Declared as a string key with an empty default, not as a boolean.
     */
    @Scriptable
    public static final StringParameterKey UseDbResourceMgrCancelSql =
            new StringParameterKey(_allKeys, "UseDbResourceMgrCancelSql", false, "");

    /**
     * List keys take their default as a single string, here empty. The stored name carries a
     * "DomainGraph" prefix that the field name drops, so the map entry is under the longer name.
     * The same holds for KnownUnreachableTables below.
     */
    @Scriptable final
    public static ListParameterKey KnownLinksWithIssues =
            new ListParameterKey(_allKeys, "DomainGraphKnownLinksWithIssues", false, "");

    @Scriptable final
    public static ListParameterKey KnownUnreachableTables =
            new ListParameterKey(_allKeys, "DomainGraphKnownUnreachableTables", false, "");

    /**
     * This is the only boolean key here built with the three-argument form, so it is given no
     * default value.
     */
    @Scriptable final
    public static BooleanParameterKey ReCallDocumentContentSourceAfterRollback =
            new BooleanParameterKey(_allKeys, "ReCallDocumentContentSourceAfterRollback", false);

    @Scriptable final
    public static BooleanParameterKey DisableIndexFastFullScanForProximitySearch =
            new BooleanParameterKey(_allKeys, "DisableIndexFastFullScanForProximitySearch", false, false);

    @Scriptable final
    public static BooleanParameterKey DisableHashJoinForProximitySearch =
            new BooleanParameterKey(_allKeys, "DisableHashJoinForProximitySearch", false, false);

    /**
     * Empty-string default, with the flag true.
     */
    @Scriptable final
    public static StringParameterKey PDFMergeHandlerLicenseKey =
            new StringParameterKey(_allKeys, "PDFMergeHandlerLicenseKey", true, "");

    @Scriptable final
    public static BooleanParameterKey UseDocumentNameAsFileName =
            new BooleanParameterKey(_allKeys, "UseDocumentNameAsFileName", false, false);

    /**
     * Returns the field itself, not a copy, so anything a caller puts into or removes from the
     * result changes the registry every key was built with. Calling this static method first
     * completes class initialization, so all key fields above have been constructed before the map
     * is returned.
     */
    @Scriptable
    public static Map<String, ParameterKey> getKeyMap() {
        return _allKeys;
    }

}
