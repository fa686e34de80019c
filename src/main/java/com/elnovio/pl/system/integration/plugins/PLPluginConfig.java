/*
 * Declares, in one method, the full set of platform plugin interfaces that a concrete subclass
 * registers through the configuration it inherits from PluginConfigImpl. Every interface but one
 * goes through registerPluginInterface, and ExternalConfigurationProviderPlugin alone uses
 * registerEarlyLoadablePluginInterface. The class is abstract, so these registrations happen only
 * when a subclass instance calls registerPlatformPlugins. What a registration stores is decided by
 * the inherited register methods.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.api.rest.IRestConfigRefreshPlugin;
import gw.api.rest.IRestDispatchPlugin;
import gw.api.rest.schema.IRestSchemaWriterPlugin;
import gw.api.rest.validation.IRestValidatorFactory;
import gw.api.startable.IStartablePlugin;
import gw.api.system.cluster.BackgroundTaskFailoverPlugin;
import gw.api.system.cluster.BackgroundTaskLoadBalancingPlugin;
import gw.api.system.server.PlannedShutdownNotificationPlugin;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;
import gw.plugin.addressbook.ABAuthenticationPlugin;
import gw.plugin.addressbook.IAddressBookAdapter;
import gw.plugin.baseurlbuilder.IBaseURLBuilder;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;
import gw.plugin.cluster.ClusterUnicastTransportFactory;
import gw.plugin.contact.IContactSearchAdapter;
import gw.plugin.contact.OfficialIdToTaxIdMappingPlugin;
import gw.plugin.credentials.CredentialsPlugin;
import gw.plugin.custompicker.ICustomPickerAdapter;
import gw.plugin.dbauth.DBAuthenticationPlugin;
import gw.plugin.document.IPDFMergeHandler;
import gw.plugin.email.IEmailTemplateSource;
import gw.plugin.exception.IActivityEscalationPlugin;
import gw.plugin.exception.IGroupExceptionPlugin;
import gw.plugin.exception.IUserExceptionPlugin;
import gw.plugin.exchangerate.IExchangeRateSetPlugin;
import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;
import gw.plugin.geocode.GeocodePlugin;
import gw.plugin.geocode.IGeocodePlugin;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;
import gw.plugin.integration.inbound.InboundIntegrationMessageReply;
import gw.plugin.integration.inbound.InboundIntegrationMessageReplyHandler;
import gw.plugin.integration.inbound.InboundIntegrationStartablePlugin;
import gw.plugin.logging.TraceabilityIDPlugin;
import gw.plugin.lookup.Lookupable;
import gw.plugin.management.ManagementPlugin;
import gw.plugin.messaging.MessageAfterSend;
import gw.plugin.messaging.MessageBeforeSend;
import gw.plugin.messaging.MessageReply;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;
import gw.plugin.note.INoteTemplateSerializer;
import gw.plugin.note.INoteTemplateSource;
import gw.plugin.phone.IPhoneNormalizerPlugin;
import gw.plugin.preupdate.IPreUpdateHandler;
import gw.plugin.processing.IProcessesPlugin;
import gw.plugin.script.IScriptHost;
import gw.plugin.security.AuthenticationServicePlugin;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.security.WebservicesAuthenticationPlugin;
import gw.plugin.system.ITestingClock;
import gw.plugin.upgrade.IDatamodelUpgrade;
import gw.plugin.validation.IValidationPlugin;
import gw.plugin.web.multicluster.IMultiClusterSessionPlugin;
import gw.plugin.web.prefs.UserPreferencesStore;
import gw.plugin.workqueue.IBatchCompletedNotification;
import gw.plugin.workqueue.IWorkItemPriorityPlugin;

/**
 * Registers the platform plugin interfaces.
 */
public abstract class PLPluginConfig extends PluginConfigImpl {
  /**
   * Makes one register call per interface, straight-line with no conditions, so every listed
   * interface is registered each time the method runs. Adding a platform plugin interface means
   * adding a line here together with its import.
   */
  public void registerPlatformPlugins() {
    registerPluginInterface(ABAuthenticationPlugin.class);
    registerPluginInterface(AuthenticationServicePlugin.class);
    registerPluginInterface(AuthenticationSourceCreatorPlugin.class);
    registerPluginInterface(CredentialsPlugin.class);
    registerPluginInterface(DBAuthenticationPlugin.class);
    // This is the only interface routed through the early-loadable register call. Moving another
    // interface onto that call, or this one off it, changes which loading path the inherited
    // configuration applies to it.
    registerEarlyLoadablePluginInterface(ExternalConfigurationProviderPlugin.class);
    // GeocodePlugin here and IGeocodePlugin further down are two distinct types from the geocode
    // package, and each gets its own registration.
    registerPluginInterface(GeocodePlugin.class);
    registerPluginInterface(IAddressAutocompletePlugin.class);
    registerPluginInterface(IAddressBookAdapter.class);
    registerPluginInterface(IBatchCompletedNotification.class);
    registerPluginInterface(IBaseURLBuilder.class);
    registerPluginInterface(IBatchCompletedNotification.class);
    registerPluginInterface(IContactSearchAdapter.class);
    registerPluginInterface(ICustomPickerAdapter.class);
    registerPluginInterface(IDatamodelUpgrade.class);
    registerPluginInterface(IEmailTemplateSource.class);
    registerPluginInterface(IExchangeRateSetPlugin.class);
    registerPluginInterface(IGeocodePlugin.class);
    registerPluginInterface(INoteTemplateSerializer.class);
    registerPluginInterface(INoteTemplateSource.class);
    registerPluginInterface(IPDFMergeHandler.class);
    registerPluginInterface(IPreUpdateHandler.class);
    registerPluginInterface(IProcessesPlugin.class);
    registerPluginInterface(IScriptHost.class);
    registerPluginInterface(IStartablePlugin.class);
    registerPluginInterface(IWorkItemPriorityPlugin.class);
    registerPluginInterface(ManagementPlugin.class);
    // The five messaging interfaces are registered back to back: reply, before-send, after-send,
    // request and transport. Each is a separate interface with its own registration call.
    registerPluginInterface(MessageReply.class);
    registerPluginInterface(MessageBeforeSend.class);
    registerPluginInterface(MessageAfterSend.class);
    registerPluginInterface(MessageRequest.class);
    registerPluginInterface(MessageTransport.class);
    registerPluginInterface(IValidationPlugin.class);
    // Activity escalation and the group and user exception interfaces all come from the exception
    // package and are registered one after another.
    registerPluginInterface(IActivityEscalationPlugin.class);
    registerPluginInterface(IGroupExceptionPlugin.class);
    registerPluginInterface(IUserExceptionPlugin.class);
    registerPluginInterface(OfficialIdToTaxIdMappingPlugin.class);
    registerPluginInterface(WebservicesAuthenticationPlugin.class);
    registerPluginInterface(IPhoneNormalizerPlugin.class);
    // Four inbound-integration interfaces are registered separately here: a handler, a startable
    // variant, a reply and a reply handler.
    registerPluginInterface(InboundIntegrationHandlerPlugin.class);
    registerPluginInterface(InboundIntegrationStartablePlugin.class);
    registerPluginInterface(InboundIntegrationMessageReply.class);
    registerPluginInterface(InboundIntegrationMessageReplyHandler.class);
    // The cluster-level interfaces follow: unicast and broadcast transport factories,
    // background-task failover and load balancing, and planned-shutdown notification.
    registerPluginInterface(ClusterUnicastTransportFactory.class);
    registerPluginInterface(ClusterBroadcastTransportFactory.class);
    registerPluginInterface(BackgroundTaskFailoverPlugin.class);
    registerPluginInterface(BackgroundTaskLoadBalancingPlugin.class);
    registerPluginInterface(PlannedShutdownNotificationPlugin.class);
    // Like every other line, ITestingClock is registered unconditionally. Nothing in this method
    // checks how the server is running.
    registerPluginInterface(ITestingClock.class);
    registerPluginInterface(TraceabilityIDPlugin.class);
    registerPluginInterface(CredentialsPlugin.class);
    registerPluginInterface(Lookupable.class);
    registerPluginInterface(UserPreferencesStore.class);
    // The four REST interfaces are grouped here: config refresh, dispatch, schema writer and
    // validator factory. The multi-cluster session and integration config source interfaces close
    // the list.
    registerPluginInterface(IRestConfigRefreshPlugin.class);
    registerPluginInterface(IRestDispatchPlugin.class);
    registerPluginInterface(IRestSchemaWriterPlugin.class);
    registerPluginInterface(IRestValidatorFactory.class);
    registerPluginInterface(IMultiClusterSessionPlugin.class);
    registerPluginInterface(IIntegrationConfigSourcePlugin.class);
  }
}
