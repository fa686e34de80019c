/*
 * Sets up the production set of platform services by calling the static init method of each listed
 * implementation class in a fixed sequence. setDependencies is the full entry point: it clears
 * what PLDependencies holds, opens an initializing window, runs init, and closes the window in a
 * finally block so a failing init call never leaves it open. init itself does the work in source
 * order, one call after another. Alongside the init calls, init installs a loader callback
 * comparator source that always returns null and points the XML marshaller service at
 * PLMarshaller.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.config.service.DefaultConfigService;
import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.domain.activity.impl.WorkplanGeneratorImpl;
import com.elnovio.pl.domain.archiving.impl.ArchiveReferenceTrackerImpl;
import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.domain.assignment.impl.RegionFinderImpl;
import com.elnovio.pl.domain.assignment.impl.VisibleAssignableQueueCacheImpl;
import com.elnovio.pl.domain.community.impl.AttributeFinderImpl;
import com.elnovio.pl.domain.community.impl.CredentialFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupAssignmentStateFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupCacheImpl;
import com.elnovio.pl.domain.community.impl.GroupFinderImpl;
import com.elnovio.pl.domain.community.impl.GroupUserFinderImpl;
import com.elnovio.pl.domain.community.impl.OrganizationFinderImpl;
import com.elnovio.pl.domain.community.impl.SecurityZoneFinderImpl;
import com.elnovio.pl.domain.community.impl.UnassignedUsersCacheImpl;
import com.elnovio.pl.domain.community.impl.UserFinderImpl;
import com.elnovio.pl.domain.community.impl.UserGroupCacheImpl;
import com.elnovio.pl.domain.community.impl.VacationingUsersCacheImpl;
import com.elnovio.pl.domain.contact.impl.AddressConfigurationImpl;
import com.elnovio.pl.domain.contact.impl.ContactConfigurationImpl;
import com.elnovio.pl.domain.contact.impl.ContactFinderImpl;
import com.elnovio.pl.domain.contact.impl.ContactTypeStructuresImpl;
import com.elnovio.pl.domain.contact.impl.ProductSpecificContactHandlerImpl;
import com.elnovio.pl.domain.currency.ExchangeRatesCacheImpl;
import com.elnovio.pl.domain.entity.impl.DBBasedEntityProvider;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfigurationImpl;
import com.elnovio.pl.domain.geodata.zone.impl.ZoneCache;
import com.elnovio.pl.integration.inbound.service.InboundIntegrationServiceImpl;
import com.elnovio.pl.json.filter.FilterSchemaCacheImpl;
import com.elnovio.pl.json.mapping.JsonMappingCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.versions.VersionsCacheImpl;
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.pl.metadata.validator.MetadataValidatorImpl;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.system.batchprocessing.BatchProcessManagerImpl;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorterDefaultImpl;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.calendar.impl.BusinessCalendarImpl;
import com.elnovio.pl.system.custompicker.CustomPickerAccessImpl;
import com.elnovio.pl.system.database.ArchiveOverlord;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.database.datamodel.DataGenInfoFinderImpl;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.loader.LoaderCallbackComparatorSource;
import com.elnovio.pl.system.database.impl.VersionKeyFinderImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.database.schema.UpgradeAdapter;
import com.elnovio.pl.system.database.sequence.SequenceGenerator;
import com.elnovio.pl.system.database.upgrade.step.DefaultDataFileImporterImpl;
import com.elnovio.pl.system.document.MimeTypeManagerImpl;
import com.elnovio.pl.system.email.EmailMessageGeneratorImpl;
import com.elnovio.pl.system.encryption.EncryptionManagerImpl;
import com.elnovio.pl.system.entity.NullFieldSetCallback;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.entity.external.ExternalClassConverterImpl;
import com.elnovio.pl.system.entity.proxy.BeanClassFactoryImpl;
import com.elnovio.pl.system.exim.XMLImporterImpl;
import com.elnovio.pl.system.extension.ExtensionInterfacesManagerImpl;
import com.elnovio.pl.system.gosu.entity.impl.ScriptParameterCacheImpl;
import com.elnovio.pl.system.gosu.util.TemplateRendererProviderImpl;
import com.elnovio.pl.system.integration.inbound.config.internal.InboundIntegrationConfigImpl;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfigurationImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.DestinationManagerImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.integration.messaging.preprocess.PreprocessorImpl;
import com.elnovio.pl.system.integration.plugins.startable.StartableServiceImpl;
import com.elnovio.pl.system.intentionallogging.IntentionalLoggingConfiguration;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.parameter.impl.ParameterFinderImpl;
import com.elnovio.pl.system.query.CoreFinderImpl;
import com.elnovio.pl.system.scheduler.SchedulerConfigurator;
import com.elnovio.pl.system.security.PermissionCacheImpl;
import com.elnovio.pl.system.security.impl.LoginManagerImpl;
import com.elnovio.pl.system.security.impl.RoleFinderImpl;
import com.elnovio.pl.system.security.impl.RolePrivilegeFinderImpl;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.ParameterAccessImpl;
import com.elnovio.pl.system.server.PlannedShutdownManagerImpl;
import com.elnovio.pl.system.server.RunlevelsImpl;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.pl.system.service.GWEnvironmentImpl;
import com.elnovio.pl.system.service.LocalServiceFactory;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.service.osgi.OSGiServiceManager;
import com.elnovio.pl.system.service.search.config.SearchConfigurationImpl;
import com.elnovio.pl.system.solr.PLSolrServerMgr;
import com.elnovio.pl.system.staging.impl.TableImportManagerImpl;
import com.elnovio.pl.system.validation.ValidationManagerImpl;
import com.elnovio.pl.system.velocity.VelocitySupportImpl;
import com.elnovio.pl.system.websocket.systems.PLWebSocketNotifier;
import com.elnovio.pl.system.workflow.engine.WorkflowEngineImpl;
import com.elnovio.pl.system.workflow.impl.WFStatsFinderImpl;
import com.elnovio.pl.system.workflow.impl.WorkflowStatsManagerImpl;
import com.elnovio.pl.system.workqueue.DistributedWorkerConfig;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.web.config.PlatformPCFPrinterClassMap;
import com.elnovio.pl.web.controller.PLWebController;
import com.elnovio.pl.web.controller.WebSessionFactoryImpl;
import com.elnovio.pl.web.config.service.PCFServiceImpl;
import com.elnovio.pl.web.navigation.multicluster.MultiClusterSessionTrackerImpl;
import com.elnovio.pl.web.navigator.QuickjumpConfigImpl;

import gw.internal.xml.IMarshaller;
import gw.internal.xml.config.XmlServices;
import gw.internal.xml.ws.PLMarshaller;

import java.util.Comparator;

import typekey.LoaderCallbackTimeType;

/**
 * Inherits the static clear, startInitializing, stopInitializing and
 * setLoaderCallbackComparatorSource members from PLDependencies; the first three are called
 * unqualified below, so they resolve to those inherited statics.
 */
public class ProductionPLDependencySet extends PLDependencies {
  /**
   * The order is fixed: clear first, so nothing from an earlier setup survives into this one, then
   * startInitializing, then init. stopInitializing sits in finally so the window it closes is shut
   * on both success and failure. An exception thrown inside init still reaches the caller after
   * stopInitializing has run.
   */
  public static void setDependencies() {
    clear();
    startInitializing();
    try {
      init();
    } finally {
      stopInitializing();
    }
  }

  /**
   * Public and callable on its own, but it does neither clear nor startInitializing itself. A
   * caller that skips setDependencies gets only the calls below, layered over whatever was already
   * set. Calls run strictly top to bottom. An exception from any one of them skips every call
   * after it, so moving a line changes which services are already set up when a failure occurs.
   */
  public static void init() {
    // Environment, server mode, external class conversion, common dependencies and the local
    // service factory come first, ahead of every finder, manager and cache below.
    GWEnvironmentImpl.init();
    ServerModeImpl.init();
    ExternalClassConverterImpl.init();
    CommonDependenciesImpl.init();
     LocalServiceFactory.init();

    // Finder and lookup implementations for core queries, roles, users, groups, activities,
    // queues, contacts, attributes, regions, credentials and privileges. They run as one block
    // before the managers and caches that follow.
    CoreFinderImpl.init();
    RoleFinderImpl.init();
    UserFinderImpl.init();
    GroupUserFinderImpl.init();
    GroupFinderImpl.init();
    GroupAssignmentStateFinderImpl.init();
    ActivityPatternFinderBaseImpl.init();
    AssignableQueueFinderImpl.init();
    ActivityFinderBaseImpl.init();
    ContactFinderImpl.init();
    ContactTypeStructuresImpl.init();
    AttributeFinderImpl.init();
    RegionFinderImpl.init();
    CredentialFinderImpl.init();
    RolePrivilegeFinderImpl.init();
    SuperUserIdentifierImpl.init();
    CustomPickerAccessImpl.init();
    QueryHelperImpl.init();

    // Managers, caches and configuration objects, from planned shutdown and batch processing
    // through to the upgrade, archive, search-server and default data importer classes.
    // GlobalCacheImpl comes before the permission, group, user-group and queue caches in this
    // block.
    PlannedShutdownManagerImpl.init();
    BatchProcessManagerImpl.init();
    StartableServiceImpl.init();
    ValidationManagerImpl.init();
    ServiceTokenManagerImpl.init();
    LanguagesImpl.init();
    LoginManagerImpl.init();
    TableImportManagerImpl.init();
    BusinessCalendarImpl.init();
    WorkplanGeneratorImpl.init();
    VelocitySupportImpl.init();
    GlobalCacheImpl.init();
    PermissionCacheImpl.init();
    GroupCacheImpl.init();
    // DBClock is set up here, after the caches above and before the scheduler and messaging
    // configuration.
    DBClock.init();
    SchedulerConfigurator.init();
    MessagingConfigurationImpl.init();
    ParameterAccessImpl.init();
    ParameterFinderImpl.init();
    DisplayNamesLoaderImpl.init();
    UserGroupCacheImpl.init();
    VisibleAssignableQueueCacheImpl.init();
    VacationingUsersCacheImpl.init();
    UnassignedUsersCacheImpl.init();
    ProductSpecificContactHandlerImpl.init();
    EmailMessageGeneratorImpl.init();
    OrganizationFinderImpl.init();
    VersionKeyFinderImpl.init();
    ContactConfigurationImpl.init();
    SearchConfigurationImpl.init();
    DataGenInfoFinderImpl.init();
    XMLImporterImpl.init();
    MimeTypeManagerImpl.init();
    RunlevelsImpl.init();
    DBBasedEntityProvider.init();
    SecurityZoneFinderImpl.init();
    ZoneConfigurationImpl.init();
    // ZoneCache follows ZoneConfigurationImpl directly, so the zone configuration init has already
    // run when the zone cache init starts.
    ZoneCache.init();
    AddressConfigurationImpl.init();
    ExchangeRatesCacheImpl.init();
    WorkflowStatsManagerImpl.init();
    WFStatsFinderImpl.init();
    // The workflow stats manager and stats finder are set up just before the workflow engine. The
    // messaging destination manager, preprocessor and QPlexor follow it in that order.
    WorkflowEngineImpl.init();
    DestinationManagerImpl.init();
    PreprocessorImpl.init();
    QPlexor.init();
    ValidatableBeanSorterDefaultImpl.init();
    MetadataChecksumCalculatorImpl.init();
    // This is the only init call here that takes an argument; it passes true.
    QuickjumpConfigImpl.init(true);
     TemplateRendererProviderImpl.init();
    ScriptParameterCacheImpl.init();
    // The distributed worker config is set up immediately before the distributed worker manager.
    DistributedWorkerConfig.init();
    DistributedWorkerManager.init();
    DataTypeFactoryImpl.init();
    MetadataValidatorImpl.init();
    SequenceGenerator.init();
    EncryptionManagerImpl.init();
    UpgradeAdapter.init();
    ArchiveOverlord.init();
    PLSolrServerMgr.init();
    DefaultDataFileImporterImpl.init();

    // Installs an anonymous LoaderCallbackComparatorSource through the PLDependencies static
    // setter. It does this after all the managers and caches above and before the XML and web
    // setup below.
    PLDependencies.setLoaderCallbackComparatorSource(new LoaderCallbackComparatorSource() {
      // Ignores executionTime, so every LoaderCallbackTimeType value gets the same answer.
      public Comparator<LoaderCallback> getLoaderCallbackComparator(LoaderCallbackTimeType executionTime) {
        // Returns null instead of a Comparator, so any code that asks this source for a loader
        // callback ordering receives null for every execution time.
        return null;
      }
    });

    // Redefines the service registered for the IMarshaller interface in XmlServices. The
    // implementation is given by fully qualified class name, taken from PLMarshaller.class rather
    // than written as a string literal, so renaming or moving that class keeps this line in step.
    XmlServices.redefineService(IMarshaller.class, PLMarshaller.class.getName());

    // The web tier comes next: PCF service, printer class map, web controller and web session
    // factory. After them come bean proxies, OSGi, inbound integration, extension interfaces and
    // archive reference tracking.
    PCFServiceImpl.init();
    PlatformPCFPrinterClassMap.init();
    PLWebController.init();
    WebSessionFactoryImpl.init();
    BeanClassFactoryImpl.init();
    NullFieldSetCallback.init();
    OSGiServiceManager.init();
    InboundIntegrationConfigImpl.init();
    InboundIntegrationServiceImpl.init();
    ExtensionInterfacesManagerImpl.init();
    ArchiveReferenceTrackerImpl.init();
    // JSON schema, JSON mapping, filter schema, Swagger schema and versions caches are set up in
    // this order, after the inbound integration and extension setup.
    JsonSchemaCacheImpl.init();
    JsonMappingCacheImpl.init();
    FilterSchemaCacheImpl.init();
    SwaggerSchemaCacheImpl.init();
    VersionsCacheImpl.init();
    DefaultConfigService.init();
    PLWebSocketNotifier.init();
    MultiClusterSessionTrackerImpl.init();
    // This is the last call. If it runs without an exception, every init above has completed, and
    // control returns to setDependencies, whose finally block then calls stopInitializing.
    IntentionalLoggingConfiguration.init();
 }
}
