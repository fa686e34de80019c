package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DbmsReport;

/**
 * Holder for the friend accessor that entity.DbmsReport registers; it is never instantiated.
 */
public class DbmsReportInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DbmsReport, DbmsReportInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DbmsReport, DbmsReportInternal>>(DbmsReport.class);

  private DbmsReportInternalAccess() {
  }
}
