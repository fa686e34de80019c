package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;

/**
 * Told by InitTab about each run level the server enters or leaves. InitTab calls the registered
 * callbacks in their sort order.
 */
public interface InitTabCallback extends Comparable<InitTabCallback> {
  void beforeEnterRunlevel(Runlevel runlevel);

  void afterEnterRunlevel(Runlevel runlevel);

  void beforeLeaveRunlevel(Runlevel runlevel);

  void afterLeaveRunlevel(Runlevel runlevel);
}
