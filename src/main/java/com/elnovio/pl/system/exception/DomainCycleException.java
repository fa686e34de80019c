package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.system.graph.GraphValidationException;

/**
 * Thrown when the domain graph has a cycle; the detailed message shows the tables in the cycle.
 */
public class DomainCycleException extends GraphValidationException {
  private final TableGraph _cycle;

  public DomainCycleException(TableGraph cycle) {
    super("The domain graph has a cycle");
    _cycle = cycle;
  }

  @Override
  public String getDetailedMessage() {
    return getMessage() + ":\n" + _cycle;
  }
}
