/*
 * Entity interface published to Gosu at domain visibility. It exposes the collection of beans that
 * archive document references point to.
 */
package com.elnovio.pl.domain.extract;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

import gw.lang.PublishInGosu;

import java.util.Collection;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ArchiveDocumentReferencesPublicMethods
{
  public Collection<KeyableBean> getReferencedBeans();
}
