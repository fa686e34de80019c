/*
 * Proxy for a ContactCategoryScore entity that lets it take part in address book conversion. It
 * supplies the shared AddressBookConvertable sync and match handler maps. Its review category and
 * score are read straight from the owning entity.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonCategoryScore;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.AddressBookConvertable;
import entity.ContactCategoryScore;

import gw.entity.IEntityType;

import typekey.ContactBidiRel;
import typekey.ReviewCategory;

public class ContactCategoryScoreImpl  extends AbstractVersionableBeanProxy  implements CommonCategoryScore, AddressBookConvertableImplCallback {
  public ContactCategoryScoreImpl( ContactCategoryScore owner ) {
    super( owner );
  }

  @Override
  protected ContactCategoryScore getOwner() {
    return (ContactCategoryScore)super.getOwner();
  }


  /**
   * Builds a new handler map on every call for the given entity type; nothing is cached between
   * calls.
   */
  public PropertySyncHandlerMap getPropertySyncHandlerMap( IEntityType entityType ) {
    return new AddressBookConvertablePropertySyncHandlerMap( entityType );
  }

  public PropertyMatchHandlerMap getPropertyMatchHandlerMap() {
    return new AddressBookConvertablePropertyMatchHandlerMap();
  }

  @Override
  public ContactBidiRel[] diffSyncableRelationships( AddressBookConvertable addressBookConvertable ) {
    return new ContactBidiRel[0];
  }

  @Override
  public ReviewCategory getReviewCategory() {
    return getOwner().getReviewCategory();
  }

  @Override
  public Integer getScore() {
    return getOwner().getScore();
  }


}
