package gw.solr.utils;

/**
 * What the consistency tracker does with an index message that follows another for the same document.
 */
public enum ConsistencyAction {
  /** Send the message as it is. */
  NOCHANGE,
  /** Drop the message. */
  IGNORE,
  /** Rebuild the document from the current beans and send that instead. */
  RECONSTRUCT
}
