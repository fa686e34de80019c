package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.antlr.HtmlParser;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Tracks the usage of variables during parsing and checks for errors such as:
 * <p>
 * <ul>
 *   <li>Use of a loop variable outside the associated loop body</li>
 *   <li>Use of a variable name as a loop variable while that name is already in use</li>
 * </ul>
 */
class TemplateVariableUsageTracker {
  /**
   * GLOBAL marks a name first used outside any loop. The loop states track whether the loop body
   * is still open. INVALID is set after any reported error, and no method ever moves a name out of
   * it.
   */
  private enum VariableUsage {
    GLOBAL,
    ACTIVE_LOOP,
    INACTIVE_LOOP,
    INVALID
  }

  private static final EnumSet<VariableUsage> LOOP_USAGE = EnumSet.of(VariableUsage.ACTIVE_LOOP, VariableUsage.INACTIVE_LOOP);

  private final HtmlTemplateParseErrors _errors;
  private final Map<String, VariableUsage> _usageByVariableName = new HashMap<>();

  TemplateVariableUsageTracker(HtmlTemplateParseErrors errors) {
    _errors = errors;
  }

  /**
   * Associates the variable name in {@code ctx} with "active loop" usage. If the name is already in use by anything
   * other than an inactive loop, reports an error and switches the association to "invalid".
   *
   * @param ctx Looping variable name
   */
  void startForLoop(HtmlParser.VariableNameContext ctx) {
    String variableName = ctx.getText();
    VariableUsage usage = currentUsage(variableName);

    // A name may become a loop variable only when unseen or when its earlier loop has ended. A
    // global name, an enclosing loop's active name or an invalid name is rejected, so nested loops
    // cannot reuse a name.
    if (usage == null || usage == VariableUsage.INACTIVE_LOOP) {
      setCurrentUsage(variableName, VariableUsage.ACTIVE_LOOP);
    } else {
      badUsage(ctx, "Variable name '%s' is already in use");
    }
  }

  /**
   * Associates the variable name in {@code ctx} with "global" usage if no association exists yet. If an association
   * exists but is "inactive loop" usage, reports an error and switches the association to "invalid".
   *
   * @param ctx Variable name during expression parsing
   */
  void registerUse(HtmlParser.VariableNameContext ctx) {
    String variableName = ctx.getText();
    VariableUsage usage = currentUsage(variableName);

    // GLOBAL, ACTIVE_LOOP and INVALID need no change. An invalid name therefore reports nothing
    // further on later uses.
    if (usage == null) {
      // First use association
      setCurrentUsage(variableName, VariableUsage.GLOBAL);
    } else if (usage == VariableUsage.INACTIVE_LOOP) {
      // Use of a loop variable outside of its loop
      badUsage(ctx, "Loop variable name '%s' is no longer in scope");
    }
  }

  /**
   * Switches the usage of the variable name from "active loop" to "inactive loop". Any other usage is left unchanged.
   *
   * @param variableName Variable name typically captured from matching context
   */
  void endForLoop(String variableName) {
    // An invalid name stays invalid here, so a rejected loop never makes its name reusable.
    if (currentUsage(variableName) == VariableUsage.ACTIVE_LOOP) {
      setCurrentUsage(variableName, VariableUsage.INACTIVE_LOOP);
    }
  }

  /**
   * Returns the set of variable names that currently have "active loop" or "inactive loop" usage.
   */
  Set<String> loopVariableNames() {
    // Invalid names are excluded even if they began as loop variables.
    return _usageByVariableName.entrySet().stream()
            .filter(e -> LOOP_USAGE.contains(e.getValue()))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
  }

  /**
   * Returns the current usage of said variable within templates. Defaults to null.
   */
  private VariableUsage currentUsage(String variableName) {
    return _usageByVariableName.get(variableName);
  }

  /**
   * Associates a usage with a variable name, overriding any prior associations if such exist.
   */
  private VariableUsage setCurrentUsage(String variableName, VariableUsage usage) {
    return _usageByVariableName.put(variableName, usage);
  }

  /**
   * Polls variable name out of {@code ctx}, puts an error in our error collector, and marks the variable name as
   * "invalid".
   *
   * @param ctx Variable name
   */
  private void badUsage(HtmlParser.VariableNameContext ctx, String message) {
    String variableName = ctx.getText();
    _errors.add(ctx.EXPRESSION_NAME(), String.format(message, variableName));
    // After the error is reported, later uses are silent. A later startForLoop with the same name
    // still reports again.
    setCurrentUsage(variableName, VariableUsage.INVALID);
  }
}
