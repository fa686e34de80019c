package com.elnovio.pl.system.messaging;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.integration.messaging.events.ProfilerWrapper;
import com.elnovio.pl.system.integration.messaging.events.SessionMarker;
import com.elnovio.pl.system.messaging.gen.MessageContextBaseStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Parent class for MessageContext.<br>
 * <br>
 * <b>Core class</b> - defined in Elnovio Messaging Platform
 */
@PublishInGosu
public interface MessageContextBase   extends MessageContextBaseStubI {

  /**
   * Returns the root object being sent in this
   * message event
   */
  @Scriptable(ScriptabilityModifier.ALL)
  Object getRoot();

  /**
   * Returns a constructed event name. This is organized based on the messageRoot name,
   * suffixed by the operation type.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  String getMessageEventName(EventDescriptor descriptor);

  /**
   *
   * Retrieves the raw bundle used for this message.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  EntityBundle getMessageBundle();

  /**
   * Setters here are HIDDEN while their getters are ALL, so scripts can read these values but not
   * set them.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setMessageBundle(EntityBundle bundle);

  /**
   * Paired with getDestID below, which scripts may call.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setDestID(int DestID);

  /**
   * Scriptable way to get the ID of the message destination this event was created from.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  int getDestID();

  @Scriptable(ScriptabilityModifier.ALL)
  SessionMarker getSessionMarker();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setSessionMarker(SessionMarker sessionMarker);

  @Scriptable(ScriptabilityModifier.ALL)
  String getEventName();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setProfiler(ProfilerWrapper profiler);

  @Scriptable(ScriptabilityModifier.ALL)
  ProfilerWrapper getProfiler();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setCurrentUser(UserBase currentUser);

  @Scriptable(ScriptabilityModifier.ALL)
  UserBase getCurrentUser();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setPendingMessages(MessageBase[] messages);

  @Scriptable(ScriptabilityModifier.ALL)
  MessageBase[] getPendingMessages();

  /**
   * There is no getter for the descriptor here; it is instead passed to getMessageEventName.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void setEventDescriptor(EventDescriptor eventDescriptor);

  /**
   * Hidden from scripts, unlike getPendingMessages, which exposes messages as an array.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  List getMessages();


}
