/*
 * Carries a serializable payload together with the sending member's UUID, split into two longs,
 * and its server id, and turns it to and from bytes over Java object streams. toBytes calls
 * writeToStream and fromBytes calls readFromStream, and the two must write and read the same
 * fields in the same order: most bits, least bits, server id, content. Request extends this format
 * by appending its own fields after these.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.dependency.ServerDependencies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public class Message {

  /**
   * The sender UUID is kept as its two halves so it can be written as two plain longs; getUUID and
   * getClusterMember rebuild it on each call.
   */
  private final long _mostSigBits;
  private final long _leastSigBits;
  private final String _serverId;
  private final Serializable _content;

  public Message(ClusterMemberImpl source, Serializable content) {
    _content = content;
    UUID uuid = source.getUUIDAsObject();
    _mostSigBits = uuid.getMostSignificantBits();
    _leastSigBits = uuid.getLeastSignificantBits();
    _serverId = source.getServerId();
  }

  protected Message(long mostSigBits, long leastSigBits, String serverId, Serializable content) {
    _mostSigBits = mostSigBits;
    _leastSigBits = leastSigBits;
    _serverId = serverId;
    _content = content;
  }

  public long getMostSigBits() {
    return _mostSigBits;
  }

  public long getLeastSigBits() {
    return _leastSigBits;
  }

  public UUID getUUID() {
    return new UUID(_mostSigBits, _leastSigBits);
  }

  public String getServerId() {
    return _serverId;
  }

  public Serializable getContent() {
    return _content;
  }

  public ClusterMemberImpl getClusterMember() {
    return new ClusterMemberImpl(getUUID(), getServerId());
  }

  /**
   * Closing the object stream at the end of the try block flushes its buffered data into byteOut,
   * so toByteArray must come after the block to see the complete output.
   */
  public byte[] toBytes() throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(byteOut)) {
      writeToStream(out);
    }
    return byteOut.toByteArray();
  }

  public static Message fromBytes(byte[] data) throws IOException, ClassNotFoundException {
    return readFromStream(ServerDependencies.getSecureObjectInputStreamFactory().createGosuAwareInputStream(new ByteArrayInputStream(data)));
  }

  protected static Message readFromStream(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    long mostSigBits = stream.readLong();
    long leastSigBits = stream.readLong();
    String serverId = stream.readUTF();
    Serializable content = (Serializable) stream.readObject();
    return new Message(mostSigBits, leastSigBits, serverId, content);
  }

  protected void writeToStream(ObjectOutputStream stream) throws IOException {
    stream.writeLong(_mostSigBits);
    stream.writeLong(_leastSigBits);
    // writeUTF does not accept a null string, so a message with no server id cannot be written.
    stream.writeUTF(_serverId);
    stream.writeObject(_content);
  }
}
