/*
 * A Message addressed to one destination member. It writes the Message fields first and then the
 * destination UUID as two more longs, and reads them back in that same order through its own
 * fromBytes and readFromStream.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.dependency.ServerDependencies;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public class Request extends Message {

  private final long _destMostSigBits;
  private final long _destLeastSigBits;

  public Request(ClusterMemberImpl source, ClusterMemberImpl dest, Serializable content) {
    super(source, content);
    UUID destUuid = dest.getUUIDAsObject();
    _destMostSigBits = destUuid.getMostSignificantBits();
    _destLeastSigBits = destUuid.getLeastSignificantBits();
  }

  /**
   * Copies the sender halves, server id and content of an already decoded Message and adds the
   * destination halves.
   */
  protected Request(Message message, long destMostSigBits, long destLeastSigBits) {
    super(message.getMostSigBits(), message.getLeastSigBits(), message.getServerId(), message.getContent());
    _destMostSigBits = destMostSigBits;
    _destLeastSigBits = destLeastSigBits;
  }

  public UUID getDestinationUUID() {
    return new UUID(_destMostSigBits, _destLeastSigBits);
  }

  @Override
  protected void writeToStream(ObjectOutputStream stream) throws IOException {
    super.writeToStream(stream);
    stream.writeLong(_destMostSigBits);
    stream.writeLong(_destLeastSigBits);
  }

  public static Request fromBytes(byte[] data) throws IOException, ClassNotFoundException {
    return readFromStream(ServerDependencies.getSecureObjectInputStreamFactory().createGosuAwareInputStream(new ByteArrayInputStream(data)));
  }

  protected static Request readFromStream(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // The Message part comes first in the byte stream. Bytes made by Message.toBytes stop right
    // after it, so the next readLong reaches the end of data and fails with an EOFException.
    Message message = Message.readFromStream(stream);
    long destMostSigBits = stream.readLong();
    long destLeastSigBits = stream.readLong();
    return new Request(message, destMostSigBits, destLeastSigBits);
  }

}
