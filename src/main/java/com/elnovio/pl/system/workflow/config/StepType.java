package com.elnovio.pl.system.workflow.config;

/**
 * The kinds of workflow Step elements.
 */
public enum StepType
{
  AUTO,
  ACTIVITY,
  MANUAL,
  MESSAGE,
  OUTCOME
}
