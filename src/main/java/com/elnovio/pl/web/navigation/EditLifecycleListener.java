package com.elnovio.pl.web.navigation;

/**
 * Told by a location when it starts editing, commits or cancels.
 */
public interface EditLifecycleListener
{
  void startEditing();

  void beforeCommit();

  void afterCommit();

  void beforeCancel();

  void afterCancel();
}
