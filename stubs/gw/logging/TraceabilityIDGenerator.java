// Stand-in for the scripting-language runtime's gw.logging.TraceabilityIDGenerator (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

import entity.Message;

import java.util.Optional;

/**
 * Makes the traceability ID for a unit of work, given where it starts and the ID already current.
 */
public interface TraceabilityIDGenerator {

  String withTraceabilityID(TraceabilityIDCreationPoint creationPoint, Optional<String> maybeCurrentTID);

  String withTraceabilityID(TraceabilityIDCreationPoint creationPoint, Optional<String> maybeCurrentTID, Optional<Message> message);

  String withTraceabilityID(TraceabilityIDCreationPoint creationPoint, Optional<String> maybeCurrentTID, String pluginName);
}
