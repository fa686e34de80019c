/*
 * Picks, for each entity property, the handler used when a bean is compared with a candidate
 * during address book matching. Properties that are internal, denormalized or otherwise not plain
 * columns, arrays or links, the address book UID, non-exportable, or listed in the contact sync
 * configuration's ignore set all get a no-op handler. Links and arrays get their own handlers.
 * String columns are compared ignoring line-separator differences, and every other column uses
 * plain column matching.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.pl.system.beanmatcher.ArrayMatchHandler;
import com.elnovio.pl.system.beanmatcher.ColumnMatchHandler;
import com.elnovio.pl.system.beanmatcher.ForeignKeyMatchHandler;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.beanmatcher.NoOpMatchHandler;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Contact;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;

import java.util.Set;

public class AddressBookConvertablePropertyMatchHandlerMap implements PropertyMatchHandlerMap {
  /**
   * The branches are tested in order and the first hit wins, so exclusions take priority over
   * type. For example, a String property in the ignore set gets the no-op handler, not the
   * line-separator-insensitive one.
   */
  public MatchHandler getMatchHandler(Bean addressbookLinkableIfBeanUsedToSearch, IEntityPropertyInfo propertyInfo) {
    MatchHandler toUse;

    if (InternalFieldPropertyPredicate.INSTANCE.evaluate(propertyInfo)) {
      toUse = NoOpMatchHandler.INSTANCE;
    } else if (!InternalMethods.asIQueryablePropertyInfoInternal(propertyInfo).isNonDenormColumnOrArrayOrLink()) {
      // denormalized and other non-column properties are not matched
      toUse = NoOpMatchHandler.INSTANCE;
    } else if (isAddressBookUIDProperty(propertyInfo)) {
      toUse = NoOpMatchHandler.INSTANCE;
    } else if (!InternalMethods.asIEntityPropInfoInternal(propertyInfo).isExportable()) {
      toUse = NoOpMatchHandler.INSTANCE;
    } else if (ignoreConfiguredProperty(addressbookLinkableIfBeanUsedToSearch, propertyInfo)) {
      toUse = NoOpMatchHandler.INSTANCE;
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(propertyInfo).isLink()) {
      toUse = ForeignKeyMatchHandler.INSTANCE;
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(propertyInfo).isArray()) {
      toUse = ArrayMatchHandler.INSTANCE;
    } else if (JavaTypes.STRING().equals(propertyInfo.getFeatureType())) {
      toUse = LineSeparatorInsensitiveStringMatchHandler.INSTANCE;
    } else {
      toUse = ColumnMatchHandler.INSTANCE;
    }
    return toUse;
  }

  private boolean isAddressBookUIDProperty(IEntityPropertyInfo propertyInfo) {
    // Compared by name, ignoring case, so the UID property is found on any subtype that carries
    // it.
    return Contact.ADDRESSBOOKUID_PROP.get().getName().equalsIgnoreCase(propertyInfo.getName());

  }

  /**
   * Looks up the ignore set for the bean's own runtime type when a bean is given, and otherwise
   * for the property's owning type. If both are null, it logs and returns true, so the property is
   * not matched.
   */
  private boolean ignoreConfiguredProperty(Bean addressbookLinkableIfBean, IEntityPropertyInfo propertyInfo) {
    IEntityType entityEntityType;
    if (addressbookLinkableIfBean != null) {
      entityEntityType = addressbookLinkableIfBean.getIntrinsicType();
    } else if (propertyInfo == null) {
      PLLoggerCategory.ADDRESSBOOK_ADAPTER.info("AddressBookConvertablePropertyMatchHandlerMap.ignoreConfiguredProperty is called without property");
      return true;
    } else {
      entityEntityType = propertyInfo.getOwnersType_Entity();
    }
    Set<IEntityPropertyInfo> propertiesToIgnore = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getPropertiesToIgnore(entityEntityType);
    // A null ignore set counts as empty, so nothing is ignored.
    return propertiesToIgnore != null && propertiesToIgnore.contains(propertyInfo);
  }
}
