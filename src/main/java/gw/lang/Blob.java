/*
 * Holds a byte array that can be set only once, either through the constructor or through one
 * setBytes call on a blank Blob. Every read through getData throws IllegalStateException until the
 * array has been set.
 */
package gw.lang;

import com.elnovio.util.webservices.GWRemotable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;

public class Blob implements GWRemotable
{
  private byte[] _data;

  public Blob( byte[] data )
  {
    setBytes(data);
  }

  public Blob()
  {
  }

  public InputStream toInputStream()
  {
    return new ByteArrayInputStream(getData());
  }

  public int length()
  {
    return getData().length;
  }

  public byte[] getBytes()
  {
    // The caller gets a copy, so changes to it do not reach the stored bytes.
    return getData().clone();
  }

  public void setBytes(byte[] data)
  {
    if(_data != null)
    {
      throw new IllegalStateException("Attempt to change the blob after it's been initialized");
    }

    // The input is copied, so later changes by the caller do not alter the blob; a null array
    // throws here.
    _data = data.clone();
  }

  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( o == null || getClass() != o.getClass() ) return false;

    final Blob blob = (Blob) o;

    // Two blobs are equal when their contents match byte for byte, which fits the content-based
    // hashCode below.
    if ( !Arrays.equals(getData(), blob.getData()) ) return false;

    return true;
  }

  public int hashCode()
  {
    return Arrays.hashCode(getData());
  }

  public String toHexString() {
    StringBuilder buf = new StringBuilder();
    // For bytes 0x01 and 0xFF the result is "0x01ff", since Hex encodes in lower case by default.
    buf.append("0x").append(Hex.encodeHex(getData()));
    return buf.toString();
  }

  private byte[] getData()
  {
    if(_data == null) {
      throw new IllegalStateException("Blob has not been properly initialized");
    }

    return _data;
  }
}
