package gw.api.webservice.messagingTools;

/**
 * The messaging web service as the web-service servlet publishes it: the shared implementation with the platform's
 * messaging helper.
 */
public class MessagingToolsAPI extends MessagingToolsImpl {
}
