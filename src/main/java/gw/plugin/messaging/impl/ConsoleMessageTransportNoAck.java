package gw.plugin.messaging.impl;

import entity.Message;

import gw.plugin.messaging.MessageTransport;

/**
 * Sample transport that writes each message to the console and does nothing else: it neither
 * acknowledges nor reports errors, so the messages stay pending until something else acts on them.
 */
public class ConsoleMessageTransportNoAck implements MessageTransport {
  private int _destinationID;

  @Override
  public void send(Message message, String transformedPayload) {
    System.out.println("Destination " + _destinationID + ", message " + (message == null ? null : message.getID())
        + ": " + transformedPayload);
  }

  @Override
  public void shutdown() {
  }

  @Override
  public void suspend() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void setDestinationID(int destinationID) {
    _destinationID = destinationID;
  }
}
