package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DBPerfReport;

/**
 * Holder for the friend accessor that entity.DBPerfReport registers; it is never instantiated.
 */
public class DBPerfReportInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DBPerfReport, DBPerfReportInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DBPerfReport, DBPerfReportInternal>>(DBPerfReport.class);

  private DBPerfReportInternalAccess() {
  }
}
