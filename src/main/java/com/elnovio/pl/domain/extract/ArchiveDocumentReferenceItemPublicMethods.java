/*
 * Entity interface published to Gosu at domain visibility. It exposes the one bean that an archive
 * document reference item refers to.
 */
package com.elnovio.pl.domain.extract;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ArchiveDocumentReferenceItemPublicMethods
{
  public KeyableBean getReferencedBean();
}
