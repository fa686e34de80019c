package com.elnovio.pl.web.adaptor;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.elnovio.pl.web.render.RenderedValuesStore;

import gw.api.system.PLLoggerCategory;

import java.util.List;

/**
 * Default implementation of {@link ClientChangeTracker}.
 */
class ClientChangeTrackerImpl implements ClientChangeTracker {
  private final RenderedValuesStore _previousRenderValues;
  private final ClientParameterValues _clientParameterValues;
  /**
   * May be null, and isClientRequestedRefresh then treats it as having no refresh targets.
   */
  private ImmutableSet<String> _refreshTargets;

  /**
   * Constructs a new instance.
   *
   * @param previousRenderValues stores the values at the time they were rendered.
   */
  public ClientChangeTrackerImpl(RenderedValuesStore previousRenderValues, ClientParameterValues clientParameterValues) {
    // With no refresh targets, only the value comparison can report a change.
    this(previousRenderValues, clientParameterValues, ImmutableSet.of());
  }

  /**
   * Constructs a new instance.
   *
   * @param previousRenderValues stores the values at the time they were rendered.
   * @param refreshTargets       list of render id's that the client has explicitly requested to refresh.
   */
  public ClientChangeTrackerImpl(
      RenderedValuesStore previousRenderValues,
      ClientParameterValues clientParameterValues,
      ImmutableSet<String> refreshTargets
  ) {
    this._previousRenderValues = previousRenderValues;
    this._clientParameterValues = clientParameterValues;
    this._refreshTargets = refreshTargets;
  }

  @Override
  public boolean hasChangedOnClient(String renderId) {

    // If no render id provided, nothing to detect changes on client.
    if (Strings.isNullOrEmpty(renderId)) {
      return false;
    }

    // An explicit refresh request counts as a change on its own and skips the value comparison.
    return isClientRequestedRefresh(renderId) ||
        inputValueChangedOnClient(renderId);
  }

  /**
   * Whether the value associated with the renderId has changed based on the comparison between
   * the previous render values and current client values.
   *
   * @param renderId the render id associated with a change event on the client.
   * @return true if the value has changed on the client side, false otherwise.
   */
  private boolean inputValueChangedOnClient(String renderId) {

    // The current client values may include other groups that correlate to changes in different
    // controls which is why we are getting the value associated with the specific renderId.
    String groupName = _previousRenderValues.getGroupName(renderId);
    List<String> renderedValues = normalize(_previousRenderValues.getRenderedEditableValues(groupName));
    List<String> clientValues = normalize(_clientParameterValues.getParameterValues(groupName));

    // Both lists are normalized, so order and a lone null versus empty string are not changes. For
    // example, [b, a] equals [a, b].
    boolean clientMatchesLastRender = renderedValues.equals(clientValues);
    if (!clientMatchesLastRender && PLLoggerCategory.UI_RENDER.isDebugEnabled()) {
      PLLoggerCategory.UI_RENDER.debug(
          "Client side change - renderId: {}, groupName: {}, rendered: {}, client: {}",
          renderId, groupName, renderedValues, clientValues
      );
    }

    return !clientMatchesLastRender;
  }

  private boolean isClientRequestedRefresh(String renderId) {
    if (_refreshTargets != null && _refreshTargets.contains(renderId)) {
      return true;
    }
    return false;
  }

  /**
   * Normalizes a list so java null and empty string are treated as the same value. Also allows list
   * to be sorted to tested value equality regardless of order.
   *
   * @param values the values to normalize.
   * @return the normalized list.
   */
  private List<String> normalize(List<String> values) {
    // Only a one-element list holding null or "" becomes empty, so [""] matches []. Longer lists
    // are returned as sorted copies, and the input list is left unmodified.
    final int size = values.size();

    // lists of zero or one element need no sorting, so check for easy answers first.
    if (size <= 1) {
      if (size == 0) {
        // Returned as is. List equality ignores the implementation class, so this still equals
        // ImmutableList.of().
        return values;
      }

      // check if a list of 1 should be treated as an empty list.
      if (Strings.isNullOrEmpty(values.get(0))) {
        return ImmutableList.of();
      }

      return values;
    }

    // otherwise, it's a list of 2 or more that needs to be sorted.
    return Ordering.natural().sortedCopy(values);
  }

  /**
   * Functional interface for retrieving parameter values from the web request.
   */
  @FunctionalInterface
  interface ClientParameterValues {
    /**
     * Returns the values the client submitted for the group, which are compared with the rendered
     * editable values of that same group.
     */
    List<String> getParameterValues(String groupName);
  }
}
