/*
 * Maps a messaging destination XML element onto DestinationConfig. Static declarations list its
 * attributes, with defaults and required flags, plus its event and distributedMessageProcessing
 * child lists. Getters read and parse the attribute text on each call, and setters write string
 * forms back. Events are ordered by the index of the first event child matching a name; that index
 * is cached per name and shared by the comparator and the registration check. validateParseable
 * drives the getters reflectively, so malformed values surface as a single
 * IllegalArgumentException.
 */
package com.elnovio.pl.system.integration.messaging.schema;

import com.elnovio.pl.external.configuration.SubstitutionUtils;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;

import gw.api.locale.DisplayKey;
import gw.pl.util.StaticInt;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

public class DestinationNode extends PLXMLNode implements DestinationConfig
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/messaging-config", "destination" );

  static public String getClassDescription() {return null;}
  


  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }


        public static final XMLAttributeDeclaration<String> NAME=XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
      public static final XMLAttributeDeclaration<Integer> ID=XMLNodeMetadataBuilder.attribute("id", Integer.class).required().build();
      public static final XMLAttributeDeclaration<String> ENV=XMLNodeMetadataBuilder.attribute("env", String.class).build();
      public static final XMLAttributeDeclaration<String> REQUESTPLUGIN=XMLNodeMetadataBuilder.attribute("requestplugin", String.class).asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<String> AFTERSENDPLUGIN=XMLNodeMetadataBuilder.attribute("aftersendplugin", String.class).asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<String> TRANSPORTPLUGIN=XMLNodeMetadataBuilder.attribute("transportplugin", String.class).required().asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<String> REPLYPLUGIN=XMLNodeMetadataBuilder.attribute("replyplugin", String.class).asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<Integer> MAXRETRIES=XMLNodeMetadataBuilder.attribute("maxretries", Integer.class).withDefault("3").build();
      public static final XMLAttributeDeclaration<Integer> INITIALRETRYINTERVAL=XMLNodeMetadataBuilder.attribute("initialretryinterval", Integer.class).withDefault("1000").build();
      public static final XMLAttributeDeclaration<Integer> RETRYBACKOFFMULTIPLIER=XMLNodeMetadataBuilder.attribute("retrybackoffmultiplier", Integer.class).withDefault("2").build();
      public static final XMLChildListDeclaration<EventNode> EVENTS=XMLNodeMetadataBuilder.childList("event", EventNode.class).build();
      public static final XMLAttributeDeclaration<Boolean> DISABLED=XMLNodeMetadataBuilder.attribute("disabled", Boolean.class).withDefault("false").build();
      public static final XMLAttributeDeclaration<Boolean> DISABLEHISTORY=XMLNodeMetadataBuilder.attribute("disablehistory", Boolean.class).withDefault("false").build();
      public static final XMLAttributeDeclaration<Integer> POLLINTERVAL=XMLNodeMetadataBuilder.attribute("pollinterval", Integer.class).withDefault("10000").
                        withDescription("The time between incremental read attempts for new integration messages, in milliseconds").build();
      public static final XMLAttributeDeclaration<Integer> NUMSENDERTHREADS=XMLNodeMetadataBuilder.attribute("numsenderthreads", Integer.class).withDefault("1").build();
      public static final XMLAttributeDeclaration<Boolean> INTERNAL=XMLNodeMetadataBuilder.attribute("internal", Boolean.class).withDefault("false").build();
      public static final XMLAttributeDeclaration<Integer> CHUNKSIZE=XMLNodeMetadataBuilder.attribute("chunksize", Integer.class).withDefault("100000").build();
      public static final XMLAttributeDeclaration<Integer> SHUTDOWNTIMEOUT=XMLNodeMetadataBuilder.attribute("shutdowntimeout", Integer.class).withDefault("30000").
                        withDescription("The maximum time to wait while waiting for messages to finish sending when shutting down the destination, in milliseconds.").build();
      public static final XMLAttributeDeclaration<String> PRIMARYENTITY=XMLNodeMetadataBuilder.attribute("primaryentity", String.class).asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<Boolean> BLOCKONANYERROR=XMLNodeMetadataBuilder.attribute("singlethreadandblockonnonsafeorderedmessages", Boolean.class).withDefault("false").build();
      public static final XMLAttributeDeclaration<Boolean> MULTITHREAD=XMLNodeMetadataBuilder.attribute("multithreadnonsafeorderedmessages", Boolean.class).withDefault("false").build();
      public static final XMLAttributeDeclaration<String> SERVER=XMLNodeMetadataBuilder.attribute("server", String.class).build();
      public static final XMLChildListDeclaration<DistributedMessageProcessingNode> DISTRIBUTEDMESSAGEPROCESSING=XMLNodeMetadataBuilder.childList("distributedMessageProcessing", DistributedMessageProcessingNode.class).build();


    public List<EventNode> getEvents() {
     return getChildList(EVENTS);
    }
        /**
         * Maps an event name to the index of its first matching event child. Only successful
         * lookups are stored, so a name with no match rescans the list on every call. Being a
         * ConcurrentHashMap, it tolerates lookups and inserts from several threads.
         */
        private Map<String, Integer> _eventNamePositionCache = new ConcurrentHashMap<>();
      /**
       * Returns null instead of throwing when the id attribute is absent or is not a valid
       * integer.
       */
      public Integer getId() {
        String strValue = getAttributeValue(ID);
        if ( strValue == null )
        {
          return null;
        }

        try
        {
          return Integer.parseInt(strValue);
        }
        catch ( NumberFormatException e )
        {
          // numeric value was not valid, assume null.
          return null;
        }
      }
      /**
       * Strict form of getId: an absent or non-numeric id throws NullPointerException with the
       * destination's name in the message.
       */
      public int getDestID() {
        Integer id = getId();
        if (id == null) {
          throw new NullPointerException("Null id found for message destination " + getAttributeValue(NAME) + ".");
        } else {
          return id;
        }
      }

      /**
       * An absent name yields an empty string; otherwise the attribute text is used as a
       * DisplayKey key and the text found for it is returned.
       */
      public String getName() {
        String str = getAttributeValue(NAME);
        if (str == null) {
          return "";
        } else {
          return DisplayKey.get(str);
        }
      }
      public String getPrimaryEntity() {
        return getAttributeValue(PRIMARYENTITY);
      }
  /**
   * Boolean.parseBoolean yields false for null and for any text other than true, ignoring case;
   * the two flag getters below behave the same way.
   */
  public boolean isSingleThreadOnNonSafeOrderedMessages() {
        String value = getAttributeValue(BLOCKONANYERROR);
        return Boolean.parseBoolean(value);
      }
  public boolean isHistoryDisabled() {
        String value = getAttributeValue(DISABLEHISTORY);
        return Boolean.parseBoolean(value);
      }
  public boolean isMultiThreadNonSafeOrderedMessages() {
        String value = getAttributeValue(MULTITHREAD);
        return Boolean.parseBoolean(value);
      }

    @Override
    public String getServer() {
        return getAttributeValue(SERVER);
    }

    @Override
    public DistributedMessageProcessingConfig getDistributedMessageProcessingConfig() {
        // Only the first distributedMessageProcessing child counts. With none, null is returned,
        // which also makes isDistributedMessageProcessingEnabled false.
        List<DistributedMessageProcessingNode> list = getChildList(DISTRIBUTEDMESSAGEPROCESSING);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public boolean isDistributedMessageProcessingEnabled() {
        return getDistributedMessageProcessingConfig() != null;
    }


  /**
   * Names with no matching event, and null, sort before all matched names. Matched names sort by
   * event index, and names sharing an index fall back to natural String order. Example: if event 0
   * matches A and event 1 matches B, compare(B, A) gives 1 - 0 = 1, so A comes first.
   */
  public Comparator getEventNameComparator() {
    Comparator<String> result = (o1, o2) -> {
      Integer o1Pos = getPositionOfEventName(o1);
      Integer o2Pos = getPositionOfEventName(o2);
      if (o1Pos == null) {
        return (o2Pos == null) ? 0 : -1;
      } else if (o2Pos == null) {
        return 1;
      }

      int diff = o1Pos - o2Pos;
      if (diff == 0) {
        // If we ended up with the same position then we want to make sure
        // we are sorting by the event name if that matches.
        diff = o1.compareTo(o2);
      }
      return diff;
    };
    return result;
  }


  /**
   * Scans the events in list order and keeps the first match, so when several events match a name
   * the earliest one wins.
   */
  private Integer getPositionOfEventName(String eventName) {
    if (eventName == null) {
      return null;
    }

    Integer pos = _eventNamePositionCache.get(eventName);
    if (pos == null) {
      for (int i = 0; i < getEvents().size(); i++) {
        EventNode event = getEvents().get(i);
        if (event.doesEventMatch(eventName)) {
          pos = StaticInt.get(i);
          _eventNamePositionCache.put(eventName, pos);
          break;
        }
      }
    }
    return pos;
  }
  public boolean isEventNameRegistered(final String eventName) {
    return getMatchingEvent(eventName) != null;
  }

  /**
   * Fetches the event at the cached index; returns null when no event matches or the name is null.
   */
  private EventNode getMatchingEvent(final String eventName) {
    Integer positionOfEventName = getPositionOfEventName(eventName);
    EventNode event = null;
    if (positionOfEventName != null) {
      event = getEvents().get(positionOfEventName);
    }
    return event;
  }

  /**
   * The numeric getters parse the attribute text on each call, so non-numeric text throws
   * NumberFormatException at read time, not when the node is built.
   */
  public int getRetryBackoffMultiplier() {
        return Integer.parseInt(getAttributeValue(RETRYBACKOFFMULTIPLIER));
      }
  public long getInitialRetryInterval() {
        return Long.parseLong(getAttributeValue(INITIALRETRYINTERVAL));
      }
  public int getMaxRetries() {
        return Integer.parseInt(getAttributeValue(MAXRETRIES));
      }
  public int getPollInterval() {
        return Integer.parseInt(getAttributeValue(POLLINTERVAL));
      }
  public String getReplyPlugin() {
    return getAttributeValue(REPLYPLUGIN);
  }

    /**
     * @return Returns true, if the destination id is valid, false otherwise.
     */
    public boolean isDestinationIdValid() {
        // Passes the lenient getId to the range check below, so a missing or malformed id gives
        // false instead of throwing.
        Integer theId = getId();
        return isDestinationIdValid(theId);
    }

    public boolean hasEvents() {
        return (getEvents() != null) && (!getEvents().isEmpty());
    }

    public String getRequestPlugin() {
    return getAttributeValue(REQUESTPLUGIN);
  }

  public String getAfterSendPlugin() {
    return getAttributeValue(AFTERSENDPLUGIN);
  }

  public String getTransportPlugin() {
    return getAttributeValue(TRANSPORTPLUGIN);
  }
  public int getNumSenderThreads() {
        return Integer.parseInt(getAttributeValue(NUMSENDERTHREADS));
      }
  public boolean isDisabled() {
        return SubstitutionUtils.parseBooleanNotSafe(getAttributeValue(DISABLED));
      }
  public boolean isInternal() {
    return SubstitutionUtils.parseBooleanNotSafe(getAttributeValue(INTERNAL));
  }
  public int getChunkSize() {
      return Integer.parseInt(getAttributeValue(CHUNKSIZE));
    }
  public int getShutdownTimeout() {
    return Integer.parseInt(getAttributeValue(SHUTDOWNTIMEOUT));
      }



  public void validateParseable() {
    try {
      // Reflectively calls DestinationConfig accessors, chosen by name prefix, on this node so
      // each one parses its attribute. Any failure, wrapped by reflection, is rethrown as
      // IllegalArgumentException.
      for (Method method : DestinationConfig.class.getDeclaredMethods()) {
        if ((method.getParameterCount() == 0) && method.getName().startsWith("is") || method.getName().startsWith("get")) {
          method.invoke(this);
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Xml parsing error.", e);
    }
    // Called outside the try, so a failure here propagates without the IllegalArgumentException
    // wrapper; both results are discarded.
    isInternal();
    isDestinationIdValid();



  }

  /**
   * Each setter stores the string form of its value; the typed getters parse it back on every
   * read.
   */
  public void setId(int id) {
      setAttributeValue(ID, String.valueOf(id));
  }
  public void setName(String name) {
      setAttributeValue(NAME, name);
  }
  public void setDisableHistory(boolean value) {
      setAttributeValue(DISABLEHISTORY, Boolean.toString(value));
  }
  public void setPrimaryEntity(String value) {
      setAttributeValue(PRIMARYENTITY, value);
  }
  public void setBlockOnError(boolean value) {
      setAttributeValue(BLOCKONANYERROR, Boolean.toString(value));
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
      setAttributeValue(INITIALRETRYINTERVAL, Long.toString(initialRetryInterval));
  }
  public void setPollInterval(int pollInterval) {
      setAttributeValue(POLLINTERVAL, String.valueOf(pollInterval));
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
  public void addEvent(EventNode event) {
      addChild(event);
  }
  public void setShutdownTimeout(int shutdownTimeout) {
      setAttributeValue(SHUTDOWNTIMEOUT, Integer.toString(shutdownTimeout));
  }

  /**
   * Internal destinations need an id of 64 or more, and all others must lie in 0 through 63.
   * Example: id 70 passes only when internal, id 5 only when not, and null is never valid.
   */
  public boolean isDestinationIdValid(Integer destId) {
    if (destId == null) {
        return false;
    } else {
      if (isInternal() == true) {
        return destId >= 64;
      } else {
        return destId >= 0 && destId <= 63;
      }
    }
  }
        
  @Override
  public String getEnv() {
    // An absent or whitespace-only env yields null; otherwise the trimmed text is returned, so "
    // dev " becomes "dev".
    String attributeValue = getAttributeValue(ENV);
    if (attributeValue == null) {
      return null;
    }
    attributeValue = attributeValue.trim();
    return attributeValue.isEmpty() ? null : attributeValue;
  }

    public void setServer(String value) {
        setAttributeValue(SERVER, value);
    }
}
