/*
 * One entry of unsaved work that can be listed, navigated to, grouped and possibly discarded.
 */
package com.elnovio.pl.web.navigation.unsavedwork;

import java.util.Optional;

public interface UnsavedWorkLocation
{
  String getKey();

  String getTitle();

  long getTimeStamp();

  boolean isActive();

  Optional<String> getGroupKey();

  Optional<String> getGroupTitle();

  void discard();

  boolean isDiscardable();

  void go();

  void goToGroup();
}
