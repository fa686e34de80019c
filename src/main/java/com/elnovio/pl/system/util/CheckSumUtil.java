package com.elnovio.pl.system.util;

import gw.util.StreamUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class that encodes a series of objects into a checksum byte array.  This
 * class uses a message digest to generate an SHA byte array.
 */

public class CheckSumUtil
{
  /**
   * A MessageDigest keeps running state, so one instance serves one checksum at a time. digest()
   * resets it, so encoding after reading a result starts a new checksum.
   */
  private MessageDigest _shaDigest;

  /**
   * Basic constructor that initializes the message digest.
   */
  public CheckSumUtil()
  {
    try
    {
      // "SHA" is the standard JCA name for SHA-1, so results are 20 bytes long.
      _shaDigest = MessageDigest.getInstance( "SHA" );
      _shaDigest.reset();
    }
    catch( NoSuchAlgorithmException e )
    {
      throw new RuntimeException( "No implementation of SHA available to CheckSumUtil", e );

    }
  }

  /**
   * Append a byte to the sequence used to encode a checksum.
   */
  public void encodeBaseByte( byte b )
  {
    _shaDigest.update( b );
  }

  /**
   * Append an int to the sequence used to encode a checksum.
   */
  public void encodeInt( int i )
  {
    // Big-endian order: 0x01020304 feeds bytes 01, 02, 03, 04.
    encodeBaseByte( (byte) ((i >>> 24) & 0xFF) );
    encodeBaseByte( (byte) ((i >>> 16) & 0xFF) );
    encodeBaseByte( (byte) ((i >>> 8) & 0xFF) );
    encodeBaseByte( (byte) (i & 0xFF) );
  }

  /**
   * Append an Integer object to the sequence used to encode a checksum.
   */
  public void encodeInteger( Integer i )
  {
    // A null Integer throws NullPointerException on unboxing.
    encodeInt( i );
  }

  /**
   * Append a String to the sequence used to encode a checksum.
   */
  public void encodeString( String whatToEncode )
  {
    // No length or separator is added, so encoding "ab" then "c" gives the same checksum as "a"
    // then "bc".
    _shaDigest.update( StreamUtil.toBytes( whatToEncode ) );
  }

  /**
   * Append an array of bytes to the sequence used to encode a checksum.
   */
  public void encodeBytes( byte[] bytes )
  {
    _shaDigest.update( bytes );
  }

  /**
   * @return the results as a byte array.
   */
  public byte[] getResultAsByteArray()
  {
    return _shaDigest.digest();
  }

  /**
   * @return the result as a hex string, with leading zeros and no other padding characters.
   */
  public String getResultAsHexString()
  {
    // This consumes and resets the digest, so calling it again, or calling getResultAsByteArray
    // afterwards, gives a different value.
    byte[] result = getResultAsByteArray();
    StringBuilder resultBuffer = new StringBuilder();
    for( int i = 0; i < result.length; i++ )
    {
      byte b = result[i];
      byte firstNibble = (byte) ((b >> 4) & 0x0f);

      // The 0x0f mask removes sign extension from negative bytes. Output is uppercase with two
      // characters per byte: 0x0F gives "0F" and (byte) 0xA3 gives "A3".
      char firstChar = (char) ((firstNibble > 9) ? ('A' + (firstNibble - 10)) : ('0' + firstNibble));

      byte secondNibble = (byte) (b & 0x0f);
      char secondChar = (char) ((secondNibble > 9) ? ('A' + (secondNibble - 10)) : ('0' + secondNibble));

      resultBuffer.append( firstChar );
      resultBuffer.append( secondChar );
    }
    return resultBuffer.toString();
  }
}
