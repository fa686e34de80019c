/*
 * Reads and writes single BER values for LDAP and holds each one as a tree. decode reads the
 * identifier, length and content octets from a stream, then decodes a constructed value's content
 * again as a run of children. writeTo goes the other way and encodes the children first, so the
 * parent's length octets are known before they are written. The factory methods build the values
 * that responses need, and the getters read request fields back out of a decoded tree. A value is
 * primitive exactly when it has no child list.
 */
package com.elnovio.commons.system.ldapserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One ASN.1 value in BER form: a tag (class and number), and either the content octets of a
 * primitive value or the values inside a constructed one.
 */
public class AsnObject
{
  /**
   * decode and writeTo both map this to the top two identifier bits through its ordinal, so the
   * enum's declaration order must stay 0 to 3.
   */
  private final AsnConstants.MessageClass _messageClass;
  private final int _tag;
  /**
   * Null for a constructed value, whose content is rebuilt from the children when it is written.
   */
  private final byte[] _content;
  /**
   * Null marks a primitive value; isConstructed tests only this field.
   */
  private final List<AsnObject> _children;

  private AsnObject( AsnConstants.MessageClass messageClass, int tag, byte[] content, List<AsnObject> children )
  {
    _messageClass = messageClass;
    _tag = tag;
    _content = content;
    _children = children;
  }

  /**
   * A primitive value of the given class and tag number.
   */
  public static AsnObject primitive( AsnConstants.MessageClass messageClass, int tag, byte[] content )
  {
    // Keeps the caller's array as it is, without a copy, so the caller must not change it
    // afterwards.
    return new AsnObject( messageClass, tag, content, null );
  }

  /**
   * A constructed value of the given class and tag number.
   */
  public static AsnObject constructed( AsnConstants.MessageClass messageClass, int tag, List<AsnObject> children )
  {
    // Copies the list, so later changes to the caller's list do not reach this value.
    return new AsnObject( messageClass, tag, null, new ArrayList<>( children ) );
  }

  public static AsnObject sequence( AsnObject... children )
  {
    return constructed( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.SEQUENCE.getTag(), Arrays.asList( children ) );
  }

  public static AsnObject set( List<AsnObject> children )
  {
    return constructed( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.SET.getTag(), children );
  }

  public static AsnObject octetString( String value )
  {
    return primitive( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.OCTET_STRING.getTag(),
      value.getBytes( StandardCharsets.UTF_8 ) );
  }

  public static AsnObject integer( long value )
  {
    // Gives the shortest two's complement form, e.g. 128 becomes 00 80 and -1 becomes FF; getLong
    // reads it back with the same rule.
    return primitive( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.INTEGER.getTag(),
      BigInteger.valueOf( value ).toByteArray() );
  }

  public static AsnObject enumerated( int value )
  {
    return primitive( AsnConstants.MessageClass.UNIVERSAL, AsnConstants.UniversalType.ENUMERATED.getTag(),
      BigInteger.valueOf( value ).toByteArray() );
  }

  /**
   * Reads one value. Throws EOFException if the stream ends before the value is complete.
   */
  public static AsnObject decode( DataInputStream in ) throws IOException
  {
    int identifier = in.readUnsignedByte();
    AsnConstants.MessageClass messageClass = AsnConstants.MessageClass.values()[identifier >> 6];
    boolean isConstructed = (identifier & 0x20) != 0;
    // Low bits 0x1F mean the tag number follows in base-128 octets, with the high bit set on all
    // but the last; 81 48 gives (1 << 7) | 0x48 = 200.
    int tag = identifier & 0x1F;
    if( tag == 0x1F )
    {
      tag = 0;
      int b;
      do
      {
        b = in.readUnsignedByte();
        tag = (tag << 7) | (b & 0x7F);
      }
      while( (b & 0x80) != 0 );
    }
    int length = in.readUnsignedByte();
    // A lone 0x80 is the indefinite-length marker; its length would not be known until an end
    // marker.
    if( length == 0x80 )
    {
      throw new IOException( "Indefinite length encoding is not allowed in LDAP" );
    }
    if( (length & 0x80) != 0 )
    {
      // In the long form the low seven bits count the length octets that follow, read big-endian;
      // 82 01 2C gives 300. More than four octets would not fit an int.
      int count = length & 0x7F;
      if( count > 4 )
      {
        throw new IOException( "BER length of " + count + " octets is too long" );
      }
      length = 0;
      for( int i = 0; i < count; i++ )
      {
        length = (length << 8) | in.readUnsignedByte();
      }
      // Four octets whose top bit is set shift into a negative int.
      if( length < 0 )
      {
        throw new IOException( "Negative BER length" );
      }
    }
    // The full content is read before any child is parsed, so children can never read past their
    // parent's declared length.
    byte[] content = readContent( in, length );
    if( !isConstructed )
    {
      return primitive( messageClass, tag, content );
    }
    List<AsnObject> children = new ArrayList<>();
    DataInputStream contentIn = new DataInputStream( new ByteArrayInputStream( content ) );
    // available() on the in-memory buffer counts the content octets left.
    while( contentIn.available() > 0 )
    {
      try
      {
        children.add( decode( contentIn ) );
      }
      catch( EOFException e )
      {
        // The rethrow makes any EOFException leaving decode come from the outer stream, never from
        // a bad length inside a value.
        throw new IOException( "Truncated value inside a constructed value", e );
      }
    }
    // The list is new here, so it goes to the constructor directly without the copy that
    // constructed makes.
    return new AsnObject( messageClass, tag, null, children );
  }

  /**
   * Reads exactly length content octets, growing the buffer only as octets arrive.
   * Throws EOFException if the stream ends first.
   */
  private static byte[] readContent( DataInputStream in, int length ) throws IOException
  {
    // The cap of 8192 stops a large declared length from being allocated before its octets exist.
    byte[] buffer = new byte[Math.min( length, 8192 )];
    ByteArrayOutputStream out = new ByteArrayOutputStream( buffer.length );
    int remaining = length;
    while( remaining > 0 )
    {
      int n = in.read( buffer, 0, Math.min( remaining, buffer.length ) );
      if( n < 0 )
      {
        throw new EOFException();
      }
      out.write( buffer, 0, n );
      remaining -= n;
    }
    return out.toByteArray();
  }

  public void writeTo( OutputStream out ) throws IOException
  {
    // Encoding the content first gives the length octets their value; for a constructed value this
    // encodes every child, recursively.
    byte[] content = getEncodedContent();
    int identifier = (_messageClass.ordinal() << 6) | (isConstructed() ? 0x20 : 0);
    // Tag numbers 0 to 30 fit in the identifier octet itself.
    if( _tag < 0x1F )
    {
      out.write( identifier | _tag );
    }
    else
    {
      out.write( identifier | 0x1F );
      // Finds the highest non-zero 7-bit group of the tag, starting from bit 28. Tag 200 stops at
      // shift 7 and writes 81 48, the form decode reads.
      int shift = 28;
      while( shift > 0 && (_tag >> shift) == 0 )
      {
        shift -= 7;
      }
      for( ; shift > 0; shift -= 7 )
      {
        out.write( 0x80 | ((_tag >> shift) & 0x7F) );
      }
      out.write( _tag & 0x7F );
    }
    int length = content.length;
    if( length < 0x80 )
    {
      out.write( length );
    }
    else
    {
      // Uses the fewest octets that hold the length, e.g. 300 is above 0xFF, so it is written as
      // 82 01 2C. Lengths below 128 use the one-octet short form.
      int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
      out.write( 0x80 | count );
      for( int i = count - 1; i >= 0; i-- )
      {
        out.write( (length >> (8 * i)) & 0xFF );
      }
    }
    out.write( content );
  }

  private byte[] getEncodedContent() throws IOException
  {
    if( !isConstructed() )
    {
      return _content;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for( AsnObject child : _children )
    {
      child.writeTo( out );
    }
    return out.toByteArray();
  }

  public AsnConstants.MessageClass getMessageClass()
  {
    return _messageClass;
  }

  /**
   * The universal type, or null if the class is not UNIVERSAL or LDAP does not use the tag.
   */
  public AsnConstants.UniversalType getUniversalType()
  {
    return _messageClass == AsnConstants.MessageClass.UNIVERSAL ? AsnConstants.UniversalType.fromTag( _tag ) : null;
  }

  public int getTag()
  {
    return _tag;
  }

  public boolean isConstructed()
  {
    return _children != null;
  }

  public List<AsnObject> getChildren()
  {
    // A primitive gives an empty list; a constructed value gives a read-only view.
    return _children == null ? Collections.emptyList() : Collections.unmodifiableList( _children );
  }

  public AsnObject getChild( int index )
  {
    return getChildren().get( index );
  }

  public byte[] getBytes()
  {
    // Returns a copy, so callers cannot change the stored content.
    return _content == null ? new byte[0] : _content.clone();
  }

  public String getString()
  {
    return new String( getBytes(), StandardCharsets.UTF_8 );
  }

  /**
   * The content of an INTEGER or ENUMERATED value, as a two's complement number.
   */
  public long getLong()
  {
    // Empty content reads as 0; more than eight octets keep only the low 64 bits, as
    // BigInteger.longValue does.
    return _content == null || _content.length == 0 ? 0 : new BigInteger( _content ).longValue();
  }

  public int getInt()
  {
    // The cast keeps the low 32 bits.
    return (int)getLong();
  }

  public boolean getBoolean()
  {
    // Any non-zero first octet is true; empty content is false.
    return _content != null && _content.length > 0 && _content[0] != 0;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    appendTo( sb, "" );
    return sb.toString();
  }

  private void appendTo( StringBuilder sb, String indent )
  {
    AsnConstants.UniversalType type = getUniversalType();
    // Each line starts like [UNIVERSAL SEQUENCE], or [CONTEXT 3] when the tag has no name, and
    // each child is indented two more spaces.
    sb.append( indent ).append( '[' ).append( _messageClass ).append( ' ' ).append( type != null ? type.name() : String.valueOf( _tag ) ).append( ']' );
    if( isConstructed() )
    {
      for( AsnObject child : _children )
      {
        sb.append( '\n' );
        child.appendTo( sb, indent + "  " );
      }
    }
    else if( type == AsnConstants.UniversalType.INTEGER || type == AsnConstants.UniversalType.ENUMERATED )
    {
      sb.append( ' ' ).append( getLong() );
    }
    else
    {
      // Every primitive other than INTEGER or ENUMERATED, including BOOLEAN and context-tagged
      // values, is shown as UTF-8 text.
      sb.append( " \"" ).append( getString() ).append( '"' );
    }
  }
}
