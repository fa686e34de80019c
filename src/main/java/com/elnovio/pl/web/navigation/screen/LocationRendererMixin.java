/*
 * Shared by location renderers to turn a location's pending focus and state transition into a
 * client focus command and a client event.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;
import com.elnovio.pl.web.render.client.Event;

public interface LocationRendererMixin extends Renderer {
  /**
   * Every transition a location can report needs an entry here, because the lookup result below is
   * used without a null check.
   */
  ImmutableMap<Location.StateTransition, Event.Builder> EVENT_MAPPING =
      ImmutableMap.of(Location.StateTransition.STARTED_EDITING, Event.STARTED_EDITING,
          Location.StateTransition.CANCELED_EDITING, Event.CANCELED_EDITING,
          Location.StateTransition.COMMITTED, Event.COMMITTED,
          Location.StateTransition.FAILED_COMMITTING, Event.FAILED_COMMITTING);

  default void addClientOps(RenderContext context, Location location, boolean isWorksheet) {
    // The focus is read and cleared, so it is sent to the client once; the state transition is
    // read without clearing here.
    location.getAndClearFocus().ifPresent(focusId -> context.addClientCommand(Command.FOCUS.build(ImmutableMap.of("focusId", focusId))));
    location.getStateTransition().ifPresent(stateTransition -> context.addEventNotification(EVENT_MAPPING.get(stateTransition).build(ImmutableMap.of("target", isWorksheet ? "Worksheet" : "Screen"))));
  }
}
