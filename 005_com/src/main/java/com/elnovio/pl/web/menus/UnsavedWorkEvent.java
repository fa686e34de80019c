/*
 * Action event from the unsaved-work widget that carries the decoded entry key as its parameter
 * and whether to go to that entry or discard it.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.widget.Widget;

public class UnsavedWorkEvent extends ActionEvent {
  enum Action {
    GO,
    DISCARD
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
