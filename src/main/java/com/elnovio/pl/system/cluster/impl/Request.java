/*
 * Extends a message with a destination UUID, stored as two longs, for a request sent to one
 * cluster member. Its serialized form is the full message form followed by the two destination
 * longs. writeToStream appends them after the base fields, and readFromStream reads the base
 * fields first through Message.readFromStream and then the two longs, so both sides must keep that
 * order.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.dependency.ServerDependencies;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * A Request is a unicast message addressed to a single destination cluster member, identified by its UUID.
 */
public class Request extends Message
{
  public Request( final ClusterMemberImpl source, final ClusterMemberImpl dest, final Serializable content )
  {
    super( source, content );
    UUID destUuid = dest.getUUIDAsObject();
    _destMostSigBits = destUuid.getMostSignificantBits();
    _destLeastSigBits = destUuid.getLeastSignificantBits();
  }

  protected Request( final Message message, long destMostSigBits, long destLeastSigBits )
  {
    // Copies every decoded base field, so the request keeps the original sender and timestamp
    // rather than getting a new time.
    super( message.getMostSigBits(), message.getLeastSigBits(), message.getServerId(), message.getTimeStamp(), message.getContent() );
    _destMostSigBits = destMostSigBits;
    _destLeastSigBits = destLeastSigBits;
  }

  public UUID getDestinationUUID()
  {
    return new UUID( _destMostSigBits, _destLeastSigBits );
  }

  @Override
  protected void writeToStream( final ObjectOutputStream stream ) throws IOException
  {
    super.writeToStream( stream );
    stream.writeLong( _destMostSigBits );
    stream.writeLong( _destLeastSigBits );
  }

  /**
   * Hides Message.fromBytes, so the bytes are decoded as a Request only when called through this
   * class.
   */
  public static Request fromBytes( byte[] data ) throws IOException, ClassNotFoundException
  {
    return readFromStream(
      ServerDependencies.getSecureObjectInputStreamFactory()
        .createGosuAwareInputStream( new ByteArrayInputStream( data ) ) );
  }

  protected static Request readFromStream( final ObjectInputStream stream ) throws IOException, ClassNotFoundException
  {
    Message message = Message.readFromStream( stream );
    long destMostSigBits = stream.readLong();
    long destLeastSigBits = stream.readLong();
    return new Request( message, destMostSigBits, destLeastSigBits );
  }

  private final long _destMostSigBits;
  private final long _destLeastSigBits;
}
