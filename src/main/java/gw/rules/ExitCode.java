package gw.rules;

/**
 * How a rule's action leaves the rule tree; see Action's exit methods.
 */
public enum ExitCode {
  /** Stop running the rule set now. */
  EXIT,
  /** Run this rule's children, then stop the rule set. */
  EXIT_AFTER,
  /** Skip this rule's children and go on with its next sibling. */
  EXIT_TO_NEXT,
  /** Skip the remaining siblings of this rule. */
  EXIT_TO_NEXT_PARENT,
  /** Go on with the next rule at root level. */
  EXIT_TO_NEXT_ROOT
}
