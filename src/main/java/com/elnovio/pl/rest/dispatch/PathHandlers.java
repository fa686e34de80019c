/*
 * Immutable holder that pairs a path template and an API name with a snapshot of that path's
 * operation handlers, keyed by string.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.rest.dispatch.handler.OperationHandler;

import java.util.Map;

/**
 * Stores all of the operation handlers for a particular path.
 */
public class PathHandlers
{
  private final Map<String, OperationHandler> _operations;
  private final String _templatedPath;
  private final String _apiFqn;

  public PathHandlers( Map<String, OperationHandler> operations, String templatedPath, String apiFqn )
  {
    // Copied with Guava's ImmutableMap, so later changes to the caller's map are not seen, the
    // returned map cannot be modified, and null keys or values throw.
    _operations = ImmutableMap.copyOf( operations );
    _templatedPath = templatedPath;
    _apiFqn = apiFqn;
  }

  public Map<String, OperationHandler> getOperations()
  {
    return _operations;
  }

  public String getTemplatedPath() {
    return _templatedPath;
  }

  public String getApiFqn() {
    return _apiFqn;
  }
}
