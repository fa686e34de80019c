/*
 * Declares the one domain-visible, Gosu-published method of the attribute entity, which returns a
 * KeyList of the users holding it.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.KeyList;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface AttributePublicMethods
{
  /**
   * @gw.relationship(+)
   */
  public KeyList getUsersWithAttribute();
}
