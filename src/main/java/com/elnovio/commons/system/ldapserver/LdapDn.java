/*
 * Represents a distinguished name as an ordered list of (attribute, value) string pairs and
 * converts between that list and the comma-separated string form. The byte-array constructor
 * parses attr=value components: the name is alphanumeric or a dotted numeric OID, and the value is
 * hex after '#' or an unquoted string with backslash escapes. toString writes the pairs back out,
 * escaping special and non-printable bytes, and getParts returns the live list.
 */
package com.elnovio.commons.system.ldapserver;

import gw.util.Pair;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LdapDn
{
  public static final String LDAPSERVER_ACTIVE_DIRECTORY_COMPATIBILITY_MODE = "gw.ldapserver.ActiveDirectoryCompatibilityMode";
  /**
   * Read from a system property for each instance; when true, a backslash in an unquoted value is
   * kept as a literal backslash (a doubled one collapses to one) rather than starting an escape.
   */
  public final boolean _AD_COMPATIBILITY_MODE = Boolean.getBoolean( LDAPSERVER_ACTIVE_DIRECTORY_COMPATIBILITY_MODE );
  /**
   * Stays empty for an empty spec; the list constructor replaces it with the caller's list itself.
   */
  List<Pair<String, String>> _parts = new ArrayList<>();

  public LdapDn( List<Pair<String, String>> parts )
  {
    _parts = parts;
  }

  public LdapDn( byte[] spec )
  {
    if( spec.length == 0 )
    {
      return;
    }

    // Starts at -1 because each component begins with idx++, which also steps past the ',' where
    // the previous value stopped.
    int idx = -1;
    do
    {
      // read the next attribute name
      ByteArrayOutputStream key = new ByteArrayOutputStream();
      idx++;
      byte b = spec[idx];
      if( (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') )
      {
        key.write( b );
        for( idx++, b = spec[idx];
             (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '-';
             idx++, b = spec[idx] )
        {
          key.write( b );
        }
        if( b != '=' )
        {
          throw new RuntimeException(
            "Attribute name must consist of [A-Za-z0-9\\-] per RFC 2253: " + StreamUtil.toString( spec ) );
        }
      }
      else if( b >= '0' && b <= '9' )
      {
        key.write( b );
        for( idx++, b = spec[idx];
             (b >= '0' && b <= '9') || b == '.';
             idx++, b = spec[idx] )
        {
          key.write( b );
        }
        if( b != '=' )
        {
          throw new RuntimeException( "OID must consist of [0-9\\.] per RFC 2253: " + StreamUtil.toString( spec ) );
        }
      }
      else
      {
        throw new RuntimeException(
          "Attribute name must begin with alpha or digit per RFC 2253: " + StreamUtil.toString( spec ) );
      }

      // read the next value
      ByteArrayOutputStream value = new ByteArrayOutputStream();
      idx++;
      b = spec[idx];
      // '#' introduces hex byte pairs up to the next comma; for example #4142 yields bytes 0x41
      // 0x42.
      if( b == '#' )
      {
        for( idx++;
             idx < spec.length && (b = spec[idx]) != ',';
             idx++ )
        {
          // get a pair of characters
          if( ++idx >= spec.length )
          {
            throw new RuntimeException( "Odd nibble count in hex string: " + StreamUtil.toString( spec ) );
          }
          int b2 = spec[idx];
          if( ((b >= '0' && b <= '9') ||
            (b >= 'a' && b <= 'f') ||
            (b >= 'A' && b <= 'F')) &&
            ((b2 >= '0' && b2 <= '9') ||
              (b2 >= 'a' && b2 <= 'f') ||
              (b2 >= 'A' && b2 <= 'F')) )
          {
            // turn the pair of characters into a byte
            String hex = "" + ((char)b) + ((char)b2);
            int theByte = Integer.parseInt( hex, 16 );
            value.write( theByte );
          }
          else
          {
            throw new RuntimeException( "Hex string must consist of [0-9A-Fa-f] per RFC 2253: " +
              StreamUtil.toString( spec ) );
          }
        }
      }
      else if( b == '"' )
      {
        throw new RuntimeException( "Quoted string not yet implemented" );
      }
      else
      {
        // unquoted string: read up to the next ','
        idx--;

        for( idx++;
             idx < spec.length && (b = spec[idx]) != ',';
             idx++ )
        {
          switch( b )
          {
            case '\\':
              if( _AD_COMPATIBILITY_MODE )
              {
                if( spec[idx + 1] == '\\' )
                {
                  idx++;
                }
                value.write( '\\' );
                continue;
              }

              // Outside compatibility mode, a backslash followed by a hex digit takes two hex
              // digits as one byte (\2C becomes ','); any other escaped byte is taken literally
              // (\, becomes ',').
              b = spec[++idx];
              if( (b >= '0' && b <= '9') ||
                (b >= 'a' && b <= 'f') ||
                (b >= 'A' && b <= 'F') )
              {
                StringBuilder hexSb = new StringBuilder( 2 );
                hexSb.append( (char)b );
                b = spec[++idx];
                hexSb.append( (char)b );
                b = (byte)Integer.parseInt( hexSb.toString(), 16 );
              }
              value.write( b );
              break;
            default:
              value.write( b );
              break;
          }
        }
      }
      // After the value, idx points at a ',' or past the end, and that position decides whether
      // the do-while parses another component.
      _parts.add( new Pair<>( StreamUtil.toString( key.toByteArray() ), StreamUtil.toString( value.toByteArray() ) ) );
    }
    while( idx < spec.length );
  }

  @Override
  public String toString()
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      for( int i = 0; i < _parts.size(); i++ )
      {
        if( i > 0 )
        {
          baos.write( ',' );
        }
        Pair<String, String> relativeNamePart = _parts.get( i );
        String key = relativeNamePart.getFirst();
        baos.write( StreamUtil.toBytes( key ) );
        baos.write( '=' );
        String value = relativeNamePart.getSecond();
        byte[] valueBytes = StreamUtil.toBytes( value );
        for( int idx = 0; idx < valueBytes.length; idx++ )
        {
          byte b = valueBytes[idx];
          switch( ((int)b) )
          {
            // Characters with special meaning in a DN are always prefixed with a backslash.
            case ',':
            case '+':
            case '"':
            case '\\':
            case '<':
            case '>':
            case ';':
              baos.write( '\\' );
              baos.write( b );
              break;
            case '#':
              // '#' is escaped only at the start of a value, where it would otherwise mark a hex
              // value.
              if( idx == 0 )
              {
                baos.write( '\\' );
              }
              baos.write( '#' );
              break;
            case ' ':
              // Every space is escaped, not only leading or trailing ones.
              baos.write( '\\' );
              baos.write( ' ' );
              break;
            default:
              // Bytes outside printable ASCII become a backslash plus two hex digits. Bytes are
              // signed, so 0xC3 gives "ffffffc3" and only "c3" is kept, while 0x0A gives "a",
              // which is padded to "0a".
              if( b < 0x20 || b > 0x7e )
              {
                baos.write( '\\' );
                String s = Integer.toHexString( b );
                while( s.length() < 2 )
                {
                  s = '0' + s;
                }
                s = s.substring( s.length() - 2, s.length() );
                baos.write( StreamUtil.toBytes( s ) );
              }
              else
              {
                baos.write( b );
              }
              break;
          }
        }
      }
      return StreamUtil.toString( baos.toByteArray() );
    }
    catch( IOException ex )
    {
      // ByteArrayOutputStream.write(byte[]) declares IOException, so it is rethrown unchecked.
      throw new RuntimeException( ex );
    }
  }

  public List<Pair<String, String>> getParts()
  {
    return _parts;
  }
}
