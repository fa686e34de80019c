// Stand-in for the scripting-language runtime's gw.xml.ws.annotation.IWsiCheckDuplicateExternalTransaction (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws.annotation;

/**
 * A web service annotation asking that each call carry an external transaction id not seen before.
 */
public interface IWsiCheckDuplicateExternalTransaction {

  /** Whether a call without a transaction id is refused. */
  boolean getRequired();
}
