/*
 * Defines the approval aspect's contract: a type reference for "entity.Approvable", one property
 * descriptor per stored field, and abstract getters and setters that ApprovableStub implements
 * over those descriptors.
 */
package com.elnovio.pl.system.entity.gen;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.system.entity.Approvable;

import gw.entity.EntityName;

/**
 * This name matches the string given to TYPE.
 */
@EntityName(name="entity.Approvable")
public interface ApprovableStubI extends com.elnovio.commons.entity.Bean {
  public static final EntityIntrinsicTypeReference<Approvable> TYPE = new EntityIntrinsicTypeReference<>("entity.Approvable");
  public static final ColumnDynPropertyInfo APPROVALDATE_DYNPROP = new ColumnDynPropertyInfo("ApprovalDate");
  /**
   * A typekey descriptor; the stub casts the value it reads to ApprovalStatus.
   */
  public static final TypekeyDynPropertyInfo APPROVALSTATUS_DYNPROP = new TypekeyDynPropertyInfo("ApprovalStatus");
  /**
   * Named after the RequestingUserID column; getRequestingUserID and getRequestingUser both use
   * this single link descriptor.
   */
  public static final LinkDynPropertyInfo REQUESTINGUSER_DYNPROP = new LinkDynPropertyInfo("RequestingUserID");
  public abstract java.util.Date getApprovalDate();

  public abstract void setApprovalDate(java.util.Date value);

  public abstract com.elnovio.pl.domain.community.tl.ApprovalStatus getApprovalStatus();

  public abstract void setApprovalStatus(com.elnovio.pl.domain.community.tl.ApprovalStatus value);

  public abstract com.elnovio.commons.entity.Key getRequestingUserID();

  public abstract void setRequestingUserID(com.elnovio.commons.entity.Key value);

  public abstract com.elnovio.pl.domain.community.UserBase getRequestingUser();

  public abstract void setRequestingUser(com.elnovio.pl.domain.community.UserBase value);
}
