package com.elnovio.pl.domain.contact.impl;

import gw.plugin.Plugins;
import gw.plugin.addressbook.IAddressBookAdapter;

/**
 * Gives the address book adapter plugin. The plugin is looked up in the plugin config on every
 * call, not cached here.
 */
public class AddressBookAdapterProvider {

  private AddressBookAdapterProvider() {
  }

  public static IAddressBookAdapter getAdapter() {
    return Plugins.get(IAddressBookAdapter.class);
  }
}
