/*
 * Defines the fixed set of server runlevels as singleton constants with numeric codes: 0, 40, 45
 * and 50. Each constant is built by a private constructor, and readResolve maps a deserialized
 * copy back to the matching constant.
 */
package gw.api.webservice.systemTools;

import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.ObjectStreamException;
import java.io.Serializable;

@PublishInGosu
public class SystemRunlevel extends GWEnumeration implements Serializable
{
  @Scriptable
  public static final SystemRunlevel STARTING = new SystemRunlevel( 0 );
  @Scriptable
  public static final SystemRunlevel MAINTENANCE = new SystemRunlevel( 40 );
  @Scriptable
  public static final SystemRunlevel DAEMONS = new SystemRunlevel( 45 );
  @Scriptable
  public static final SystemRunlevel MULTIUSER = new SystemRunlevel( 50 );

  private int _code;

  private SystemRunlevel( int code )
  {
    // The code in decimal form becomes the value stored in the superclass, for example "45" for
    // DAEMONS.
    super( String.valueOf( code ) );
    _code = code;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public int getCode()
  {
    return _code;
  }

  /**
   * Returns the shared constant for the deserialized code, so identity comparisons with the
   * constants still hold. Any code other than the four constants throws RuntimeException.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  protected Object readResolve() throws ObjectStreamException
  {
    if( getCode() == MAINTENANCE.getCode() )
    {
      return MAINTENANCE;
    }
    if( getCode() == DAEMONS.getCode() )
    {
      return DAEMONS;
    }
    if( getCode() == MULTIUSER.getCode() )
    {
      return MULTIUSER;
    }
    if( getCode() == STARTING.getCode() )
    {
      return STARTING;
    }
    throw new RuntimeException( "Unknown SystemRunlevel in readResolve." );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toXMLString()
  {
    // Gives the bare code, for example "50" for MULTIUSER.
    return String.valueOf(_code);
  }
}
