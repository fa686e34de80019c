/*
 * Wraps a library execution result with its context and shapes it into a response map or string.
 */
package com.elnovio.pl.json.filter.endpoint.exec;

import com.elnovio.pl.json.filter.QLCtx;
import com.elnovio.pl.json.filter.QLUtils;

import graphql.ExecutionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class QLResult
{
  final QLCtx ctx;
  final ExecutionResult result;

  public QLResult(QLCtx ctx, ExecutionResult result)
  {
    this.ctx = ctx;
    this.result = result;
  }

  public boolean hasErrors()
  {
    return result.getErrors().size() > 0;
  }

  /**
   * Messages are comma-joined inside brackets: errors "a" and "b" give "[a,b]", no errors give
   * "[]".
   */
  public String errors() {
    StringJoiner js = new StringJoiner(",", "[", "]");
    result.getErrors().forEach(e -> js.add(e.getMessage()));
    return js.toString();
  }

  public Map<String, Object> buildResponseMap()
  {
    // "data" is always present, possibly null; "errors" is added only when at least one error
    // exists.
    Map<String, Object> response = new HashMap<>();
    response.put("data", result.getData());
    if (hasErrors()) {
      response.put("errors", result.getErrors());
    }
    return response;
  }

  public String buildResponseString()
  {
    return QLUtils.toJsonStr(QLUtils.fromMap(buildResponseMap()));
  }
}
