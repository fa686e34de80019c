/*
 * Keeps one shared object per platform service in a map owned by the single PLDependencies
 * instance and looked up by a Class literal, so any server code can fetch finders, caches,
 * configuration holders, web objects and managers through static calls. Each static getter and
 * setter forwards to the inherited getDependency or setDependency with a fixed key. Every setter
 * except setWebController has a getter that reads the same key. A shared initializing flag is
 * raised by startInitializing, lowered by stopInitializing and read by isInitializing.
 * getNavigator and getBrowserHistory derive their results from the mirrored WebController field,
 * which clear() and setWebController keep in step with the registry.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.internal.loader2.NewMetadataService;
import com.elnovio.pl.config.service.ConfigService;
import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.activity.ActivityPatternCacheBase;
import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.domain.activity.WorkplanGenerator;
import com.elnovio.pl.domain.activity.impl.ActivityRulesetManager;
import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.domain.archiving.DomainGraphRegistry;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.assignment.AssignableQueueFinder;
import com.elnovio.pl.domain.assignment.AssignmentEngine;
import com.elnovio.pl.domain.assignment.RegionFinder;
import com.elnovio.pl.domain.assignment.VisibleAssignableQueueCache;
import com.elnovio.pl.domain.community.AttributeFinder;
import com.elnovio.pl.domain.community.CredentialFinder;
import com.elnovio.pl.domain.community.GroupAssignmentStateFinder;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupUserFinder;
import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.domain.community.SecurityZoneFinder;
import com.elnovio.pl.domain.community.UnassignedUsersCache;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.UserGroupCache;
import com.elnovio.pl.domain.community.VacationingUsersCache;
import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.domain.contact.ContactTypeStructures;
import com.elnovio.pl.domain.contact.ProductSpecificContactHandler;
import com.elnovio.pl.domain.currency.ExchangeRatesCache;
import com.elnovio.pl.domain.document.DocumentFinderBase;
import com.elnovio.pl.domain.entity.EntityProvider;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfiguration;
import com.elnovio.pl.domain.geodata.zone.impl.ZoneCache;
import com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedDiffItemFactory;
import com.elnovio.pl.integration.inbound.InboundIntegrationService;
import com.elnovio.pl.json.filter.FilterSchemaCache;
import com.elnovio.pl.json.mapping.JsonMappingCache;
import com.elnovio.pl.json.schema.JsonSchemaCache;
import com.elnovio.pl.json.versions.VersionsCache;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculator;
import com.elnovio.pl.metadata.validator.MetadataValidator;
import com.elnovio.pl.rest.dispatch.handler.PathTreeFactory;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCache;
import com.elnovio.pl.system.batchprocessing.BatchProcessFactory;
import com.elnovio.pl.system.batchprocessing.BatchProcessManager;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorter;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.calendar.BusinessCalendar;
import com.elnovio.pl.system.custompicker.CustomPickerAccess;
import com.elnovio.pl.system.database.ArchiveOverlord;
import com.elnovio.pl.system.database.VersionKeyFinder;
import com.elnovio.pl.system.database.datamodel.DataGenInfoFinder;
import com.elnovio.pl.system.database.datamodel.loader.LoaderCallbackComparatorSource;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.database.schema.UpgradeListener;
import com.elnovio.pl.system.database.sequence.SequenceGenerator;
import com.elnovio.pl.system.document.MimeTypeManager;
import com.elnovio.pl.system.email.EmailMessageGenerator;
import com.elnovio.pl.system.encryption.EncryptionManager;
import com.elnovio.pl.system.entity.FieldSetCallback;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.entity.proxy.BeanClassFactory;
import com.elnovio.pl.system.exim.ExportDataSetFactory;
import com.elnovio.pl.system.exim.XMLImporter;
import com.elnovio.pl.system.extension.ExtensionInterfacesManager;
import com.elnovio.pl.system.gosu.entity.ScriptParameterCache;
import com.elnovio.pl.system.gosu.util.TemplateRendererProvider;
import com.elnovio.pl.system.integration.inbound.config.InboundIntegrationConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;
import com.elnovio.pl.system.integration.messaging.dispatch.DestinationManager;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageFinder;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelper;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.integration.messaging.events.MessageGenerator;
import com.elnovio.pl.system.integration.messaging.preprocess.MessagePreprocessor;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.intentionallogging.IntentionalLoggingConfiguration;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.parameter.ParameterFinder;
import com.elnovio.pl.system.query.CoreFinder;
import com.elnovio.pl.system.scheduler.Scheduler;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.system.security.PermissionCache;
import com.elnovio.pl.system.security.RoleFinder;
import com.elnovio.pl.system.security.RolePrivilegeFinder;
import com.elnovio.pl.system.security.SuperUserIdentifier;
import com.elnovio.pl.system.server.DefaultDataFactory;
import com.elnovio.pl.system.server.DefaultDataFileImporter;
import com.elnovio.pl.system.server.ParameterAccess;
import com.elnovio.pl.system.server.PlannedShutdownManager;
import com.elnovio.pl.system.server.Runlevels;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.system.service.ServiceFactory;
import com.elnovio.pl.system.service.ServiceManager;
import com.elnovio.pl.system.service.context.ServiceTokenManager;
import com.elnovio.pl.system.service.search.config.SearchConfiguration;
import com.elnovio.pl.system.solr.PLSolrServerMgr;
import com.elnovio.pl.system.staging.TableImportManager;
import com.elnovio.pl.system.typelist.TypeKeyIDSource;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.util.SystemClockInternal;
import com.elnovio.pl.system.validation.ValidationManager;
import com.elnovio.pl.system.velocity.VelocitySupport;
import com.elnovio.pl.system.websocket.systems.PLWebSocketNotifier;
import com.elnovio.pl.system.workflow.WFStatsFinder;
import com.elnovio.pl.system.workflow.WorkflowFinder;
import com.elnovio.pl.system.workflow.WorkflowStatsManager;
import com.elnovio.pl.system.workflow.engine.WorkflowEngine;
import com.elnovio.pl.system.workqueue.DistributedWorkerConfig;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.web.config.PCFPrinterClassMap;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.config.service.StaticPCFLocationInfo;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebSessionFactory;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.back.BrowserHistory;
import com.elnovio.pl.web.navigation.multicluster.MultiClusterSessionTracker;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.render.template.WebTemplateRenderer;
import com.elnovio.pl.web.treeview.team.TeamModelFactory;

import gw.api.startable.IStartableService;
import gw.pl.util.internal.AllDependenciesState;
import gw.pl.util.internal.DependenciesBase;

/**
 * Static registry of platform services, each stored under its own Class key in the single
 * INSTANCE. Every typed getter and setter goes through INSTANCE, so code anywhere in the server
 * reads the same object a setter last stored. Only WebController is also held outside the registry
 * (see _webControllerCachedValue).
 */
public class PLDependencies extends DependenciesBase
{
  /**
   * Runs once, when the class is first loaded. It comes before the INSTANCE field in the text, so
   * registration with AllDependenciesState happens before INSTANCE is constructed. Moving INSTANCE
   * above this block reverses that order.
   */
  static 
  {
    // Passes the class literal rather than INSTANCE, because at this point in static
    // initialization INSTANCE has not been assigned yet and is still null.
    AllDependenciesState.registryDependenciesClass( PLDependencies.class );
  }

  /**
   * The only instance. The constructor is inherited and never called again here, so all the static
   * accessors share this one map and its initializing flag.
   */
  private final static PLDependencies INSTANCE = new PLDependencies();

  /**
   * Kept outside the registry so getWebController reads a plain field rather than doing a keyed
   * lookup. It stays correct only because setWebController and clear() write it together with the
   * registry entry. Any other path that changes the WebController entry leaves this field stale.
   */
  private static WebController _webControllerCachedValue;

  /**
   * Reports the flag set by startInitializing and cleared by stopInitializing. It lives on
   * INSTANCE, so every caller sees the same value.
   */
  public static boolean isInitializing() {
    // Delegates to the inherited getInitializing on INSTANCE and takes no lock, unlike clear().
    return INSTANCE.getInitializing();
  }
  /**
   * Protected, so only this package and subclasses can raise the flag. Pair each call with
   * stopInitializing, or isInitializing stays true.
   */
  protected static void startInitializing() {
    // Passes a plain boolean rather than a depth, so this class keeps no count of nested start
    // calls that a matching number of stops would have to undo.
    INSTANCE.setInitializing(true);
  }
  /**
   * Lowers the flag raised by startInitializing. It does not touch any stored dependency.
   */
  protected static void stopInitializing() {
    // Uses the same setter as startInitializing, only with false, so whichever of the two calls
    // ran last decides what isInitializing reports.
    INSTANCE.setInitializing(false);
  }
  /**
   * Drops every registered dependency and the cached WebController together. Afterwards
   * getWebController returns null and getNavigator returns null. Only this method takes the class
   * lock; the setters do not. A setter running at the same time as clear() may therefore land
   * either before or after it.
   */
  public static synchronized void clear() {
    // Clears the registry first and the cached field second. getWebController takes no lock, so a
    // thread that reads between these two steps can still get the old controller while the
    // registry entry is already gone.
    INSTANCE.clearDependencies();
    // Without this line, getWebController, getNavigator and getBrowserHistory would keep using the
    // old controller after the registry is emptied, because none of the three reads the registry.
    _webControllerCachedValue = null;
  }

  
  //
  // Typed accessors
  //

  public static ActivityFinderBase getActivityFinder() { return INSTANCE.getDependency( ActivityFinderBase.class ); }
  /**
   * Pattern for every pair below: the setter stores under a fixed Class key, and the getter returns
   * what is stored under that same key as that type. The setter's parameter type matches the
   * key, so values stored through these setters fit that type. Here the key is the base type
   * ActivityFinderBase. Any subclass instance can be installed, but readers only get the base
   * type.
   */
  public static void setActivityFinder( ActivityFinderBase activityFinder ) { INSTANCE.setDependency( ActivityFinderBase.class, activityFinder ); }

  /**
   * Reads the same base-type key that setActivityPatternFinder writes. That key is separate from
   * ActivityFinderBase, so the activity finder and the pattern finder are installed independently
   * and either can be present without the other.
   */
  public static ActivityPatternFinderBase getActivityPatternFinder() { return INSTANCE.getDependency( ActivityPatternFinderBase.class ); }
  /**
   * Keyed by the base type ActivityPatternFinderBase, as with the activity finder, so callers see
   * only the base type.
   */
  public static void setActivityPatternFinder( ActivityPatternFinderBase activityPatternFinder ) { INSTANCE.setDependency( ActivityPatternFinderBase.class, activityPatternFinder ); }

  /**
   * The key and the return type are both ActivityRulesetManager, so a lookup elsewhere by this
   * class literal finds the same object this getter returns.
   */
  public static ActivityRulesetManager getActivityRulesetManager() { return INSTANCE.getDependency( ActivityRulesetManager.class ); }
  public static void setActivityRulesetManager( ActivityRulesetManager activityRulesetManager ) { INSTANCE.setDependency( ActivityRulesetManager.class, activityRulesetManager ); }

  /**
   * AssignableQueueFinder and VisibleAssignableQueueCache, further down, use different keys.
   * Setting the finder does not fill the cache entry.
   */
  public static AssignableQueueFinder getAssignableQueueFinder() { return INSTANCE.getDependency( AssignableQueueFinder.class ); }
  public static void setAssignableQueueFinder( AssignableQueueFinder assignableQueueFinder ) { INSTANCE.setDependency( AssignableQueueFinder.class, assignableQueueFinder ); }

  /**
   * AssignmentEngine has its own key. Nothing in this class ties it to the queue or region
   * finders, so each one needs its own setter call.
   */
  public static AssignmentEngine getAssignmentEngine() { return INSTANCE.getDependency( AssignmentEngine.class ); }
  public static void setAssignmentEngine( AssignmentEngine assignmentEngine ) { INSTANCE.setDependency( AssignmentEngine.class, assignmentEngine ); }

  /**
   * The community finders for attributes, credentials, group assignment state, groups, group
   * users, organizations, security zones and users each have a separate key. Setting one leaves
   * the others as they were.
   */
  public static AttributeFinder getAttributeFinder() { return INSTANCE.getDependency( AttributeFinder.class ); }
  public static void setAttributeFinder( AttributeFinder attributeFinder ) { INSTANCE.setDependency( AttributeFinder.class, attributeFinder ); }

  /**
   * BatchProcessFactory and BatchProcessManager, the next pair, are stored apart. A caller that
   * needs both depends on both setters having been called.
   */
  public static BatchProcessFactory getBatchProcessFactory() { return INSTANCE.getDependency( BatchProcessFactory.class ); }
  public static void setBatchProcessFactory( BatchProcessFactory batchProcessFactory ) { INSTANCE.setDependency( BatchProcessFactory.class, batchProcessFactory ); }

  public static BatchProcessManager getBatchProcessManager() { return INSTANCE.getDependency( BatchProcessManager.class ); }
  public static void setBatchProcessManager( BatchProcessManager batchProcessManager ) { INSTANCE.setDependency( BatchProcessManager.class, batchProcessManager ); }

  /**
   * Keyed by the IStartableService interface. Only one startable service can be held at a time,
   * whatever its concrete class.
   */
  public static IStartableService getStartableService() { return INSTANCE.getDependency( IStartableService.class ); }
  /**
   * Unlike most keys here, this one comes from the gw.api.startable package rather than the
   * com.elnovio packages.
   */
  public static void setStartableService( IStartableService startableService ) { INSTANCE.setDependency( IStartableService.class, startableService ); }

  /**
   * Returns whatever calendar was installed. This class adds no date logic of its own.
   */
  public static BusinessCalendar getBusinessCalendar() { return INSTANCE.getDependency( BusinessCalendar.class ); }
  public static void setBusinessCalendar( BusinessCalendar businessCalendar ) { INSTANCE.setDependency( BusinessCalendar.class, businessCalendar ); }

  /**
   * CommonDependencies is used without an import, so it belongs to this same package. The whole
   * object is stored as one entry under its class.
   */
  public static CommonDependencies getCommonDependencies() { return INSTANCE.getDependency( CommonDependencies.class ); }
  public static void setCommonDependencies( CommonDependencies commonDependencies ) { INSTANCE.setDependency( CommonDependencies.class, commonDependencies ); }

  /**
   * ContactConfiguration, ProductSpecificContactHandler, ContactFinder, ContactTypeStructures and
   * AddressConfiguration all come from the contact package, yet each has its own key.
   */
  public static ContactConfiguration getContactConfiguration() { return INSTANCE.getDependency( ContactConfiguration.class ); }
  public static void setContactConfiguration( ContactConfiguration contactConfiguration ) { INSTANCE.setDependency( ContactConfiguration.class, contactConfiguration ); }

  /**
   * This handler's entry is independent of ContactConfiguration's. Installing a configuration does
   * not also install a handler.
   */
  public static ProductSpecificContactHandler getProductSpecificContactHandler() { return INSTANCE.getDependency( ProductSpecificContactHandler.class ); }
  public static void setProductSpecificContactHandler( ProductSpecificContactHandler productSpecificContactHandler ) { INSTANCE.setDependency( ProductSpecificContactHandler.class, productSpecificContactHandler ); }

  public static ContactFinder getContactFinder() { return INSTANCE.getDependency( ContactFinder.class ); }
  public static void setContactFinder( ContactFinder contactFinder ) { INSTANCE.setDependency( ContactFinder.class, contactFinder ); }

  public static ContactTypeStructures getContactTypeStructures() { return INSTANCE.getDependency( ContactTypeStructures.class ); }
  public static void setContactTypeStructures( ContactTypeStructures contactTypeStructures ) { INSTANCE.setDependency( ContactTypeStructures.class, contactTypeStructures ); }

  /**
   * CoreFinder comes from the system query package. It shares no key with the domain finders
   * around it, so it is not a fallback for any of them.
   */
  public static CoreFinder getCoreFinder() { return INSTANCE.getDependency( CoreFinder.class ); }
  public static void setCoreFinder( CoreFinder coreFinder ) { INSTANCE.setDependency( CoreFinder.class, coreFinder ); }

  public static CredentialFinder getCredentialFinder() { return INSTANCE.getDependency( CredentialFinder.class ); }
  public static void setCredentialFinder( CredentialFinder credentialFinder ) { INSTANCE.setDependency( CredentialFinder.class, credentialFinder ); }

  /**
   * Like the plain getters, this returns the stored object as it is, with no wrapping, copying or
   * defaulting in this class.
   */
  public static CustomPickerAccess getCustomPickerAccess() { return INSTANCE.getDependency( CustomPickerAccess.class ); }
  public static void setCustomPickerAccess( CustomPickerAccess customPickerAccess ) { INSTANCE.setDependency( CustomPickerAccess.class, customPickerAccess ); }

  /**
   * DefaultDataFactory and DefaultDataFileImporter are two keys from the server package. Each pair
   * reads and writes only its own key.
   */
  public static DefaultDataFactory getDefaultDataFactory() { return INSTANCE.getDependency( DefaultDataFactory.class ); }
  public static void setDefaultDataFactory( DefaultDataFactory defaultDataFactory ) { INSTANCE.setDependency( DefaultDataFactory.class, defaultDataFactory ); }

  public static DefaultDataFileImporter getDefaultDataFileImporter() { return INSTANCE.getDependency( DefaultDataFileImporter.class ); }
  public static void setDefaultDataFileImporter( DefaultDataFileImporter defaultDataFileImporter ) { INSTANCE.setDependency( DefaultDataFileImporter.class, defaultDataFileImporter ); }

  public static DisplayNamesLoader getDisplayNamesLoader() { return INSTANCE.getDependency( DisplayNamesLoader.class ); }
  public static void setDisplayNamesLoader( DisplayNamesLoader displayNamesLoader ) { INSTANCE.setDependency( DisplayNamesLoader.class, displayNamesLoader ); }

  /**
   * The distributed worker manager and its config, the next pair, use different keys. Writing the
   * config key leaves the manager key untouched, and the reverse.
   */
  public static DistributedWorkerManager getDistributedWorkerManager() { return INSTANCE.getDependency( DistributedWorkerManager.class ); }
  public static void setDistributedWorkerManager( DistributedWorkerManager distributedWorkerManager ) { INSTANCE.setDependency( DistributedWorkerManager.class, distributedWorkerManager ); }

  public static DistributedWorkerConfig getDistributedWorkerConfig() { return INSTANCE.getDependency( DistributedWorkerConfig.class ); }
  public static void setDistributedWorkerConfig( DistributedWorkerConfig distributedWorkerConfig ) { INSTANCE.setDependency( DistributedWorkerConfig.class, distributedWorkerConfig ); }

  /**
   * The accessor name leaves out Base, but both this getter and its setter use
   * DocumentFinderBase.class as the key.
   */
  public static DocumentFinderBase getDocumentFinder() { return INSTANCE.getDependency( DocumentFinderBase.class ); }
  /**
   * Keyed by DocumentFinderBase, not by a concrete finder. Readers receive the base type.
   */
  public static void setDocumentFinder( DocumentFinderBase documentFinder ) { INSTANCE.setDependency( DocumentFinderBase.class, documentFinder ); }

  /**
   * EmailMessageGenerator is a different key from the messaging MessageGenerator further down.
   * Neither getter returns the other's object.
   */
  public static EmailMessageGenerator getEmailMessageGenerator() { return INSTANCE.getDependency( EmailMessageGenerator.class ); }
  public static void setEmailMessageGenerator( EmailMessageGenerator emailMessageGenerator ) { INSTANCE.setDependency( EmailMessageGenerator.class, emailMessageGenerator ); }

  /**
   * ExportDataSetFactory and XMLImporter both come from the exim package and are kept under
   * separate keys.
   */
  public static ExportDataSetFactory getExportDataSetFactory() { return INSTANCE.getDependency( ExportDataSetFactory.class ); }
  public static void setExportDataSetFactory( ExportDataSetFactory exportDataSetFactory ) { INSTANCE.setDependency( ExportDataSetFactory.class, exportDataSetFactory ); }

  /**
   * Returned as stored under ExternalClassConverter.class. No other accessor here writes that key.
   */
  public static ExternalClassConverter getExternalClassConverter() { return INSTANCE.getDependency( ExternalClassConverter.class ); }
  public static void setExternalClassConverter( ExternalClassConverter externalClassConverter ) { INSTANCE.setDependency( ExternalClassConverter.class, externalClassConverter ); }

  /**
   * This is one keyed entry. The many specific caches in this class, such as UserGroupCache and
   * ZoneCache, have their own keys separate from this one.
   */
  public static GlobalCache getGlobalCache() { return INSTANCE.getDependency( GlobalCache.class ); }
  public static void setGlobalCache( GlobalCache globalCache ) { INSTANCE.setDependency( GlobalCache.class, globalCache ); }

  public static GroupAssignmentStateFinder getGroupAssignmentStateFinder() { return INSTANCE.getDependency( GroupAssignmentStateFinder.class ); }
  public static void setGroupAssignmentStateFinder( GroupAssignmentStateFinder groupAssignmentStateFinder ) { INSTANCE.setDependency( GroupAssignmentStateFinder.class, groupAssignmentStateFinder ); }

  /**
   * GroupFinder and GroupUserFinder are looked up by different keys. Each can be installed at a
   * different time from the other.
   */
  public static GroupFinder getGroupFinder() { return INSTANCE.getDependency( GroupFinder.class ); }
  public static void setGroupFinder( GroupFinder groupFinder ) { INSTANCE.setDependency( GroupFinder.class, groupFinder ); }

  public static GroupUserFinder getGroupUserFinder() { return INSTANCE.getDependency( GroupUserFinder.class ); }
  public static void setGroupUserFinder( GroupUserFinder groupUserFinder ) { INSTANCE.setDependency( GroupUserFinder.class, groupUserFinder ); }

  /**
   * GWSecurityManager, LoginManager, PermissionCache, RoleFinder, RolePrivilegeFinder and
   * SuperUserIdentifier are six independent keys. No order is enforced between their setters.
   */
  public static GWSecurityManager getGWSecurityManager() { return INSTANCE.getDependency( GWSecurityManager.class ); }
  public static void setGWSecurityManager( GWSecurityManager gwSecurityManager ) { INSTANCE.setDependency( GWSecurityManager.class, gwSecurityManager ); }

  public static IntentionalLoggingConfiguration getIntentionalLoggingConfiguration() { return INSTANCE.getDependency( IntentionalLoggingConfiguration.class ); }
  public static void setIntentionalLoggingConfiguration( IntentionalLoggingConfiguration intentionalLoggingConfiguration ) { INSTANCE.setDependency( IntentionalLoggingConfiguration.class, intentionalLoggingConfiguration ); }

  /**
   * A single Languages object is stored. Every caller of this getter gets that same instance, and
   * nothing here picks a value per locale.
   */
  public static Languages getLanguages() { return INSTANCE.getDependency( Languages.class ); }
  public static void setLanguages( Languages languages ) { INSTANCE.setDependency( Languages.class, languages ); }

  public static LoginManager getLoginManager() { return INSTANCE.getDependency( LoginManager.class ); }
  public static void setLoginManager( LoginManager loginManager ) { INSTANCE.setDependency( LoginManager.class, loginManager ); }

  /**
   * MessageFinder, MessageGenerator, MessagingConfiguration, MessagingHelper, QPlexor,
   * DestinationManager and MessagePreprocessor are kept under separate keys. This class does not
   * check that all of them were set.
   */
  public static MessageFinder getMessageFinder() { return INSTANCE.getDependency( MessageFinder.class ); }
  public static void setMessageFinder( MessageFinder messageFinder ) { INSTANCE.setDependency( MessageFinder.class, messageFinder ); }

  public static MessageGenerator getMessageGenerator() { return INSTANCE.getDependency( MessageGenerator.class ); }
  public static void setMessageGenerator( MessageGenerator messageGenerator ) { INSTANCE.setDependency( MessageGenerator.class, messageGenerator ); }

  public static MessagingConfiguration getMessagingConfiguration() { return INSTANCE.getDependency( MessagingConfiguration.class ); }
  public static void setMessagingConfiguration( MessagingConfiguration messagingConfiguration ) { INSTANCE.setDependency( MessagingConfiguration.class, messagingConfiguration ); }

  public static MessagingHelper getMessagingHelper() { return INSTANCE.getDependency( MessagingHelper.class ); }
  public static void setMessagingHelper( MessagingHelper messagingHelper ) { INSTANCE.setDependency( MessagingHelper.class, messagingHelper ); }

  /**
   * MetadataChecksumCalculator, MetadataValidator and NewMetadataService are three distinct keys,
   * even though their accessors sit in different parts of the class.
   */
  public static MetadataChecksumCalculator getMetadataChecksumCalculator() { return INSTANCE.getDependency( MetadataChecksumCalculator.class ); }
  public static void setMetadataChecksumCalculator( MetadataChecksumCalculator metadataChecksumCalculator ) { INSTANCE.setDependency( MetadataChecksumCalculator.class, metadataChecksumCalculator ); }

  /**
   * Returns null when no WebController is set, including after clear(), instead of failing. It
   * reads the cached controller through getWebController, not the registry.
   */
  public static Navigator getNavigator()                         { final WebController webController = getWebController(); return webController != null ? webController.getNavigator() : null; }
  /**
   * Unlike getNavigator, this has no null check. A WebController with a current session must
   * already be set; otherwise the chained calls throw NullPointerException.
   */
  public static BrowserHistory getBrowserHistory()               { return getWebController().getSession().getBrowserHistory(); }

  public static OrganizationFinder getOrganizationFinder() { return INSTANCE.getDependency( OrganizationFinder.class ); }
  public static void setOrganizationFinder( OrganizationFinder organizationFinder ) { INSTANCE.setDependency( OrganizationFinder.class, organizationFinder ); }

  /**
   * PCFService, StaticPCFLocationInfo and PCFPrinterClassMap are separate keys. Setting the
   * service does not install the location info or the printer class map.
   */
  public static PCFService getPCFService() { return INSTANCE.getDependency( PCFService.class ); }
  public static void setPCFService( PCFService pcfService ) { INSTANCE.setDependency( PCFService.class, pcfService ); }

  /**
   * ParameterAccess comes from the server package and ParameterFinder from the parameter package.
   * They are different keys, and neither getter falls back to the other.
   */
  public static ParameterAccess getParameterAccess() { return INSTANCE.getDependency( ParameterAccess.class ); }
  public static void setParameterAccess( ParameterAccess parameterAccess ) { INSTANCE.setDependency( ParameterAccess.class, parameterAccess ); }

  public static ParameterFinder getParameterFinder() { return INSTANCE.getDependency( ParameterFinder.class ); }
  public static void setParameterFinder( ParameterFinder parameterFinder ) { INSTANCE.setDependency( ParameterFinder.class, parameterFinder ); }

  public static PermissionCache getPermissionCache() { return INSTANCE.getDependency( PermissionCache.class ); }
  public static void setPermissionCache( PermissionCache permissionCache ) { INSTANCE.setDependency( PermissionCache.class, permissionCache ); }

  /**
   * The annotation covers the getter only. Call sites of getQPlexor get a deprecation warning,
   * while the entry itself is stored and read like any other.
   */
  @Deprecated
  public static QPlexor getQPlexor() { return INSTANCE.getDependency( QPlexor.class ); }
  /**
   * Not deprecated, so installing a QPlexor causes no warning even though reading it does.
   */
  public static void setQPlexor( QPlexor qPlexor ) { INSTANCE.setDependency( QPlexor.class, qPlexor ); }
  
  /**
   * Keyed by DestinationManager. The setter's short parameter name has no effect on the key.
   */
  public static DestinationManager getDestinationManager() { return INSTANCE.getDependency( DestinationManager.class ); }
  /**
   * DestinationManager comes from the same dispatch package as QPlexor but has its own key, so the
   * deprecation above does not touch this entry.
   */
  public static void setDestinationManager( DestinationManager dMgr ) { INSTANCE.setDependency( DestinationManager.class, dMgr ); }
  /**
   * The accessor name differs from its key. The value is stored under MessagePreprocessor.class,
   * so code that looks it up by class must use that type.
   */
  public static MessagePreprocessor getPreprocessor() { return INSTANCE.getDependency( MessagePreprocessor.class ); }
  public static void setPreprocessor( MessagePreprocessor preprocessor ) { INSTANCE.setDependency( MessagePreprocessor.class, preprocessor );}

  /**
   * Returns the object setScheduler stored. No other accessor in this class writes the Scheduler
   * key.
   */
  public static Scheduler getScheduler() { return INSTANCE.getDependency( Scheduler.class ); }
  /**
   * Keyed by the Scheduler type, whatever implementation is passed in. The parameter name does not
   * affect the key.
   */
  public static void setScheduler( Scheduler quartzScheduler ) { INSTANCE.setDependency( Scheduler.class, quartzScheduler ); }

  /**
   * The key is a class from a query.impl package, so callers of this getter work with that type
   * directly.
   */
  public static QueryHelper getQueryHelper() { return INSTANCE.getDependency( QueryHelper.class ); }
  public static void setQueryHelper( QueryHelper queryHelper ) { INSTANCE.setDependency( QueryHelper.class, queryHelper ); }

  /**
   * RegionFinder has its own key. It is not derived from the assignment engine or the queue
   * finders.
   */
  public static RegionFinder getRegionFinder() { return INSTANCE.getDependency( RegionFinder.class ); }
  public static void setRegionFinder( RegionFinder regionFinder ) { INSTANCE.setDependency( RegionFinder.class, regionFinder ); }

  /**
   * Stored under PluginConfig.class. The registry holds one plugin configuration object, not a
   * separate one per plugin.
   */
  public static PluginConfig getPluginConfig() { return INSTANCE.getDependency(PluginConfig.class); }
  public static void setPluginConfig(PluginConfig pluginConfig) { INSTANCE.setDependency(PluginConfig.class, pluginConfig); }
  
  /**
   * RoleFinder and RolePrivilegeFinder, the next pair, are separate. Code that reads privileges by
   * role relies on both having been installed.
   */
  public static RoleFinder getRoleFinder() { return INSTANCE.getDependency( RoleFinder.class ); }
  public static void setRoleFinder( RoleFinder roleFinder ) { INSTANCE.setDependency( RoleFinder.class, roleFinder ); }

  public static RolePrivilegeFinder getRolePrivilegeFinder() { return INSTANCE.getDependency( RolePrivilegeFinder.class ); }
  public static void setRolePrivilegeFinder( RolePrivilegeFinder rolePrivilegeFinder ) { INSTANCE.setDependency( RolePrivilegeFinder.class, rolePrivilegeFinder ); }

  /**
   * Runlevels and ServerMode, further down, are separate keys. Reading one says nothing about
   * whether the other has been set.
   */
  public static Runlevels getRunlevels() { return INSTANCE.getDependency( Runlevels.class ); }
  public static void setRunlevels( Runlevels runlevels ) { INSTANCE.setDependency( Runlevels.class, runlevels ); }

  /**
   * SearchConfiguration and PLSolrServerMgr are kept apart. Installing one does not make the other
   * available.
   */
  public static SearchConfiguration getSearchConfiguration() { return INSTANCE.getDependency( SearchConfiguration.class ); }
  public static void setSearchConfiguration( SearchConfiguration searchConfiguration ) { INSTANCE.setDependency( SearchConfiguration.class, searchConfiguration ); }

  /**
   * ServiceFactory and ServiceManager, further down, are distinct keys with no link between them
   * in this class.
   */
  public static ServiceFactory getServiceFactory() { return INSTANCE.getDependency( ServiceFactory.class ); }
  public static void setServiceFactory( ServiceFactory serviceFactory ) { INSTANCE.setDependency( ServiceFactory.class, serviceFactory ); }

  /**
   * ServiceTokenManager comes from the service context package and has its own key, separate from
   * ServiceFactory and ServiceManager.
   */
  public static ServiceTokenManager getServiceTokenManager() { return INSTANCE.getDependency( ServiceTokenManager.class ); }
  public static void setServiceTokenManager( ServiceTokenManager serviceTokenManager ) { INSTANCE.setDependency( ServiceTokenManager.class, serviceTokenManager ); }

  public static SuperUserIdentifier getSuperUserIdentifier() { return INSTANCE.getDependency( SuperUserIdentifier.class ); }
  public static void setSuperUserIdentifier( SuperUserIdentifier superUserIdentifier ) { INSTANCE.setDependency( SuperUserIdentifier.class, superUserIdentifier ); }

  /**
   * The return type is SystemClock even though setSystemClock only accepts SystemClockInternal.
   * Code that needs the internal type back must cast the result.
   */
  public static SystemClock getSystemClock() { return INSTANCE.getDependency( SystemClock.class ); }
  /**
   * Accepts only a SystemClockInternal but stores it under the SystemClock key. Callers of
   * getSystemClock therefore see only the SystemClock type, while installing a clock requires the
   * internal type. Changing either key breaks the pairing with the getter.
   */
  public static void setSystemClock( SystemClockInternal systemClock ) { INSTANCE.setDependency( SystemClock.class, systemClock ); }

  /**
   * Stored under TeamModelFactory.class, a web treeview type. It is read straight from the
   * registry with no cached copy, unlike WebController.
   */
  public static TeamModelFactory getTeamModelFactory() { return INSTANCE.getDependency( TeamModelFactory.class ); }
  public static void setTeamModelFactory( TeamModelFactory teamModelFactory ) { INSTANCE.setDependency( TeamModelFactory.class, teamModelFactory ); }

  /**
   * Stored under TableImportManager.class. No other accessor here reads or writes that key.
   */
  public static TableImportManager getTableImportManager() { return INSTANCE.getDependency( TableImportManager.class ); }
  public static void setTableImportManager( TableImportManager tableImportManager ) { INSTANCE.setDependency( TableImportManager.class, tableImportManager ); }

  /**
   * Returns the object stored under TypeKeyIDSource.class exactly as it was set.
   */
  public static TypeKeyIDSource getTypeKeyIDSource() { return INSTANCE.getDependency( TypeKeyIDSource.class ); }
  public static void setTypeKeyIDSource( TypeKeyIDSource typeKeyIDSource ) { INSTANCE.setDependency( TypeKeyIDSource.class, typeKeyIDSource ); }

  public static UserFinder getUserFinder() { return INSTANCE.getDependency( UserFinder.class ); }
  public static void setUserFinder( UserFinder userFinder ) { INSTANCE.setDependency( UserFinder.class, userFinder ); }

  /**
   * UserGroupCache, VacationingUsersCache and UnassignedUsersCache, the next two pairs, are three
   * separate keys. Setting one leaves the other two as they were.
   */
  public static UserGroupCache getUserGroupCache() { return INSTANCE.getDependency( UserGroupCache.class ); }
  public static void setUserGroupCache( UserGroupCache userGroupCache ) { INSTANCE.setDependency( UserGroupCache.class, userGroupCache ); }

  public static VacationingUsersCache getVacationingUsersCache() { return INSTANCE.getDependency( VacationingUsersCache.class ); }
  public static void setVacationingUsersCache( VacationingUsersCache vacationingUsersCache ) { INSTANCE.setDependency( VacationingUsersCache.class, vacationingUsersCache ); }

  public static UnassignedUsersCache getUnassignedUsersCache() { return INSTANCE.getDependency( UnassignedUsersCache.class ); }
  public static void setUnassignedUsersCache( UnassignedUsersCache unassignedUsersCache ) { INSTANCE.setDependency( UnassignedUsersCache.class, unassignedUsersCache ); }

  /**
   * ValidationManager, ValidatableBeanSorter and MetadataValidator are three separate keys,
   * although all three take part in validation by name.
   */
  public static ValidationManager getValidationManager() { return INSTANCE.getDependency( ValidationManager.class ); }
  public static void setValidationManager( ValidationManager validationManager ) { INSTANCE.setDependency( ValidationManager.class, validationManager ); }

  /**
   * VelocitySupport, TemplateRendererProvider and WebTemplateRenderer are each keyed apart. None
   * of these getters returns another's object.
   */
  public static VelocitySupport getVelocitySupport() { return INSTANCE.getDependency( VelocitySupport.class ); }
  public static void setVelocitySupport( VelocitySupport velocitySupport ) { INSTANCE.setDependency( VelocitySupport.class, velocitySupport ); }

  /**
   * VersionKeyFinder, from the database package, is unrelated as a key to the JSON VersionsCache
   * further down.
   */
  public static VersionKeyFinder getVersionKeyFinder() { return INSTANCE.getDependency( VersionKeyFinder.class ); }
  public static void setVersionKeyFinder( VersionKeyFinder versionKeyFinder ) { INSTANCE.setDependency( VersionKeyFinder.class, versionKeyFinder ); }

  /**
   * Reads the visible-queue cache, which is kept apart from the AssignableQueueFinder entry near
   * the top.
   */
  public static VisibleAssignableQueueCache getVisibleAssignableQueueCache() { return INSTANCE.getDependency( VisibleAssignableQueueCache.class ); }
  public static void setVisibleAssignableQueueCache( VisibleAssignableQueueCache visibleAssignableQueueCache ) { INSTANCE.setDependency( VisibleAssignableQueueCache.class, visibleAssignableQueueCache ); }

  /**
   * Reads the cached field, never the registry. A WebController placed in the registry by any
   * route other than setWebController is not seen here.
   */
  public static WebController getWebController()                 { return _webControllerCachedValue; }
  /**
   * Writes the registry entry and the cached field in the same call, so getWebController and a
   * registry lookup by WebController.class agree. Passing null clears both. Keep both writes
   * together if this is changed.
   */
  public static void setWebController( WebController webController )             { INSTANCE.setDependency( WebController.class, webController ); _webControllerCachedValue = webController; }

  /**
   * Unlike WebController, this factory is read from the registry on every call. There is no cached
   * field to keep in step.
   */
  public static WebSessionFactory getWebSessionFactory() { return INSTANCE.getDependency( WebSessionFactory.class ); }
  public static void setWebSessionFactory( WebSessionFactory webSessionFactory ) { INSTANCE.setDependency( WebSessionFactory.class, webSessionFactory ); }

  /**
   * Stored under WebTemplateRenderer.class. It is separate from the web controller and is not
   * reached through it.
   */
  public static WebTemplateRenderer getWebTemplateRenderer() { return INSTANCE.getDependency( WebTemplateRenderer.class ); }
  public static void setWebTemplateRenderer( WebTemplateRenderer webTemplateRenderer ) { INSTANCE.setDependency( WebTemplateRenderer.class, webTemplateRenderer ); }

  /**
   * WorkplanGenerator comes from the activity package but has its own key, apart from the activity
   * finders and caches.
   */
  public static WorkplanGenerator getWorkplanGenerator() { return INSTANCE.getDependency( WorkplanGenerator.class ); }
  public static void setWorkplanGenerator( WorkplanGenerator workplanGenerator ) { INSTANCE.setDependency( WorkplanGenerator.class, workplanGenerator ); }

  public static AddressConfiguration getAddressConfiguration() { return INSTANCE.getDependency( AddressConfiguration.class ); }
  public static void setAddressConfiguration( AddressConfiguration addressConfiguration ) { INSTANCE.setDependency( AddressConfiguration.class, addressConfiguration ); }

  /**
   * Stored under DataGenInfoFinder.class, a type from the datamodel package.
   */
  public static DataGenInfoFinder getDataGenInfoFinder() { return INSTANCE.getDependency( DataGenInfoFinder.class ); }
  public static void setDataGenInfoFinder( DataGenInfoFinder dataGenInfoFinder ) { INSTANCE.setDependency( DataGenInfoFinder.class, dataGenInfoFinder ); }

  public static ValidatableBeanSorter getValidatableBeanSorter() { return INSTANCE.getDependency( ValidatableBeanSorter.class ); }
  public static void setValidatableBeanSorter( ValidatableBeanSorter validatableBeanSorter ) { INSTANCE.setDependency( ValidatableBeanSorter.class, validatableBeanSorter ); }

  /**
   * QuickjumpConfig is a navigator-package type held on its own. getNavigator does not read it.
   */
  public static QuickjumpConfig getQuickjumpConfig() { return INSTANCE.getDependency( QuickjumpConfig.class ); }
  public static void setQuickjumpConfig( QuickjumpConfig quickjumpConfig ) { INSTANCE.setDependency( QuickjumpConfig.class, quickjumpConfig ); }

  /**
   * The accessor writes Xml in mixed case, but the key is XMLImporter.class. A lookup by class
   * must use that spelling.
   */
  public static XMLImporter getXmlImporter() { return INSTANCE.getDependency( XMLImporter.class ); }
  public static void setXmlImporter( XMLImporter xmlImporter ) { INSTANCE.setDependency( XMLImporter.class, xmlImporter ); }

  /**
   * Stored under MimeTypeManager.class, a type from the system document package rather than the
   * domain DocumentFinderBase.
   */
  public static MimeTypeManager getMimeTypeManager() { return INSTANCE.getDependency( MimeTypeManager.class ); }
  public static void setMimeTypeManager( MimeTypeManager mimeTypeManager ) { INSTANCE.setDependency( MimeTypeManager.class, mimeTypeManager ); }

  /**
   * WorkflowFinder, WFStatsFinder, WorkflowEngine and WorkflowStatsManager are four separate keys.
   * Installing the engine installs none of the others.
   */
  public static WorkflowFinder getWorkflowFinder() { return INSTANCE.getDependency( WorkflowFinder.class ); }
  public static void setWorkflowFinder( WorkflowFinder workflowFinder ) { INSTANCE.setDependency( WorkflowFinder.class, workflowFinder ); }

  public static WFStatsFinder getWFStatsFinder() { return INSTANCE.getDependency( WFStatsFinder.class ); }
  public static void setWFStatsFinder( WFStatsFinder wfStatsFinder ) { INSTANCE.setDependency( WFStatsFinder.class, wfStatsFinder ); }

  public static WorkflowEngine getWorkflowEngine() { return INSTANCE.getDependency( WorkflowEngine.class ); }
  /**
   * Keyed by WorkflowEngine. The one-letter parameter is just the engine being stored.
   */
  public static void setWorkflowEngine( WorkflowEngine e ) { INSTANCE.setDependency( WorkflowEngine.class, e ); }

  /**
   * EntityProvider is keyed by its own type, apart from BeanClassFactory and FieldSetCallback
   * further down.
   */
  public static EntityProvider getEntityProvider() { return INSTANCE.getDependency( EntityProvider.class ); }
  public static void setEntityProvider( EntityProvider entityProvider ) { INSTANCE.setDependency( EntityProvider.class, entityProvider ); }

  /**
   * ZoneConfiguration, SecurityZoneFinder and ZoneCache are three keys. Setting the configuration
   * does not fill the cache or the finder.
   */
  public static ZoneConfiguration getZoneConfiguration() { return INSTANCE.getDependency( ZoneConfiguration.class ); }
  public static void setZoneConfiguration( ZoneConfiguration zoneConfiguration ) { INSTANCE.setDependency( ZoneConfiguration.class, zoneConfiguration ); }

  public static SecurityZoneFinder getSecurityZoneFinder() { return INSTANCE.getDependency( SecurityZoneFinder.class ); }
  public static void setSecurityZoneFinder( SecurityZoneFinder securityZoneFinder ) { INSTANCE.setDependency( SecurityZoneFinder.class, securityZoneFinder ); }

  /**
   * Stored under ExchangeRatesCache.class, the only currency-package type in this class.
   */
  public static ExchangeRatesCache getExchangeRatesCache() { return INSTANCE.getDependency( ExchangeRatesCache.class ); }
  public static void setExchangeRatesCache( ExchangeRatesCache exchangeRatesCache ) { INSTANCE.setDependency( ExchangeRatesCache.class, exchangeRatesCache ); }

  /**
   * DomainGraphSupport and DomainGraphRegistry, further down, both come from the archiving package
   * but are separate entries.
   */
  public static DomainGraphSupport getDomainGraphSupport() { return INSTANCE.getDependency( DomainGraphSupport.class );}
  public static void setDomainGraphSupport( DomainGraphSupport domainGraphSupport ) { INSTANCE.setDependency( DomainGraphSupport.class, domainGraphSupport );}

  public static WorkflowStatsManager getWorkflowStatsManager() { return INSTANCE.getDependency( WorkflowStatsManager.class );}
  /**
   * The parameter name manager has no effect on the key, which is WorkflowStatsManager.class.
   */
  public static void setWorkflowStatsManager( WorkflowStatsManager manager ) { INSTANCE.setDependency( WorkflowStatsManager.class, manager ); }

  /**
   * Returns the stored ServerMode object as it was set. Nothing here computes a mode.
   */
  public static ServerMode getServerMode() { return INSTANCE.getDependency( ServerMode.class ); }
  public static void setServerMode(ServerMode serverMode) { INSTANCE.setDependency(ServerMode.class, serverMode); }

  /**
   * The provider is stored whole under its class, apart from VelocitySupport and
   * WebTemplateRenderer.
   */
  public static TemplateRendererProvider getTemplateRendererProvider() { return INSTANCE.getDependency( TemplateRendererProvider.class ); }
  public static void setTemplateRendererProvider( TemplateRendererProvider templateRendererProvider ) { INSTANCE.setDependency( TemplateRendererProvider.class, templateRendererProvider ); }

  /**
   * Reads the ScriptParameterCache key that the setter below writes.
   */
  public static ScriptParameterCache getScriptParameterCache() {return INSTANCE.getDependency(ScriptParameterCache.class);}
  /**
   * Keyed by ScriptParameterCache. The parameter name does not affect the key.
   */
  public static void setScriptParameterCache(ScriptParameterCache instance){ INSTANCE.setDependency(ScriptParameterCache.class, instance); }

  /**
   * The setter comes before its getter here. That order has no effect, since both go through the
   * same map key.
   */
  public static void setMetadataValidator(MetadataValidator metadataValidator)
  {
    INSTANCE.setDependency( MetadataValidator.class, metadataValidator );
  }

  /**
   * Reads the MetadataValidator key, which is separate from MetadataChecksumCalculator's.
   */
  public static MetadataValidator getMetadataValidator()
  {
    return INSTANCE.getDependency( MetadataValidator.class );
  }

  /**
   * NewMetadataService comes from the commons metadata package, outside com.elnovio.pl, yet it
   * lives in this registry like the platform types.
   */
  public static void setNewMetadataService(NewMetadataService newMetadataService)
  {
    INSTANCE.setDependency( NewMetadataService.class, newMetadataService );
  }

  /**
   * Returns what setNewMetadataService stored under NewMetadataService.class.
   */
  public static NewMetadataService getNewMetadataService()
  {
    return INSTANCE.getDependency( NewMetadataService.class );
  }
  
  /**
   * Stored under the ZoneCache key. The parameter name does not change what is stored or where.
   */
  public static void setZoneCache(ZoneCache zoneFinder)
  {
    INSTANCE.setDependency( ZoneCache.class, zoneFinder );
  }

  /**
   * Reads the ZoneCache key, which is separate from the ZoneConfiguration and SecurityZoneFinder
   * keys above.
   */
  public static ZoneCache getZoneCache()
  {
    return INSTANCE.getDependency( ZoneCache.class );
  }

  /**
   * Stored under SequenceGenerator.class. No other accessor in this class writes that key.
   */
  public static void setSequenceGenerator( SequenceGenerator sequenceGenerator ) {
    INSTANCE.setDependency( SequenceGenerator.class, sequenceGenerator );
  }

  /**
   * Returns the same object for every caller, because all lookups go through INSTANCE.
   */
  public static SequenceGenerator getSequenceGenerator() {
    return INSTANCE.getDependency( SequenceGenerator.class );
  }

  /**
   * EncryptionManager is keyed apart from the security entries such as GWSecurityManager and
   * LoginManager.
   */
  public static EncryptionManager getEncryptionManager(){
    return INSTANCE.getDependency(EncryptionManager.class);
  }

  public static void setEncryptionManager(EncryptionManager encryptionManager){
    INSTANCE.setDependency(EncryptionManager.class, encryptionManager);
  }

  /**
   * The parameter name overlord does not affect the key, which is ArchiveOverlord.class.
   */
  public static void setArchiveOverlord(ArchiveOverlord overlord){
    INSTANCE.setDependency( ArchiveOverlord.class, overlord );
  }

  /**
   * ArchiveOverlord, ArchiveReferenceTracker and DomainGraphRegistry are separate keys, so
   * archive-related code may need to read more than one.
   */
  public static ArchiveOverlord getArchiveOverlord(){
    return INSTANCE.getDependency( ArchiveOverlord.class );
  }

  /**
   * Reads the single UpgradeListener entry. It is not a list, so only the one object
   * setUpgradeListener stored is returned.
   */
  public static UpgradeListener getUpgradeListener() {
    return INSTANCE.getDependency( UpgradeListener.class );
  }

  /**
   * Any UpgradeListener passed here goes under the single UpgradeListener key, whatever its
   * parameter name says. getUpgradeListener returns that one object.
   */
  public static void setUpgradeListener( UpgradeListener encryptionUpgradeListener ) {
    INSTANCE.setDependency( UpgradeListener.class, encryptionUpgradeListener );
  }

  /**
   * Stored under LoaderCallbackComparatorSource.class from the datamodel loader package, apart
   * from DataGenInfoFinder.
   */
  public static LoaderCallbackComparatorSource getLoaderCallbackComparatorSource() {
    return INSTANCE.getDependency( LoaderCallbackComparatorSource.class );
  }

  /**
   * Writes the same key the getter above reads.
   */
  public static void setLoaderCallbackComparatorSource(LoaderCallbackComparatorSource loaderCallbackComparatorSource) {
    INSTANCE.setDependency( LoaderCallbackComparatorSource.class, loaderCallbackComparatorSource );
  }

  /**
   * The accessor name differs from its key. The value lives under GWEnvironment.class.
   */
  public static GWEnvironment getEnvironment(){
    return INSTANCE.getDependency( GWEnvironment.class );
  }

  /**
   * Stores under GWEnvironment.class, the same key getEnvironment reads.
   */
  public static void setEnvironment(GWEnvironment env){
    INSTANCE.setDependency(GWEnvironment.class, env);
  }

  /**
   * Keyed by StaticPCFLocationInfo. Its setter appears further down, after the activity pattern
   * cache pair.
   */
  public static StaticPCFLocationInfo getStaticPCFLocationInfo(){
    // Shares the key with setStaticPCFLocationInfo, which appears after the activity pattern cache
    // accessors.
    return INSTANCE.getDependency( StaticPCFLocationInfo.class );
  }
  
  /**
   * Keyed by the base type ActivityPatternCacheBase, so any subclass instance can be installed and
   * readers see only the base type.
   */
  public static ActivityPatternCacheBase getActivityPatternCache(){
    // Reads the base-type key. The activity pattern finder above uses a different base type as its
    // key, so the two are installed apart.
    return INSTANCE.getDependency( ActivityPatternCacheBase.class );
  }
  
  /**
   * The parameter name instance does not affect the key, which is ActivityPatternCacheBase.class.
   */
  public static void setActivityPatternCache(ActivityPatternCacheBase instance){
    INSTANCE.setDependency(ActivityPatternCacheBase.class, instance);
  }

  /**
   * Matches getStaticPCFLocationInfo above. Both use the StaticPCFLocationInfo key.
   */
  public static void setStaticPCFLocationInfo(StaticPCFLocationInfo info){
    INSTANCE.setDependency( StaticPCFLocationInfo.class, info );
  }

  /**
   * PCFPrinterClassMap is from the web config package and is keyed apart from PCFService.
   */
  public static PCFPrinterClassMap getPCFPrinterClassMap(){
    return INSTANCE.getDependency( PCFPrinterClassMap.class );
  }

  public static void setPCFPrinterClassMap(PCFPrinterClassMap printerClassMap){
    INSTANCE.setDependency( PCFPrinterClassMap.class, printerClassMap );
  }

  /**
   * The accessor name drops the PL prefix, but the key is PLSolrServerMgr.class. Code that looks
   * the value up by class must use that type.
   */
  public static PLSolrServerMgr getSolrServerMgr(){
    // Returns the PLSolrServerMgr entry. SearchConfiguration is held under its own key and is not
    // returned here.
    return INSTANCE.getDependency(PLSolrServerMgr.class);
  }

  public static void setSolrServerMgr(PLSolrServerMgr solrServerMgr){
    INSTANCE.setDependency(PLSolrServerMgr.class, solrServerMgr);
  }

  /**
   * Stored under BeanClassFactory.class, a type from the entity proxy package.
   */
  public static BeanClassFactory getBeanClassFactory(){
    return INSTANCE.getDependency(BeanClassFactory.class);
  }

  public static void setBeanClassFactory(BeanClassFactory beanClassFactory) {
      INSTANCE.setDependency(BeanClassFactory.class, beanClassFactory);
  }
  
  /**
   * Stored under FieldSetCallback.class. A single callback object is held, not a list of them.
   */
  public static FieldSetCallback getFieldSetCallback() {
    return INSTANCE.getDependency(FieldSetCallback.class);
  }
  
  public static void setFieldSetCallback(FieldSetCallback callback) {
    INSTANCE.setDependency(FieldSetCallback.class, callback);
  }

  /**
   * ServiceManager is separate from ServiceFactory and IStartableService. Each has its own setter.
   */
  public static ServiceManager getServiceManager() {
    return INSTANCE.getDependency(ServiceManager.class);
  }

  public static void setServiceManager(ServiceManager serviceManager) {
    INSTANCE.setDependency(ServiceManager.class, serviceManager);
  }

  /**
   * The accessor name differs from its key. The value lives under InboundIntegrationConfig.class.
   */
  public static InboundIntegrationConfig getIntegrationConfig() {
  	// The accessor name leaves out Inbound, but the key is InboundIntegrationConfig.class.
  	return INSTANCE.getDependency(InboundIntegrationConfig.class);
  }

  /**
   * Writes under InboundIntegrationConfig.class, which is separate from the
   * InboundIntegrationService key written by setInboundIntegrationRuntimeManager.
   */
  public static void setIntegrationConfig(InboundIntegrationConfig config) {
  	INSTANCE.setDependency(InboundIntegrationConfig.class, config);  
  }

  /**
   * Reads the entry that setInboundIntegrationRuntimeManager writes. The two methods do not share
   * a name stem, but they share the InboundIntegrationService key.
   */
  public static InboundIntegrationService getInboundIntegrationService() {
  	return INSTANCE.getDependency(InboundIntegrationService.class);
  }

  /**
   * Despite its name, this stores under InboundIntegrationService.class. It is the only setter for
   * the value getInboundIntegrationService returns.
   */
  public static void setInboundIntegrationRuntimeManager(InboundIntegrationService intMgr) {
  	INSTANCE.setDependency(InboundIntegrationService.class, intMgr);  
  }

  /**
   * Stored under PlannedShutdownManager.class, a server-package type, apart from Runlevels and
   * ServerMode.
   */
  public static void setPlannedShutdownManager(PlannedShutdownManager plannedShutdownManager ) {
    INSTANCE.setDependency( PlannedShutdownManager.class, plannedShutdownManager );
  }

  /**
   * Returns the object setPlannedShutdownManager stored.
   */
  public static PlannedShutdownManager getPlannedShutdownManager() {
    return INSTANCE.getDependency( PlannedShutdownManager.class );
  }

  /**
   * Stored under ExtensionInterfacesManager.class. No other accessor in this class writes that
   * key.
   */
  public static void setExtensionInterfacesManager( ExtensionInterfacesManager extensionInterfacesManager ) {
    INSTANCE.setDependency( ExtensionInterfacesManager.class, extensionInterfacesManager );
  }

  public static ExtensionInterfacesManager getExtensionInterfacesManager() {
    return INSTANCE.getDependency( ExtensionInterfacesManager.class );
  }

  /**
   * Keyed by EffDatedDiffItemFactory, although the accessor names leave out the EffDated part.
   */
  public static void setDiffItemFactory( EffDatedDiffItemFactory diffItemFactory ) {
    INSTANCE.setDependency( EffDatedDiffItemFactory.class, diffItemFactory );
  }

  /**
   * Reads the EffDatedDiffItemFactory entry written by setDiffItemFactory.
   */
  public static EffDatedDiffItemFactory getDiffItemFactory() {
    return INSTANCE.getDependency( EffDatedDiffItemFactory.class );
  }

  /**
   * ArchiveReferenceTracker is keyed apart from ArchiveOverlord, so each needs its own setter
   * call.
   */
  public static ArchiveReferenceTracker getArchiveReferenceTracker(){
    return INSTANCE.getDependency( ArchiveReferenceTracker.class );
  }

  public static void setArchiveReferenceTracker(ArchiveReferenceTracker archiveReferenceTracker){
    INSTANCE.setDependency( ArchiveReferenceTracker.class, archiveReferenceTracker);
  }


  /**
   * DomainGraphRegistry is kept apart from DomainGraphSupport above, even though both are
   * archiving types.
   */
  public static DomainGraphRegistry getDomainGraphRegistry(){
    return INSTANCE.getDependency( DomainGraphRegistry.class );
  }

  public static void setDomainGraphRegistry(DomainGraphRegistry domainGraphRegistry){
    INSTANCE.setDependency( DomainGraphRegistry.class, domainGraphRegistry);
  }

  /**
   * JsonSchemaCache, JsonMappingCache, FilterSchemaCache, VersionsCache and SwaggerSchemaCache are
   * five separate keys. Setting one leaves the others as they were.
   */
  public static JsonSchemaCache getJsonSchemaCache(){
    return INSTANCE.getDependency( JsonSchemaCache.class );
  }

  public static void setJsonSchemaCache( JsonSchemaCache jsonSchemaCache ){
    INSTANCE.setDependency( JsonSchemaCache.class, jsonSchemaCache);
  }

  /**
   * Stored under JsonMappingCache.class. It is not reached through JsonSchemaCache.
   */
  public static JsonMappingCache getJsonMappingCache() {
      return INSTANCE.getDependency( JsonMappingCache.class );
  }

  public static void setJsonMappingCache( JsonMappingCache jsonMappingCache ) {
      INSTANCE.setDependency( JsonMappingCache.class, jsonMappingCache);
  }

  /**
   * Stored under FilterSchemaCache.class from the json filter package.
   */
  public static FilterSchemaCache getFilterSchemaCache() {
    return INSTANCE.getDependency( FilterSchemaCache.class );
  }

  public static void setFilterSchemaCache(FilterSchemaCache filterSchemaCache) {
    INSTANCE.setDependency( FilterSchemaCache.class, filterSchemaCache);
  }

  /**
   * Here the setter comes before the getter, which has no effect on behaviour.
   */
  public static void setVersionsCache(VersionsCache versionsCache) {
      INSTANCE.setDependency(VersionsCache.class, versionsCache);
  }

  public static VersionsCache getVersionsCache() {
      return INSTANCE.getDependency( VersionsCache.class );
  }

  /**
   * Stored under SwaggerSchemaCache.class from the rest swagger package, apart from the JSON
   * caches above.
   */
  public static SwaggerSchemaCache getSwaggerSchemaCache() {
      return INSTANCE.getDependency( SwaggerSchemaCache.class );
  }

  public static void setSwaggerSchemaCache(SwaggerSchemaCache swaggerSchemaCache) {
      INSTANCE.setDependency(SwaggerSchemaCache.class, swaggerSchemaCache);
  }

  /**
   * ConfigService comes from the config service package and is separate from the web PCFService
   * key.
   */
  public static ConfigService getConfigService() {
    return INSTANCE.getDependency( ConfigService.class );
  }

  public static void setConfigService(ConfigService configService) {
      INSTANCE.setDependency(ConfigService.class, configService);
  }

  /**
   * Keyed by PLWebSocketNotifier.class, not by a type matching the shorter accessor name.
   */
  public static void setWebSocketNotifier(PLWebSocketNotifier socketNotifier) {
      // No other method in this class writes the PLWebSocketNotifier key.
      INSTANCE.setDependency(PLWebSocketNotifier.class, socketNotifier);
  }

  /**
   * Returns the entry stored under PLWebSocketNotifier.class by setWebSocketNotifier.
   */
  public static PLWebSocketNotifier getWebSocketNotifier() {
    return INSTANCE.getDependency( PLWebSocketNotifier.class );
  }

  /**
   * The key is the nested type PathTreeFactory.PathHandlerPathTreeSupplier, not PathTreeFactory
   * itself. Only one supplier is held at a time.
   */
  public static void setRestPathTreeSupplier(PathTreeFactory.PathHandlerPathTreeSupplier restPathTreeSupplier) {
      // Stores the supplier only. No PathTreeFactory instance is kept in this registry.
      INSTANCE.setDependency(PathTreeFactory.PathHandlerPathTreeSupplier.class, restPathTreeSupplier);
  }

  /**
   * Reads the nested-type key written by setRestPathTreeSupplier. A lookup by
   * PathTreeFactory.class does not find this entry.
   */
  public static PathTreeFactory.PathHandlerPathTreeSupplier getRestPathTreeSupplier() {
    return INSTANCE.getDependency( PathTreeFactory.PathHandlerPathTreeSupplier.class );
  }

  /**
   * Stored under MultiClusterSessionTracker.class. It is read from the registry on each call
   * rather than through the cached WebController.
   */
  public static MultiClusterSessionTracker getMultiClusterSessionTracker() {
    return INSTANCE.getDependency( MultiClusterSessionTracker.class );
  }

  /**
   * Writes the same key the getter above reads. This is the last pair in the class.
   */
  public static void setMultiClusterSessionTracker( MultiClusterSessionTracker multiClusterSessionTracker ) {
      INSTANCE.setDependency(MultiClusterSessionTracker.class, multiClusterSessionTracker);
  }
}
