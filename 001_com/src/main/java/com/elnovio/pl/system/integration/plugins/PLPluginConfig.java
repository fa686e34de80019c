/*
 * Abstract plugin configuration whose registerPlatformPlugins passes each of the platform's plugin
 * interfaces, by class, to the inherited registerPluginInterface. The set covers authentication,
 * address book and contact search, geocoding, email and note templates, PDF merging, exchange
 * rates, pre-update handling, processes and work queues, scripting, startable plugins, management,
 * database upgrade and messaging. Being abstract, the class must be extended before
 * registerPlatformPlugins can be called on an instance.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.api.startable.IStartablePlugin;
import gw.plugin.addressbook.ABAuthenticationPlugin;
import gw.plugin.addressbook.IAddressBookAdapter;
import gw.plugin.baseurlbuilder.IBaseURLBuilder;
import gw.plugin.contact.IContactSearchAdapter;
import gw.plugin.custompicker.ICustomPickerAdapter;
import gw.plugin.dbauth.DBAuthenticationPlugin;
import gw.plugin.document.IPDFMergeHandler;
import gw.plugin.email.IEmailTemplateSource;
import gw.plugin.exchangerate.IExchangeRateSetPlugin;
import gw.plugin.geocode.GeocodePlugin;
import gw.plugin.geocode.IGeocodePlugin;
import gw.plugin.management.ManagementPlugin;
import gw.plugin.messaging.MessageReply;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;
import gw.plugin.note.INoteTemplateSerializer;
import gw.plugin.note.INoteTemplateSource;
import gw.plugin.preupdate.IPreUpdateHandler;
import gw.plugin.processing.IProcessesPlugin;
import gw.plugin.script.IScriptHost;
import gw.plugin.security.AuthenticationServicePlugin;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.upgrade.IDatabaseUpgrade;
import gw.plugin.workqueue.IBatchCompletedNotification;
import gw.plugin.workqueue.IWorkItemPriorityPlugin;

/**
 * @exclude
 */
public abstract class PLPluginConfig extends PluginConfigImpl {
  /**
   * Registers 26 interfaces with one call each. The first 25 are in alphabetical order of simple
   * name, and IBatchCompletedNotification is added after them on its own.
   */
  public void registerPlatformPlugins() {
    registerPluginInterface(ABAuthenticationPlugin.class);
    registerPluginInterface(AuthenticationServicePlugin.class);
    registerPluginInterface(AuthenticationSourceCreatorPlugin.class);
    registerPluginInterface(DBAuthenticationPlugin.class);
    // GeocodePlugin and IGeocodePlugin are distinct interfaces, and both are registered.
    registerPluginInterface(GeocodePlugin.class);
    registerPluginInterface(IAddressBookAdapter.class);
    registerPluginInterface(IBaseURLBuilder.class);
    registerPluginInterface(IContactSearchAdapter.class);
    registerPluginInterface(ICustomPickerAdapter.class);
    registerPluginInterface(IDatabaseUpgrade.class);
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
    // The messaging reply, request and transport plugin interfaces.
    registerPluginInterface(MessageReply.class);
    registerPluginInterface(MessageRequest.class);
    registerPluginInterface(MessageTransport.class);

    registerPluginInterface(IBatchCompletedNotification.class);
  }
}
