package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.widget.Widget;

/**
 * Carries the unsaved-work location key, already URL-decoded by the update handler, together with
 * the action to apply to it.
 */
public class UnsavedWorkEvent extends ActionEvent {
  enum Action {
    GO, // go to location
    GO_GROUP, // go to the first location in a group
    DISCARD  // discard location from unsaved work
  }

  private final Action _action;

  public UnsavedWorkEvent(Widget source, Action action, String unsavedWorkItem) {
    super(source, unsavedWorkItem);
    _action = action;
  }

  public Action getAction() {
    return _action;
  }
}
