/*
 * Wraps the SOAP header of a response so that handlers can read one child element by its qualified
 * name.
 */
package gw.api.soap;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.xml.namespace.QName;

import org.apache.axis.message.SOAPHeader;

@PublishInGosu
public class InboundHeaders {

  private SOAPHeader _soapHeader;

  @Scriptable(ScriptabilityModifier.ALL)
  public InboundHeaders( SOAPHeader soapHeader ) {
    _soapHeader = soapHeader;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Object getHeader( QName header ) {
    // Returns the header element object itself, not its text value.
    return _soapHeader.getChildElement( header );
  }
}
