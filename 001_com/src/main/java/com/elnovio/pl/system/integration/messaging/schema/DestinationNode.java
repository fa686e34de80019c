/*
 * Typed view of a destination element in the messaging configuration XML. The static declarations
 * define its attributes, their defaults and its child event list. The getters and setters read and
 * write those attributes as text, and numbers and booleans are parsed again on every read. Event
 * names are matched against the child event nodes and ordered by the position of the first event
 * they match, and each matched position is cached per name. Whether a destination id is valid
 * depends on both the id and the internal flag, so setId and the internal attribute together
 * decide the result of isDestinationIdValid.
 */
package com.elnovio.pl.system.integration.messaging.schema;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

@SuppressWarnings("serial")
public class DestinationNode extends PLXMLNode implements DestinationConfig {
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/messaging-config", "destination");

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();

  public static final XMLAttributeDeclaration<Integer> ID = XMLNodeMetadataBuilder.attribute("id", Integer.class).required().build();

  public static final XMLAttributeDeclaration<String> REQUESTPLUGIN = XMLNodeMetadataBuilder.attribute("requestplugin", String.class).asSubType("nmtoken").build();
  // MessageTransport
  public static final XMLAttributeDeclaration<String> TRANSPORTPLUGIN = XMLNodeMetadataBuilder.attribute("transportplugin", String.class).required().asSubType("nmtoken").build();
  // MessageReply
  public static final XMLAttributeDeclaration<String> REPLYPLUGIN = XMLNodeMetadataBuilder.attribute("replyplugin", String.class).asSubType("nmtoken").build();

  public static final XMLAttributeDeclaration<Integer> MAXRETRIES = XMLNodeMetadataBuilder.attribute("maxretries", Integer.class).withDefault("3").build();

  public static final XMLAttributeDeclaration<Integer> INITIALRETRYINTERVAL = XMLNodeMetadataBuilder.attribute("initialretryinterval", Integer.class).withDefault("1000").build();

  public static final XMLAttributeDeclaration<Integer> RETRYBACKOFFMULTIPLIER = XMLNodeMetadataBuilder.attribute("retrybackoffmultiplier", Integer.class).withDefault("2").build();

  public static final XMLChildListDeclaration<EventNode> EVENTS = XMLNodeMetadataBuilder.childList("event", EventNode.class).build();

  public static final XMLAttributeDeclaration<Boolean> DISABLED = XMLNodeMetadataBuilder.attribute("disabled", Boolean.class).withDefault("false").build();

  public static final XMLAttributeDeclaration<Integer> POLLINTERVAL = XMLNodeMetadataBuilder.attribute("pollinterval", Integer.class)
    .withDefault("10000")
    .withDescription("The time between incremental read attempts for new integration messages, in milliseconds").build();

  public static final XMLAttributeDeclaration<Integer> NUMSENDERTHREADS = XMLNodeMetadataBuilder.attribute("numsenderthreads", Integer.class).withDefault("1").build();

  public static final XMLAttributeDeclaration<Boolean> INTERNAL = XMLNodeMetadataBuilder.attribute("internal", Boolean.class).withDefault("false").build();

  public static final XMLAttributeDeclaration<Integer> CHUNKSIZE = XMLNodeMetadataBuilder.attribute("chunksize", Integer.class).withDefault("100000").build();

  public static final XMLAttributeDeclaration<Integer> SHUTDOWNTIMEOUT = XMLNodeMetadataBuilder.attribute("shutdowntimeout", Integer.class)
    .withDefault("30000")
    .withDescription("The maximum time to wait while waiting for messages to finish sending when shutting down the destination, in milliseconds.").build();

  /**
   * Maps an event name to the index of the first child event that matched it. Names that match no
   * event are never stored, so they are rescanned on every lookup. Once an entry is added it
   * stays.
   */
  private Map<String, Integer> _eventNamePositionCache = new HashMap<>();

  public static String getClassDescription()
  {
    return null;
  }

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public List<EventNode> getEvents() {
    return (List<EventNode>) getChildList(EVENTS);
  }

  // Integer version of getId
  public Integer getId()
  {
    // The raw attribute text is parsed here instead of being read as a number. A missing or
    // non-numeric id therefore yields null rather than an exception; for example, an id of "12a"
    // returns null.
    String strValue = (String)getAttributeValue(ID);
    if (strValue == null)
    {
      return null;
    }
    try
    {
      return Integer.parseInt(strValue);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  // int version of getId
  public int getDestID()
  {
    // Turns the nullable id into a primitive. It fails with the destination's name in the message
    // when getId returned null, which happens for a missing or unparseable id.
    Integer id = getId();
    if ( id == null ) {
      throw new NullPointerException( "Null id found for message destination " + getAttributeValue(NAME) + "." );
    }
    return id;
  }

  public String getName()
  {
    return getAttributeValue(NAME);
  }

  public Comparator getEventNameComparator()
  {
    // Orders names by the position of the first event each one matches, so a sort follows the
    // order in which events are declared.
    return new Comparator() {
      @Override
      public int compare(Object o1, Object o2)
      {
        Integer o1Pos = getPositionOfEventName((String)o1);
        Integer o2Pos = getPositionOfEventName((String)o2);
        // A name that matches no event is placed before any matched name. Two unmatched names
        // fall back to string order.
        if (o1Pos == null && o2Pos == null) return ((String)o1).compareTo((String) o2);
        if (o1Pos == null) return -1;
        if (o2Pos == null) return 1;
        // Example: a name matching the event at index 2 compared with one matching index 0 gives 2
        // - 0 = 2, so the first sorts after the second. Two names matching the same event give 0
        // and are then ordered as strings.
        int diff = o1Pos - o2Pos;
        if (diff == 0)
      	  diff = ((String)o1).compareTo((String) o2);
        return diff;
      }
    };
  }

  private Integer getPositionOfEventName(String eventName)
  {
    Integer pos = _eventNamePositionCache.get(eventName);
    if (pos == null)
    {
      // Events are tried in list order and the first match wins, so a name matched by several
      // events gets the lowest index.
      for (int i = 0; i < getEvents().size(); i++)
      {
        EventNode event = (EventNode) getEvents().get(i);
        if (event.doesEventMatch(eventName))
        {
          pos = StaticInt.get(i);
          _eventNamePositionCache.put(eventName, pos);
          return pos;
        }
      }
      // No event matched, so null is returned and nothing is cached.
      return pos;
    }
    return pos;
  }

  public boolean isEventNameRegistered(String eventName)
  {
    return getMatchingEvent(eventName) != null;
  }

  private EventNode getMatchingEvent(String eventName)
  {
    // Reuses the cached position to index straight into the event list; a null position means no
    // event matches the name.
    Integer positionOfEventName = getPositionOfEventName(eventName);
    EventNode event = null;
    if (positionOfEventName != null)
    {
      event = (EventNode) getEvents().get(positionOfEventName);
    }
    return event;
  }

  public int getRetryBackoffMultiplier()
  {
    // Each numeric getter parses the stored attribute text on every call. A non-numeric value, or
    // one outside the int range, throws NumberFormatException here, unlike getId, which returns
    // null.
    return Integer.parseInt(getAttributeValue(DestinationNode.RETRYBACKOFFMULTIPLIER));
  }

  public long getInitialRetryInterval()
  {
    // Parsed as a long to match the long setter, so values beyond the int range are accepted here.
    return Long.parseLong(getAttributeValue(DestinationNode.INITIALRETRYINTERVAL));
  }

  public int getMaxRetries()
  {
    return Integer.parseInt(getAttributeValue(DestinationNode.MAXRETRIES));
  }

  public int getPollInterval()
  {
    return Integer.parseInt(getAttributeValue(DestinationNode.POLLINTERVAL));
  }

  public String getReplyPlugin()
  {
    return getAttributeValue(REPLYPLUGIN);
  }

  public boolean isDestinationIdValid()
  {
    return isDestinationIdValid(getId());
  }

  public boolean hasEvents()
  {
    // Checks for a null child list before testing whether it is empty.
    return getEvents() != null && !getEvents().isEmpty();
  }

  public String getRequestPlugin()
  {
    return getAttributeValue(REQUESTPLUGIN);
  }

  public String getTransportPlugin()
  {
    return getAttributeValue(TRANSPORTPLUGIN);
  }

  @Override
  public int getNumSenderThreads()
  {
    return Integer.parseInt(getAttributeValue(NUMSENDERTHREADS));
  }

  public boolean isDisabled()
  {
    // Boolean.valueOf yields true only for the text "true" in any letter case. Any other text,
    // including null, reads as false.
    return Boolean.valueOf(getAttributeValue(DISABLED));
  }

  public boolean isInternal() {
    return Boolean.valueOf(getAttributeValue(INTERNAL));
  }

  @Override
  public int getChunkSize()
  {
    return Integer.parseInt(getAttributeValue(CHUNKSIZE));
  }



  @Override
  public int getShutdownTimeout()
  {
    return Integer.parseInt(getAttributeValue(SHUTDOWNTIMEOUT));
  }

  /**
   * Sets the id of the destination.
   */
  public void setId(int id)
  {
    // Stored as decimal text, the same form getId parses back.
    setAttributeValue(ID, String.valueOf(id));
  }

  public void setName(String name)
  {
    setAttributeValue(NAME, name);
  }

  public void setTransportPlugin(String transportPlugin)
  {
    setAttributeValue(TRANSPORTPLUGIN, transportPlugin);
  }

  public void setRequestPlugin(String requestPlugin)
  {
    setAttributeValue(REQUESTPLUGIN, requestPlugin);
  }

  public void setReplyPlugin(String replyPlugin)
  {
    setAttributeValue(REPLYPLUGIN, replyPlugin);
  }

  public void setMaxRetries(int maxRetries)
  {
    setAttributeValue(MAXRETRIES, String.valueOf(maxRetries));
  }

  public void setRetryBackoffMultiplier(int retryBackoffMultiplier)
  {
    setAttributeValue(RETRYBACKOFFMULTIPLIER, String.valueOf(retryBackoffMultiplier));
  }

  public void setInitialRetryInterval(long initialRetryInterval)
  {
    // Long.toString keeps the value readable by getInitialRetryInterval, which parses it as a
    // long.
    setAttributeValue(INITIALRETRYINTERVAL, Long.toString(initialRetryInterval));
  }

  public void setPollInterval(int pollInterval)
  {
    setAttributeValue(POLLINTERVAL, String.valueOf(pollInterval));
  }

  public void setDisabled(boolean disabled)
  {
    setAttributeValue(DISABLED, String.valueOf(disabled));
  }

  public void setNumSenderThreads(int numSenderThreads)
  {
    setAttributeValue(NUMSENDERTHREADS, String.valueOf(numSenderThreads));
  }

  public void setChunkSize(int chunkSize)
  {
    setAttributeValue(CHUNKSIZE, String.valueOf(chunkSize));
  }

  public void addEvent(EventNode event)
  {
    // Added as a child, so the event takes the next position in the list that getEvents returns
    // and that event-name ordering uses.
    addChild(event);
  }

  public void setShutdownTimeout(int shutdownTimeout) {
    setAttributeValue(SHUTDOWNTIMEOUT, Integer.toString(shutdownTimeout));
  }

  /**
   * Returns true if the given destination ID is a valid ID for this system, false otherwise.
   *
   * The rules are:
   * <ul><li>Non-internal IDs: must be between 0 and 63.
   * <li> Internal IDs: must be >= 64</ul>
   */
  public boolean isDestinationIdValid( final Integer destId )
  {
    // A null id is never valid; getId also returns null for unparseable text. Example: id 70 is
    // valid for an internal destination but not for a non-internal one, while id 5 is valid only
    // for a non-internal one.
    if ( destId == null )
    {
      return false;
    }
    else if ( isInternal() )
    {
      return destId >= 64 ;
    }
    else
    {
      return destId >= 0 && destId <= 63 ;
    }
  }
}
