/*
 * Holds one cluster message: the sender's UUID as two longs, the sender's server id, a creation
 * time in milliseconds and a serializable payload. The public constructor takes the identity from
 * a live member and stamps the current clock time, while the protected one rebuilds a message from
 * decoded fields. toBytes and fromBytes turn a message into bytes and back through writeToStream
 * and readFromStream, which must handle the fields in the same order.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * The base class for messages and requests.
 */
public class Message
{
  public Message(final ClusterMemberImpl source, final Serializable content)
  {
    _content = content;
    UUID uuid = source.getUUIDAsObject();
    _mostSigBits = uuid.getMostSignificantBits();
    _leastSigBits = uuid.getLeastSignificantBits();
    // The time comes from the platform system clock rather than directly from
    // System.currentTimeMillis.
    _timeStamp = createTimeStamp();
    _serverId = source.getServerId();
  }

  protected Message( final long mostSigBits, final long leastSigBits, final String serverId, final long timeStamp, final Serializable content )
  {
    _mostSigBits = mostSigBits;
    _leastSigBits = leastSigBits;
    _serverId = serverId;
    _timeStamp = timeStamp;
    _content = content;
  }

  private long createTimeStamp()
  {
    return InternalMethods.asSystemClockInternal( PLDependencies.getSystemClock() ).systemTimeMillis();
  }

  public long getMostSigBits()
  {
    return _mostSigBits;
  }

  public long getLeastSigBits()
  {
    return _leastSigBits;
  }

  public UUID getUUID()
  {
    return new UUID( _mostSigBits, _leastSigBits );
  }

  public String getServerId()
  {
    return _serverId;
  }

  public long getTimeStamp()
  {
    return _timeStamp;
  }

  public Serializable getContent()
  {
    return _content;
  }

  public ClusterMemberImpl getClusterMember()
  {
    // Builds a new member object on every call from the stored UUID and server id.
    return new ClusterMemberImpl( getUUID(), getServerId() );
  }

  public byte[] toBytes() throws IOException
  {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    // Closing the ObjectOutputStream flushes its buffered block data into byteOut, so toByteArray
    // must come after the try block.
    try ( ObjectOutputStream out = new ObjectOutputStream( byteOut ) )
    {
      writeToStream( out );
    }
    return byteOut.toByteArray();
  }

  public static Message fromBytes( byte[] data ) throws IOException, ClassNotFoundException
  {
    return readFromStream(
      ServerDependencies.getSecureObjectInputStreamFactory()
        .createGosuAwareInputStream( new ByteArrayInputStream( data ) ) );
  }

  protected static Message readFromStream( final ObjectInputStream stream ) throws IOException, ClassNotFoundException
  {
    long mostSigBits = stream.readLong();
    long leastSigBits = stream.readLong();
    // writeUTF and readUTF allow at most 65535 encoded bytes, which limits how long the server id
    // can be.
    String serverId = stream.readUTF();
    long timeStamp = stream.readLong();
    Serializable content = (Serializable)stream.readObject();
    // Any bytes after the content are not read, so a Request's destination fields are ignored when
    // its bytes are decoded here.
    return new Message( mostSigBits, leastSigBits, serverId, timeStamp, content );
  }

  protected void writeToStream( final ObjectOutputStream stream ) throws IOException
  {
    stream.writeLong( _mostSigBits );
    stream.writeLong( _leastSigBits );
    stream.writeUTF( _serverId );
    stream.writeLong( _timeStamp );
    stream.writeObject( _content );
  }

  private final long _mostSigBits;
  private final long _leastSigBits;
  private final String _serverId;
  private final long _timeStamp;
  private final Serializable _content;
}
