/*
 * Sets up the production platform-level components by running a fixed list of static initializers,
 * one per component, inside an initializing window inherited from PLDependencies. setDependencies
 * is the full entry point: it calls the inherited clear(), opens the window with
 * startInitializing(), runs init(), and closes the window with stopInitializing() in a finally
 * block. init() is a plain ordered sequence with no state of its own, so every effect comes from
 * the classes it calls. It has no logic for skipping, repeating or checking the result of any
 * step.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.domain.activity.impl.ActivityFinderBaseImpl;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.domain.activity.impl.WorkplanGeneratorImpl;
import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.domain.assignment.impl.RegionFinderImpl;
import com.elnovio.pl.domain.assignment.impl.VisibleAssignableQueueCacheImpl;
import com.elnovio.pl.domain.community.impl.AttributeFinderImpl;
import com.elnovio.pl.domain.community.impl.CredentialFinderImpl;
import com.elnovio.pl.domain.community.impl.CustomPermissionCheckerImpl;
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
import com.elnovio.pl.metadata.checksum.MetadataChecksumCalculatorImpl;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;
import com.elnovio.pl.metadata.validator.MetadataValidatorImpl;
import com.elnovio.pl.system.batchprocessing.BatchProcessManagerProxy;
import com.elnovio.pl.system.bundle.validation.ValidatableBeanSorterDefaultImpl;
import com.elnovio.pl.system.cache2.GlobalCacheImpl;
import com.elnovio.pl.system.calendar.impl.BusinessCalendarImpl;
import com.elnovio.pl.system.custompicker.CustomPickerAccessImpl;
import com.elnovio.pl.system.database.ArchiveOverlord;
import com.elnovio.pl.system.database.DBClock;
import com.elnovio.pl.system.database.datamodel.DataGenInfoFinderImpl;
import com.elnovio.pl.system.database.impl.VersionKeyFinderImpl;
import com.elnovio.pl.system.database.query.impl.QueryHelperImpl;
import com.elnovio.pl.system.database.schema.UpgradeAdapter;
import com.elnovio.pl.system.database.schema.step.DefaultDataFileImporterImpl;
import com.elnovio.pl.system.database.sequence.SequenceGenerator;
import com.elnovio.pl.system.document.MimeTypeManagerImpl;
import com.elnovio.pl.system.email.EmailMessageGeneratorImpl;
import com.elnovio.pl.system.encryption.EncryptionManagerImpl;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.entity.external.ExternalClassConverterImpl;
import com.elnovio.pl.system.exim.XMLImporterImpl;
import com.elnovio.pl.system.gosu.entity.impl.ScriptParameterCacheImpl;
import com.elnovio.pl.system.gosu.util.TemplateRendererProviderImpl;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfigurationImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.locale.DisplayKeyTypeLoader;
import com.elnovio.pl.system.locale.LocalesImpl;
import com.elnovio.pl.system.parameter.impl.ParameterFinderImpl;
import com.elnovio.pl.system.query.CoreFinderImpl;
import com.elnovio.pl.system.resource.ServerScmConfig;
import com.elnovio.pl.system.rule.DefaultGosuClassLoaderSetup;
import com.elnovio.pl.system.rule.RuleTypeLoader;
import com.elnovio.pl.system.scheduler.QuartzScheduler;
import com.elnovio.pl.system.security.PermissionCacheImpl;
import com.elnovio.pl.system.security.impl.LoginManagerImpl;
import com.elnovio.pl.system.security.impl.RoleFinderImpl;
import com.elnovio.pl.system.security.impl.RolePrivilegeFinderImpl;
import com.elnovio.pl.system.security.impl.SuperUserIdentifierImpl;
import com.elnovio.pl.system.server.ParameterAccessImpl;
import com.elnovio.pl.system.server.RunlevelsImpl;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.pl.system.service.LocalServiceFactory;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;
import com.elnovio.pl.system.service.search.config.SearchConfigurationImpl;
import com.elnovio.pl.system.staging.impl.TableImportManagerImpl;
import com.elnovio.pl.system.typelist.PLXSDTypeProvider;
import com.elnovio.pl.system.validation.ValidationManagerImpl;
import com.elnovio.pl.system.velocity.VelocitySupportImpl;
import com.elnovio.pl.system.webservices.WebServices;
import com.elnovio.pl.system.workflow.impl.WFStatsFinderImpl;
import com.elnovio.pl.system.workflow.impl.WorkflowStatsManagerImpl;
import com.elnovio.pl.system.workqueue.DistributedWorkerConfig;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.web.navigator.QuickjumpConfigImpl;

import gw.api.startable.StartableServiceProxy;

/**
 * Adds no fields of its own and calls the clear, startInitializing and stopInitializing it
 * inherits from PLDependencies without qualification.
 */
public class ProductionPLDependencySet extends PLDependencies {
	public static void setDependencies() {
		// clear() runs before startInitializing(), so the reset happens outside the initializing
		// window and init() starts from whatever state the inherited clear leaves.
		clear();
		startInitializing();
		try {
			init();
		} finally {
			// Because this is in a finally block, stopInitializing() runs even when one of the
			// initializers throws; the exception still reaches the caller, but only after the
			// window is closed.
			stopInitializing();
		}
	}

	/**
	 * This method is public and can be called on its own, but then it runs without the clear and
	 * the initializing window that setDependencies adds. Calls run strictly top to bottom and stop
	 * at the first exception, which leaves every later component uninitialized. If a component's
	 * initializer reads another component, it has to stay below that component in this list.
	 */
	public static void init() {
		// Server mode and SCM configuration are set up first, ahead of every finder, cache and
		// service below.
		ServerModeImpl.init();
		ServerScmConfig.init();
		ExternalClassConverterImpl.init();
		// DisplayKeyTypeLoader, and RuleTypeLoader further down, are started through initMe()
		// rather than init().
		DisplayKeyTypeLoader.initMe();
		// CommonDependenciesImpl needs no import because it sits in this same package.
		CommonDependenciesImpl.init();
		DefaultGosuClassLoaderSetup.init();
		LocalServiceFactory.init();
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
		BatchProcessManagerProxy.init();
		// StartableServiceProxy comes from gw.api, so it is the one initializer here that is
		// outside the com.elnovio packages.
		StartableServiceProxy.init();
		ValidationManagerImpl.init();
		ServiceTokenManagerImpl.init();
		LocalesImpl.init();
		LoginManagerImpl.init();
		TableImportManagerImpl.init();
		BusinessCalendarImpl.init();
		WorkplanGeneratorImpl.init();
		VelocitySupportImpl.init();
		GlobalCacheImpl.init();
		PermissionCacheImpl.init();
		CustomPermissionCheckerImpl.init();
		GroupCacheImpl.init();
		DBClock.init();
		QuartzScheduler.init();
		RuleTypeLoader.initMe();
		MessagingConfigurationImpl.init();
		ParameterAccessImpl.init();
		ParameterFinderImpl.init();
		DisplayNamesLoaderImpl.init();
		WebServices.init();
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
    PLXSDTypeProvider.init();
    SecurityZoneFinderImpl.init();
    ZoneConfigurationImpl.init();
    ZoneCache.init();
    AddressConfigurationImpl.init();
    ExchangeRatesCacheImpl.init();
    WorkflowStatsManagerImpl.init();
    WFStatsFinderImpl.init();
    QPlexor.init();
    ValidatableBeanSorterDefaultImpl.init();
    MetadataChecksumCalculatorImpl.init();
    // This is the only initializer given an argument, and it passes the literal true.
    QuickjumpConfigImpl.init(true);
    TemplateRendererProviderImpl.init();
    ScriptParameterCacheImpl.init();
    // DistributedWorkerConfig is initialized directly before DistributedWorkerManager.
    DistributedWorkerConfig.init();
    DistributedWorkerManager.init();
    DataTypeFactoryImpl.init();
    MetadataValidatorImpl.init();
    SequenceGenerator.init();
    EncryptionManagerImpl.init();
		UpgradeAdapter.init();
		ArchiveOverlord.init();
    // This call comes last, so it runs only after UpgradeAdapter, ArchiveOverlord and every other
    // initializer above have returned normally.
    DefaultDataFileImporterImpl.init();
	}
}
