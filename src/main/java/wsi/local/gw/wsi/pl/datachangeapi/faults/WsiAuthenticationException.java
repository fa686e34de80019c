package wsi.local.gw.wsi.pl.datachangeapi.faults;

import gw.lang.SimplePropertyProcessing;
import gw.xml.ws.WsdlFault;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class WsiAuthenticationException extends WsdlFault {

  public WsiAuthenticationException() {
    super();
    init();
  }

  public WsiAuthenticationException(Throwable cause) {
    super(cause);
    init();
  }

  public WsiAuthenticationException(String reason) {
    super(reason);
    init();
  }

  public WsiAuthenticationException(String reason, Throwable cause) {
    super(reason, cause);
    init();
  }

  private void init() {
    setCode(FaultCode.Sender);
    setDetail(new wsi.local.gw.wsi.pl.datachangeapi.elements.WsiAuthenticationException());
  }
}
