/*
 * Wraps the SOAP header of a request so that handlers can add header elements; the checked
 * SOAPException is rethrown as a RuntimeException.
 */
package gw.api.soap;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.apache.axis.message.SOAPHeader;
import org.apache.axis.message.SOAPHeaderElement;

@PublishInGosu
public class OutboundHeaders {

  private SOAPHeader _soapHeader;

  @Scriptable(ScriptabilityModifier.ALL)
  public OutboundHeaders( SOAPHeader soapHeader ) {
    _soapHeader = soapHeader;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setHeader( QName header, Object value ) {
    try {
      // Appends a new element, so setting the same name twice adds two elements instead of
      // replacing the first.
      _soapHeader.addChildElement( new SOAPHeaderElement( header, value ) );
    } catch (SOAPException e) {
      throw new RuntimeException( e );
    }
  }
}
