/*
 * Pairs a computed result with a ResultsBuffer of lines, warnings and errors, which callers build
 * through the delegating append and level methods.
 */
package com.elnovio.pl.system.webservices.templateTools;

import gw.pl.util.ResultsBuffer;

public class ResultWithDescription<T> {
  private final T result;
  private final ResultsBuffer description;

  public ResultWithDescription(T result) {
    this.result = result;
    description = new ResultsBuffer();
  }

  public void appendDescriptionLine(String string) {
    description.appendLine(string);
  }
  public void appendDescriptionWarning(String warningString) {
    description.appendWarning(warningString);
  }
  public void appendDescriptionError(String errorString) {
    description.appendError(errorString);
  }
  public void pushDescriptionLevel() {
    description.pushLevel();
  }
  public void popDescriptionLevel() {
    description.popLevel();
  }
  public void appendDescriptionBuffer(ResultsBuffer resultsBuffer) {
    description.appendBuffer(resultsBuffer);
  }
  /**
   * Returns a new buffer filled through appendBuffer, so lines that callers append to it do not go
   * into this object's own description.
   */
  public ResultsBuffer getResultsBuffer() {
    ResultsBuffer copy = new ResultsBuffer();
    copy.appendBuffer(description);
    return copy;
  }
  public T getResult() {
    return result;
  }
}
