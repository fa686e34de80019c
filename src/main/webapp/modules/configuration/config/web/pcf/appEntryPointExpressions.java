package pcf;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.LocationConfig;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * The expressions of the app entry point (app.txtpb) and of the one of every other URL (allPages.txtpb).
 */
public class appEntryPointExpressions implements IGosuClassObject {

  public appEntryPointExpressions(PCFElement element) {
  }

  /** The page of the signed-in user. */
  public Destination location() {
    return new Destination((LocationConfig) PLDependencies.getPCFService().getConfigById("ServerTools"), new Object[0]);
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
