package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.util.List;

/**
 * The rows of one messaging duration query together with the description of the query.
 */
public class MessagingAnalysis {
  private final List<MessagingAnalysisRow> _messagingAnalysisRows;
  private final String _description;

  public MessagingAnalysis(List<MessagingAnalysisRow> messagingAnalysisRows, String description) {
    _messagingAnalysisRows = messagingAnalysisRows;
    _description = description;
  }

  public List<MessagingAnalysisRow> getMessagingAnalysisRows() {
    return _messagingAnalysisRows;
  }

  public String getDescription() {
    return _description;
  }
}
