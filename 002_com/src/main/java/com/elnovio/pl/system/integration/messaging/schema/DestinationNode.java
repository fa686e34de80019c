/*
 * Represents one destination element of the messaging configuration as an XML node whose settings
 * live as string attributes, declared once in the static block with their required flags and
 * defaults. Getters read those attribute strings back and parse them into ints, longs or booleans,
 * and setters write the string form, so the XML node holds all of the destination's settings. The
 * child event nodes are the events registered for the destination. Their list order decides
 * whether an event name is registered and the order in which the comparator sorts event names, and
 * name-to-position lookups are cached in a concurrent map. Destination ids are checked against
 * separate ranges for internal and other destinations.
 */
package com.elnovio.pl.system.integration.messaging.schema;

import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import gw.api.domain.DisplayKey;
import gw.pl.util.StaticInt;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * This node represents the "destination" tag for a destination in the Messaging
 * xml configuration file. Each "destination" node keeps
 * information specific to the particular destination for the plugins, retries,
 * etc. In addition, it lists the events that are of interest for this particular
 * destination.
 */
public class DestinationNode extends PLXMLNode implements DestinationConfig {
  /**
   * Qualified name of the destination tag; getDefaultQName returns it as this node's default
   * element name.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/messaging-config", "destination");
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<Integer> ID;
  public static final XMLAttributeDeclaration<String> REQUESTPLUGIN;
  public static final XMLAttributeDeclaration<String> TRANSPORTPLUGIN;
  public static final XMLAttributeDeclaration<String> REPLYPLUGIN;
  public static final XMLAttributeDeclaration<Integer> MAXRETRIES;
  public static final XMLAttributeDeclaration<Integer> INITIALRETRYINTERVAL;
  public static final XMLAttributeDeclaration<Integer> POLLINTERVAL;
  public static final XMLAttributeDeclaration<Integer> RETRYBACKOFFMULTIPLIER;
  public static final XMLChildListDeclaration<EventNode> EVENTS;
  public static final XMLAttributeDeclaration<Boolean> DISABLED;
  public static final XMLAttributeDeclaration<Integer> NUMSENDERTHREADS;
  public static final XMLAttributeDeclaration<Boolean> INTERNAL;
  public static final XMLAttributeDeclaration<Integer> CHUNKSIZE;
  public static final XMLAttributeDeclaration<Integer> SHUTDOWNTIMEOUT;
  public static final XMLAttributeDeclaration<String> PRIMARYENTITY;
  public static final XMLAttributeDeclaration<Boolean> BLOCKONANYERROR;
  public static final XMLAttributeDeclaration<Boolean> MULTITHREAD;

  @SuppressWarnings({"unchecked"})
  public static String getClassDescription() {
    return null;
  }

  static {
    // One builder produces every declaration. Only name, id and transportplugin are marked
    // required; the rest either carry a default or, like the request and reply plugins and the
    // primary entity, may be left out.
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    NAME = builder.attribute("name", String.class).required().build();
    ID = builder.attribute("id", Integer.class).required().build();
    REQUESTPLUGIN = builder.attribute("requestplugin", String.class).asSubType("nmtoken").build();
    TRANSPORTPLUGIN = builder.attribute("transportplugin", String.class).required().asSubType("nmtoken").build();
    REPLYPLUGIN = builder.attribute("replyplugin", String.class).asSubType("nmtoken").build();
    MAXRETRIES = builder.attribute("maxretries", Integer.class).withDefault("3").build();
    INITIALRETRYINTERVAL = builder.attribute("initialretryinterval", Integer.class).withDefault("1000").build();
    RETRYBACKOFFMULTIPLIER = builder.attribute("retrybackoffmultiplier", Integer.class).withDefault("2").build();
    EVENTS = builder.childList("event", EventNode.class).build();
    DISABLED = builder.attribute("disabled", Boolean.class).withDefault("false").build();
    POLLINTERVAL = builder.attribute("pollinterval", Integer.class).withDefault("10000").withDescription("The time between incremental read attempts for new integration messages, in milliseconds").build();
    NUMSENDERTHREADS = builder.attribute("numsenderthreads", Integer.class).withDefault("1").build();
    INTERNAL = builder.attribute("internal", Boolean.class).withDefault("false").build();
    CHUNKSIZE = builder.attribute("chunksize", Integer.class).withDefault("100000").build();
    SHUTDOWNTIMEOUT = builder.attribute("shutdowntimeout", Integer.class).withDefault("30000").withDescription("The maximum time to wait while waiting for messages to finish sending when shutting down the destination, in milliseconds.").build();
    PRIMARYENTITY = builder.attribute("primaryentity", String.class).asSubType("nmtoken").build();
    // The field name does not match the attribute: BLOCKONANYERROR maps to
    // singlethreadandblockonnonsafeorderedmessages, and MULTITHREAD maps to
    // multithreadnonsafeorderedmessages.
    BLOCKONANYERROR = builder.attribute("singlethreadandblockonnonsafeorderedmessages", Boolean.class).withDefault("false").build();
    MULTITHREAD = builder.attribute("multithreadnonsafeorderedmessages", Boolean.class).withDefault("false").build();
  }

  /**
   * Maps an event name to the index of the first event child that matches it. Only hits are
   * stored, so a name with no match is scanned again on every lookup. ConcurrentHashMap lets
   * lookups fill it from several threads without outside locking.
   */
  private Map<String, Integer> _eventNamePositionCache = new ConcurrentHashMap<String, Integer>();
  
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public List<EventNode> getEvents() {
    return getChildList(EVENTS);
  }

  public Integer getId() {
    // The raw text is parsed here, so both a missing id and text such as "abc" yield null instead
    // of throwing.
    String strValue = getAttributeValue(ID);
	if (strValue == null) {
		return null;
	}
	try {
		return Integer.parseInt(strValue);
	} catch (NumberFormatException e) {
		return null;
	}
  }

  @Override
  public int getDestID() {
    // Unlike getId, this treats a missing or unparseable id as an error and raises
    // NullPointerException naming the destination.
    Integer id = getId();
    if (id == null) {
      throw new NullPointerException("Null id found for message destination " + getAttributeValue(NAME) + ".");
    }
    return id.intValue();
  }

  @Override
  public String getName() {
    // the name attribute holds a display key; resolve it to its value
	String str = getAttributeValue(NAME);
	return DisplayKey.getDisplayKeyValue(str);
  }

  @Override
  public String getPrimaryEntity() {
    return getAttributeValue(PRIMARYENTITY);
  }

  @Override
  public boolean isSingleThreadOnNonSafeOrderedMessages() {
    // Boolean.parseBoolean returns true only for "true" in any letter case; null or any other text
    // gives false.
    String value = getAttributeValue(BLOCKONANYERROR);
    return Boolean.parseBoolean(value);
  }

  @Override
  public boolean isMultiThreadNonSafeOrderedMessages() {
    String value = getAttributeValue(MULTITHREAD);
    return Boolean.parseBoolean(value);
  }

  @Override
  public Comparator getEventNameComparator() {
    // Orders event names by the position of their first matching event child, so sorting with it
    // puts names in the order the destination lists its events.
    return new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          Integer o1Pos = getPositionOfEventName((String)o1);
          Integer o2Pos = getPositionOfEventName((String)o2);
          // Null names and names with no matching event sort before all matched names, and two
          // unmatched names compare as equal without their text being looked at.
          if (o1Pos == null) {
            return o2Pos == null ? 0 : -1;
          } else if (o2Pos == null) {
            return 1;
          }
          // Sort it in the ascending order of the index found for the eventName
          int diff = o1Pos - o2Pos;
          // If they are at the same position, fall back to comparing the names.
          if (diff == 0) {
            // Example: with events listed as A then B, compare("B", "A") gives 1 - 0 = 1. Two
            // names matched by the same child fall back to String.compareTo, which keeps distinct
            // matched names from comparing as equal.
            diff = ((String)o1).compareTo((String)o2);
          }
          return diff;
        }
      };
  }

  // This method returns the position of the event name in the destination.
  // Returns null if the eventName does not match anything.
  private Integer getPositionOfEventName(String eventName) {
    if (eventName == null) {
      return null;
    }
    // A cache hit returns at once without scanning the event children.
    Integer pos = (Integer)_eventNamePositionCache.get(eventName);
    if (pos == null) {
      // The scan starts at index 0, so when several children match, the first one wins; getEvents
      // is read again on each pass.
      for (int i=0; i<getEvents().size(); i++) {
        EventNode event = (EventNode)getEvents().get(i);
        if (event.doesEventMatch(eventName)) {
          // Set in the map
          pos = StaticInt.get(i);
          // Caches the index only after a successful match, so a miss leaves pos null and adds no
          // entry.
          _eventNamePositionCache.put(eventName, pos);
          break;
        }
      }
    }
    return pos;
  }

  /**
   * Check to see if the given event name is registerd with the destination.
   * @param eventName String
   * @return boolean true if event is registered, false otherwise
   */
  @Override
  public boolean isEventNameRegistered(String eventName) {
    // A name counts as registered when at least one event child matches it, using the same cached
    // lookup as the comparator.
    return getMatchingEvent(eventName) != null;
  }

  /**
   * Find the event that matches the event name.
   *
   * @param eventName Event name to look for
   *
   * @return Event that matches the given event name
   */
  private EventNode getMatchingEvent(String eventName) {
    Integer positionOfEventName = getPositionOfEventName(eventName);
    EventNode event = null;
    if (positionOfEventName != null) {
      // The cached position is used as an index into the current list of event children.
      event = (EventNode)getEvents().get(positionOfEventName.intValue());
    }
    return event;
  }

  @Override
  public int getRetryBackoffMultiplier() {
    // Each numeric getter parses the attribute text with Integer.parseInt or Long.parseLong, which
    // throw NumberFormatException on non-numeric text; the defaults declared in the static block
    // are all numeric strings.
    return Integer.parseInt(getAttributeValue(RETRYBACKOFFMULTIPLIER));
  }

  @Override
  public long getInitialRetryInterval() {
    return Long.parseLong(getAttributeValue(INITIALRETRYINTERVAL));
  }

  @Override
  public int getMaxRetries() {
    return Integer.parseInt(getAttributeValue(MAXRETRIES));
  }

  @Override
  public int getPollInterval() {
    return Integer.parseInt(getAttributeValue(POLLINTERVAL));
  }

  @Override
  public String getReplyPlugin() {
    return getAttributeValue(REPLYPLUGIN);
  }

  @Override
  public boolean isDestinationIdValid() {
    // Passes the parsed id, so an absent or unparseable id reports invalid here instead of
    // throwing as getDestID does.
    return isDestinationIdValid(getId());
  }

  @Override
  public boolean hasEvents() {
    // Returns false both when the child list is null and when it is empty.
    return getEvents() != null && !getEvents().isEmpty();
  }

  @Override
  public String getRequestPlugin() {
    return getAttributeValue(REQUESTPLUGIN);
  }

  @Override
  public String getTransportPlugin() {
    return getAttributeValue(TRANSPORTPLUGIN);
  }

  @Override
  public int getNumSenderThreads() {
    return Integer.parseInt(getAttributeValue(NUMSENDERTHREADS));
  }

  public boolean isDisabled() {
    // Boolean.valueOf follows the same rule as parseBoolean: only "true", ignoring case, gives
    // true.
    return Boolean.valueOf(getAttributeValue(DISABLED));
  }

  public boolean isInternal() {
    return Boolean.valueOf(getAttributeValue(INTERNAL));
  }

  @Override
  public int getChunkSize() {
    return Integer.parseInt(getAttributeValue(CHUNKSIZE));
  }

  @Override
  public int getShutdownTimeout() {
    return Integer.parseInt(getAttributeValue(SHUTDOWNTIMEOUT));
  }

// --------------------------------------------------------------------------------
// Setter Methods
// --------------------------------------------------------------------------------

  public void setId(int id) {
    // Stores the id as decimal text, which getId parses back into the same value.
    setAttributeValue(ID, String.valueOf(id));
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public void setPrimaryEntity(String value) {
    setAttributeValue(PRIMARYENTITY, value);
  }

  public void setBlockOnError(boolean value) {
    // Writes the singlethreadandblockonnonsafeorderedmessages attribute, which
    // isSingleThreadOnNonSafeOrderedMessages reads back.
    setAttributeValue(BLOCKONANYERROR,  Boolean.toString(value));
  }

  public void setInternal(boolean value) {
    setAttributeValue(INTERNAL, Boolean.toString(value));
  }

  public void setTransportPlugin(String transportPlugin) {
    setAttributeValue(TRANSPORTPLUGIN, transportPlugin);
  }

  public void setRequestPlugin(String requestPlugin) {
    setAttributeValue(REQUESTPLUGIN, requestPlugin);
  }

  public void setReplyPlugin(String replyPlugin) {
    setAttributeValue(REPLYPLUGIN, replyPlugin);
  }

  public void setMaxRetries(int maxRetries) {
    setAttributeValue(MAXRETRIES, String.valueOf(maxRetries));
  }

  public void setRetryBackoffMultiplier(int retryBackoffMultiplier) {
    setAttributeValue(RETRYBACKOFFMULTIPLIER, String.valueOf(retryBackoffMultiplier));
  }

  public void setInitialRetryInterval(long initialRetryInterval) {
    setAttributeValue(INITIALRETRYINTERVAL,  Long.toString(initialRetryInterval));
  }

  public void setPollInterval(int pollInterval) {
    setAttributeValue(POLLINTERVAL,  String.valueOf(pollInterval));
  }

  public void setDisabled(boolean disabled) {
    setAttributeValue(DISABLED, String.valueOf(disabled));
  }

  public void setNumSenderThreads(int numSenderThreads) {
    setAttributeValue(NUMSENDERTHREADS, String.valueOf(numSenderThreads));
  }

  public void setChunkSize(int chunkSize) {
    setAttributeValue(CHUNKSIZE, String.valueOf(chunkSize));
  }

  /**
   * Adds an event to this destination node.
   * @param event The EventNode to add.
   */
  public void addEvent(EventNode event) {
    // The event becomes a child node of this destination, so it is included in what getEvents
    // returns.
    addChild(event);
  }

  public void setShutdownTimeout(int shutdownTimeout) {
    setAttributeValue(SHUTDOWNTIMEOUT,  Integer.toString(shutdownTimeout));
  }

  /**
   * Checks to see if the destination id given is within the allowed range:
   * 64 and above for internal destinations, 0 to 63 otherwise.
   */
  public boolean isDestinationIdValid(Integer destId) {
    if (destId == null) {
      return false;
    }
    // Example: id 70 is valid only when internal is true and id 10 only when it is false, since
    // internal ids have no upper bound.
    if (isInternal()) {
      return destId.intValue() >= 64;
    }
    return destId.intValue() >= 0 && destId.intValue() <= 63;

  }

}
