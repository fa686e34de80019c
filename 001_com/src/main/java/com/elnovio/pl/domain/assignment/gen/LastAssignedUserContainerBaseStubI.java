/*
 * Declares the contract for the LastAssignedUserContainerBase aspect: four links, each reachable
 * as a Key and as a bean, backed by dynamic link properties. Unlike the column caches of the other
 * entity interfaces, these LinkDynPropertyInfo constants are built from a property name alone and
 * take no type. Callers must resolve them against a concrete entity type with get(type), as
 * LastAssignedUserContainerBaseStub does.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.entity.EntityName;

@EntityName(name="entity.LastAssignedUserContainerBase")
public interface LastAssignedUserContainerBaseStubI
  extends Bean
{
  public static final EntityIntrinsicTypeReference<LastAssignedUserContainerBase> TYPE = new EntityIntrinsicTypeReference("entity.LastAssignedUserContainerBase");
  /**
   * Named after the ID column. The same constant serves the key accessors and the bean accessors
   * of the last activity group.
   */
  public static final LinkDynPropertyInfo LASTACTIVITYGRP_DYNPROP = new LinkDynPropertyInfo("LastActivityGrpID");
  public static final LinkDynPropertyInfo LASTACTIVITYUSER_DYNPROP = new LinkDynPropertyInfo("LastActivityUserID");
  public static final LinkDynPropertyInfo LASTREVIEWGRP_DYNPROP = new LinkDynPropertyInfo("LastReviewGrpID");
  public static final LinkDynPropertyInfo LASTREVIEWUSER_DYNPROP = new LinkDynPropertyInfo("LastReviewUserID");
  
  /**
   * Each link pairs a Key getter and setter with a bean getter and setter over one property, so in
   * LastAssignedUserContainerBaseStub setting either form replaces the other.
   */
  public abstract Key getLastActivityGrpID();
  
  public abstract void setLastActivityGrpID(Key value);
  
  public abstract GroupBase getLastActivityGrp();
  
  public abstract void setLastActivityGrp(GroupBase value);
  
  public abstract Key getLastActivityUserID();
  
  public abstract void setLastActivityUserID(Key value);
  
  public abstract UserBase getLastActivityUser();
  
  public abstract void setLastActivityUser(UserBase value);
  
  public abstract Key getLastReviewGrpID();
  
  public abstract void setLastReviewGrpID(Key value);
  
  public abstract GroupBase getLastReviewGrp();
  
  public abstract void setLastReviewGrp(GroupBase value);
  
  public abstract Key getLastReviewUserID();
  
  public abstract void setLastReviewUserID(Key value);
  
  public abstract UserBase getLastReviewUser();
  
  public abstract void setLastReviewUser(UserBase value);
}
