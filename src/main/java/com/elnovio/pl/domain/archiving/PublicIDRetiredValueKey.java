/*
 * Identifies one keyable entity row by its type and public ID, plus its retired value when the
 * type is retireable. The key can be built from a loaded bean or from raw values. addRestrictions
 * turns it into equality restrictions on a query's primary table.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Retireable;

import gw.entity.IEntityType;

public class PublicIDRetiredValueKey {
  private final IEntityType _entityType;
  private final String _publicID;
  private final Long _retiredValue;

  public PublicIDRetiredValueKey( KeyableBean bean ) {
    _entityType = bean.getIntrinsicType();
    _publicID = bean.getPublicID();
    if( _entityType.isRetireable() ) {
      // Only retireable types have a retired value; for other types the field stays null.
      _retiredValue = InternalMethods.asRetireableInternal( (Retireable) bean ).getRetiredValue();
    } else {
      _retiredValue = null;
    }
  }

  public PublicIDRetiredValueKey( IEntityType entityType, String publicID, Long retiredValue ) {
    // The keyable check runs only when assertions are on. The retired value is stored as given,
    // even for a non-retireable type.
    assert InternalMethods.asIEntityTypeInternal(entityType).isKeyable() : "entity type "+entityType+" is not keyable.";
    _entityType = entityType;
    _publicID = publicID;
    _retiredValue = retiredValue;
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  public String getPublicID() {
    return _publicID;
  }

  public Long getRetiredValue() {
    return _retiredValue;
  }

  public boolean isRetireable() {
    return _entityType.isRetireable();
  }

  public void addRestrictions( Query q ) {
    q.getPrimaryTableObject().getRestriction().compareEquals( KeyableBean.PUBLICID_DYNPROP.get( _entityType ), _publicID, true );
    // A non-retireable key restricts on public ID alone, and any stored retired value is ignored.
    if( isRetireable() ) {
      q.getPrimaryTableObject().getRestriction().compareEquals( Retireable.RETIRED_DYNPROP.get( _entityType ), _retiredValue, true );
    }
  }
}
