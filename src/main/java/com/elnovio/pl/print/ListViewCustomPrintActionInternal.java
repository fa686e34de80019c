/*
 * Gives callers two operations on a ListViewCustomPrintAction, CSV output and reading its print
 * options, through the nested FriendAccess interface. Each call asks FRIEND_ACCESSOR for the
 * implementation again.
 */
package com.elnovio.pl.print;

import com.elnovio.pl.system.internal.FriendAccessor;
import com.elnovio.pl.web.print.context.CsvPrintContext;

import gw.api.print.ListViewCustomPrintAction;
import gw.api.print.ListViewPrintOptions;

import java.io.IOException;

/**
 * Only static members. Each forwards to the FriendAccess implementation that FRIEND_ACCESSOR
 * returns.
 */
public class ListViewCustomPrintActionInternal {
  private ListViewCustomPrintActionInternal() {
    // disallow construction
  }

  /**
   * Bound to ListViewCustomPrintAction.class. What access() returns is decided inside
   * FriendAccessor, not here.
   */
  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(ListViewCustomPrintAction.class);

  // friend access methods
  public static void generateCsvContent(ListViewCustomPrintAction lvcp, CsvPrintContext context) throws IOException {
    // An IOException from writing CSV content passes straight to the caller.
    FRIEND_ACCESSOR.access().generateCsvContent(lvcp, context);
  }

  public static ListViewPrintOptions getPrintOptions(ListViewCustomPrintAction lvcp) {
    return FRIEND_ACCESSOR.access().getPrintOptions(lvcp);
  }

  // inner interfaces
  public interface FriendAccess {
    /**
     * Both methods take the action as an argument, so one implementation can serve every instance.
     */
    public void generateCsvContent(ListViewCustomPrintAction lvcp, CsvPrintContext context) throws IOException;

    public ListViewPrintOptions getPrintOptions(ListViewCustomPrintAction lvcp);
  }
}
