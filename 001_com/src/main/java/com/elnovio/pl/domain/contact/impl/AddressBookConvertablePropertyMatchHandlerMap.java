/*
 * Chooses which match handler compares each property of a bean against its address book
 * counterpart. getMatchHandler runs an ordered chain of checks. Internal, non-column, address book
 * UID, fingerprint, non-exportable and configured-to-ignore properties get NoOpMatchHandler.
 * Links, arrays, strings and other columns each get their own handler. The ignore list is read per
 * entity type from the contact sync config file.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.beanmatcher.ArrayMatchHandler;
import com.elnovio.pl.system.beanmatcher.ColumnMatchHandler;
import com.elnovio.pl.system.beanmatcher.ForeignKeyMatchHandler;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.beanmatcher.NoOpMatchHandler;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLLoggerCategories;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.java.IJavaType;

import java.util.Set;

public class AddressBookConvertablePropertyMatchHandlerMap implements PropertyMatchHandlerMap
{
  public AddressBookConvertablePropertyMatchHandlerMap()
  {
  }

  public MatchHandler getMatchHandler( Bean localBean, IEntityPropertyInfo propInfo )
  {
    MatchHandler retVal;
    // The first test that passes wins, so the exclusion checks must stay ahead of the link, array
    // and string checks or excluded properties would still be compared.
    if( InternalFieldPropertyPredicate.INSTANCE.evaluate( propInfo ) )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( !propInfo.isColumnInDMFile() )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( isAddressBookUIDProperty( propInfo ) )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( isAddressBookFingerprintProperty( propInfo ) )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( !((IEntityPropInfoInternal)propInfo).isExportable() )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( ignoreConfiguredProperty( localBean, propInfo ) )
    {
      retVal = NoOpMatchHandler.INSTANCE;
    }
    else if( propInfo.isLink() )
    {
      retVal = ForeignKeyMatchHandler.INSTANCE;
    }
    else if( propInfo.isArray() )
    {
      retVal = ArrayMatchHandler.INSTANCE;
    }
    else if( IJavaType.STRING.equals( propInfo.getFeatureType() ) )
    {
      retVal = LineSeparatorInsensitiveStringMatchHandler.INSTANCE;
    }
    else
    {
      retVal = ColumnMatchHandler.INSTANCE;
    }
    return retVal;
  }

  /**
   * A null lookup means the owning type has no fingerprint property, so the result is false.
   */
  private boolean isAddressBookFingerprintProperty( IEntityPropertyInfo propInfo )
  {
    IColumnPropertyInfo addressBookFingerprintPropInfo = AddressBookConvertable.ADDRESSBOOKFINGERPRINT_DYNPROP.get( propInfo.getOwnersType() );
    return addressBookFingerprintPropInfo != null && addressBookFingerprintPropInfo.equals( propInfo );
  }

  private boolean isAddressBookUIDProperty( IEntityPropertyInfo propInfo )
  {
    // Compares by name alone, ignoring case, so a matching name on any entity type is excluded.
    return Contact.ADDRESSBOOKUID_PROP.get().getName().equalsIgnoreCase( propInfo.getName() );
  }


  /**
   * The entity type comes from the bean when one is given, otherwise from the property's owner.
   */
  private boolean ignoreConfiguredProperty( Bean localBean, IEntityPropertyInfo propInfo )
  {
    final IEntityType localBeanEntityType;
    if( localBean != null )
    {
      localBeanEntityType = localBean.getEntityIntrinsicType();
    }
    else
    {
      if( propInfo == null )
      {
        PLLoggerCategories.ADDRESSBOOK_ADAPTER.info( "AddressBookConvertablePropertyMatchHandlerMap.ignoreConfiguredProperty is called without property" );
        // With neither bean nor property there is no type to look up, so the property counts as
        // ignored.
        return true;
      }
      localBeanEntityType = propInfo.getOwnersType();
    }
    Set propertiesToIgnoreSet = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getPropertiesToIgnore( localBeanEntityType );
    // A missing ignore set means nothing is ignored for that type.
    return propertiesToIgnoreSet != null && propertiesToIgnoreSet.contains( propInfo );
  }
}
