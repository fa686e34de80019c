/*
 * Carries the results of a messaging analysis: separate lists of analyses for generated messages,
 * sent messages, and messages both generated and sent, plus a lookup from integer destination id
 * to destination name. It does no work of its own. Each getter returns exactly the reference given
 * to its setter, and all four fields are null until set.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.List;
import java.util.Map;

public class OverallMessagingAnalysis {

  private List<BasicMessagingAnalysis> _generatedMessagingAnalyses;

  private List<BasicMessagingAnalysis> _sentMessagingAnalyses;

  private List<BasicMessagingAnalysis> _generatedAndSentMessagingAnalyses;

  /**
   * Maps an integer destination id to its destination name.
   */
  private Map<Integer, String> _destinationNamesById;

  public List<BasicMessagingAnalysis> getGeneratedMessagingAnalyses() {
    return _generatedMessagingAnalyses;
  }

  public void setGeneratedMessagingAnalyses(List<BasicMessagingAnalysis> generatedMessagingAnalyses) {
    _generatedMessagingAnalyses = generatedMessagingAnalyses;
  }

  public Map<Integer, String> getDestinationNamesById() {
    return _destinationNamesById;
  }

  public void setDestinationNamesById(Map<Integer, String> destinationNamesById) {
    _destinationNamesById = destinationNamesById;
  }

  public List<BasicMessagingAnalysis> getSentMessagingAnalyses() {
    return _sentMessagingAnalyses;
  }

  public void setSentMessagingAnalyses(List<BasicMessagingAnalysis> sentMessagingAnalyses) {
    _sentMessagingAnalyses = sentMessagingAnalyses;
  }

  public List<BasicMessagingAnalysis> getGeneratedAndSentMessagingAnalyses() {
    return _generatedAndSentMessagingAnalyses;
  }

  public void setGeneratedAndSentMessagingAnalyses(List<BasicMessagingAnalysis> generatedAndSentMessagingAnalyses) {
    _generatedAndSentMessagingAnalyses = generatedAndSentMessagingAnalyses;
  }
}
