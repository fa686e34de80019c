package com.elnovio.pl.domain.activity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.activity.BusCalType;
import gw.lang.PublishInGosu;

/**
 * Published to Gosu and generated into the entity interface at domain visibility. Changing a
 * signature here changes the public API of ActivityPattern.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ActivityPatternPublicMethods {

  /**
   * @return true if this activity pattern belongs to the system
   */
  public Boolean isSystemPattern ();

  /**
   * Accesses the {@link ActivityPattern#getTargetBusCalType()} property.
   */
  public BusCalType getTargetBusCalType();

  /**
   * Sets the {@link ActivityPattern#getTargetBusCalType()} property.
   */
  public void setTargetBusCalType(BusCalType targetBusCalType);

  /**
   * Accesses the {@link ActivityPattern#getEscalationBusCalType()} property.
   */
  public BusCalType getEscalationBusCalType();

  /**
   * Sets the {@link ActivityPattern#getEscalationBusCalType()} property.
   */
  public void setEscalationBusCalType(BusCalType escalationBusCalType);

}
