package com.elnovio.pl.print;

import com.elnovio.pl.system.internal.FriendAccessor;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.process.PrintGenerator;

import gw.api.print.PrintAction;

import java.io.IOException;

/**
 * Only static members. generateContent forwards to the FriendAccess implementation that
 * FRIEND_ACCESSOR returns.
 */
public class PrintActionInternal {
  private PrintActionInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(PrintAction.class);

  // friend access methods
  public static void generateContent(PrintGenerator pa, PrintContext context) throws IOException {
    FRIEND_ACCESSOR.access().generateContent(pa, context);
  }

  // inner interfaces
  public interface FriendAccess {
    public void generateContent(PrintGenerator pa, PrintContext context) throws IOException;
  }
}
