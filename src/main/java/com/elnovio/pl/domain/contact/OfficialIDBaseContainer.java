/*
 * Internal entity contract for an owner of official IDs: it lists them as OfficialIDBase views,
 * adds one from an ID type and jurisdiction pair, and removes a given OfficialID entity.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.OfficialID;

import gw.lang.PublishInGosu;

import typekey.Jurisdiction;
import typekey.OfficialIDType;

@EntityInterface(InterfaceVisibility.INTERNAL)
@PublishInGosu
public interface OfficialIDBaseContainer
{

  public OfficialIDBase[] getOfficialIDBases();

  public void addToOfficialIDs(OfficialIDType officialIDType, Jurisdiction jurisdiction);

  public void removeFromOfficialIDs(OfficialID officialID);
}
