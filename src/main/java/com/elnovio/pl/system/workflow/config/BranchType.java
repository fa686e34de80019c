package com.elnovio.pl.system.workflow.config;

/**
 * The kinds of branches that lead out of a workflow Step.
 */
public enum BranchType
{
  GO,
  TRIGGER,
  TIMEOUT
}
