package wsi.local.gw.wsi.pl.datachangeapi.faults;

import gw.lang.SimplePropertyProcessing;
import gw.xml.ws.WsdlFault;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class IllegalArgumentException extends WsdlFault {

  public IllegalArgumentException() {
    super();
    init();
  }

  public IllegalArgumentException(Throwable cause) {
    super(cause);
    init();
  }

  public IllegalArgumentException(String reason) {
    super(reason);
    init();
  }

  public IllegalArgumentException(String reason, Throwable cause) {
    super(reason, cause);
    init();
  }

  private void init() {
    setCode(FaultCode.Sender);
    setDetail(new wsi.local.gw.wsi.pl.datachangeapi.elements.IllegalArgumentException());
  }
}
