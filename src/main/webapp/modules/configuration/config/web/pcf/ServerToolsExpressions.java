package pcf;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;

import gw.api.tools.SecurityDictionaryHelper;
import gw.api.tools.SecurityDictionaryOutputFormat;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * The expressions of the page of the signed-in user (ServerTools.txtpb).
 */
public class ServerToolsExpressions implements IGosuClassObject {

  public ServerToolsExpressions(PCFElement element) {
  }

  /** The page takes no arguments. */
  public static Integer __constructorIndex() {
    return 0;
  }

  public String userLabel() {
    return "Signed in as " + PLDependencies.getCommonDependencies().getCurrentUser().getCredential().getUserName();
  }

  /** Sends the security dictionary of the running server (its roles and permissions) as an HTML zip. */
  public void downloadSecurityDictionary() {
    SecurityDictionaryHelper.download(SecurityDictionaryOutputFormat.HTML);
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
