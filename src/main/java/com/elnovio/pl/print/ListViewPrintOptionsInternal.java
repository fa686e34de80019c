/*
 * Gives callers four reads on a ListViewPrintOptions through the nested FriendAccess interface:
 * all columns, selected columns, and whether the output is custom CSV or PDF. Every call fetches
 * the implementation from FRIEND_ACCESSOR again.
 */
package com.elnovio.pl.print;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.print.ListViewPrintOptions;

import java.util.Map;

/**
 * Only static members. Each forwards to the FriendAccess implementation that FRIEND_ACCESSOR
 * returns.
 */
public class ListViewPrintOptionsInternal {
  private ListViewPrintOptionsInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(ListViewPrintOptions.class);

  // friend access methods
  public static Map getAllColumns(ListViewPrintOptions lvpo) {
    // The maps are raw types. Their key and value types are set by the FriendAccess
    // implementation, not by this class.
    return FRIEND_ACCESSOR.access().getAllColumns(lvpo);
  }

  public static Map getSelectedColumns(ListViewPrintOptions lvpo) {
    return FRIEND_ACCESSOR.access().getSelectedColumns(lvpo);
  }

  public static boolean isCustomCsv(ListViewPrintOptions lvpo) {
    return FRIEND_ACCESSOR.access().isCustomCsv(lvpo);
  }

  public static boolean isPdf(ListViewPrintOptions lvpo) {
    return FRIEND_ACCESSOR.access().isPdf(lvpo);
  }

  // inner interfaces
  public interface FriendAccess {
    public Map getAllColumns(ListViewPrintOptions lvpo);

    public Map getSelectedColumns(ListViewPrintOptions lvpo);

    public boolean isCustomCsv(ListViewPrintOptions lvpo);

    public boolean isPdf(ListViewPrintOptions lvpo);
  }
}
