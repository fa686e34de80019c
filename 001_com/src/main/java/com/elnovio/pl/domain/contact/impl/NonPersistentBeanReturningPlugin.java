/*
 * Wraps a plugin in a dynamic proxy that forwards each call to it. When a call returns a
 * KeyableBean, the proxy runs a non-persistent marking traversal over that bean. It also traverses
 * any contacts held inside a contact search result. Exceptions thrown by the plugin are rethrown
 * unwrapped.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A proxy that makes sure the result of a plugin call is a constructed (non-persistent)
 * bean.
 */
class NonPersistentBeanReturningPlugin implements InvocationHandler {
  private static final Contact[] EMPTY_CONTACT_ARRAY = new Contact[0];

  private final Object _plugin;

  public static Object get(Class pluginInterface, Object plugin) {
    // The proxy implements only pluginInterface and is defined in the plugin's class loader. That
    // interface must therefore be visible to that loader and implemented by the plugin.
    return Proxy.newProxyInstance(
        plugin.getClass().getClassLoader(),
        new Class[]{pluginInterface},
        new NonPersistentBeanReturningPlugin(plugin) );
  }

  private NonPersistentBeanReturningPlugin(Object plugin) {
    _plugin = plugin;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object result;
    try {
      result = method.invoke(_plugin, args);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper, so callers see exactly the exception the plugin threw.
      throw e.getTargetException();
    }

    // Non-bean results, including null, are returned unchanged.
    if (result instanceof KeyableBean) {
      markResultsAsNonPersistent((KeyableBean) result);
    }
    return result;
  }

  private void markResultsAsNonPersistent(KeyableBean result) {
    markContactGraphAsNonPersistent(result);
    // Contacts inside a search result are traversed as separate roots after the result bean
    // itself.
    Contact[] hiddenContacts = getHiddenContacts(result);
    for (Contact contact : hiddenContacts) {
      markContactGraphAsNonPersistent(contact);
    }
  }

  private void markContactGraphAsNonPersistent(KeyableBean graphRoot) {
    new ContactGraphMarkNonPersistentTraverser(graphRoot).traverse();
  }

  /**
   * Get the contacts hidden in a search result bean, so that they may also be marked
   * as non-persistent.
   */
  private Contact[] getHiddenContacts(KeyableBean resultBean) {
    if (resultBean instanceof ContactSearchResult) {
      return ((ContactSearchResult) resultBean).getResults();
    }
    if (resultBean instanceof ExtContactSrchResult) {
      return ((ExtContactSrchResult) resultBean).getResults();
    }
    return EMPTY_CONTACT_ARRAY;
  }
}
