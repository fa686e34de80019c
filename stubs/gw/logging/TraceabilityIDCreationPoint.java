// Stand-in for the scripting-language runtime's gw.logging.TraceabilityIDCreationPoint (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

/**
 * Where in the server a traceability ID is created or taken over.
 */
public enum TraceabilityIDCreationPoint {
  WEB_UI,
  WEB_SERVICE,
  REST,
  OUTBOUND_MESSAGE_BEFORE_SEND,
  OUTBOUND_MESSAGE_SEND_AND_AFTERSEND,
  OUTBOUND_MESSAGE_DISTRIBUTED_PREPROCESS
}
