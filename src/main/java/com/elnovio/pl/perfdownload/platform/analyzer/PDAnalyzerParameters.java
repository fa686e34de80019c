/*
 * Holds two tunable counts for analysis, the number of top queries and of hot objects, each
 * defaulting to 400. The setters store any int without checking its range.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

public class PDAnalyzerParameters {
  private int _numTopQueriesForDMV = 400;
  private int _numHotObjectsForDMV = 400;

  public PDAnalyzerParameters() {
  }

  public int getNumTopQueriesForDMV() {
    return _numTopQueriesForDMV;
  }

  public void setNumTopQueriesForDMV(int numTopQueriesForDMV) {
    _numTopQueriesForDMV = numTopQueriesForDMV;
  }

  public int getNumHotObjectsForDMV() {
    return _numHotObjectsForDMV;
  }

  public void setNumHotObjectsForDMV(int numHotObjectsForDMV) {
    _numHotObjectsForDMV = numHotObjectsForDMV;
  }
}
