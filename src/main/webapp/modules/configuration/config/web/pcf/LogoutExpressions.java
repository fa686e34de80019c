package pcf;

import com.elnovio.pl.web.config.PCFElement;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * The expressions of the sign-out exit point (Logout.txtpb).
 */
public class LogoutExpressions implements IGosuClassObject {

  public LogoutExpressions(PCFElement element) {
  }

  /** The exit point's one constructor: the URL the browser is sent to. */
  public static Integer __constructorIndex(String targetUrl) {
    return 0;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
