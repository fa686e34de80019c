/*
 * Minimal read-only view of an official ID: its ID type and the jurisdiction it belongs to,
 * returned by getState.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import typekey.Jurisdiction;
import typekey.OfficialIDType;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface OfficialIDBase
{

  public OfficialIDType getOfficialIDType();

  public Jurisdiction getState();
}
