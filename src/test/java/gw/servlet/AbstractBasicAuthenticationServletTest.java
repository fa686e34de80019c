/*
 * Checks that a request served with Basic credentials by an AbstractBasicAuthenticationServlet
 * subclass leaves no active service token behind. The test swaps the token manager, login manager
 * and common dependencies held by PLDependencies for a real ServiceTokenManagerImpl and proxy
 * stubs, sends one GET, counts the manager's active tokens, and restores the previous dependencies
 * in finally.
 */
package gw.servlet;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.service.context.ServiceTokenManager;
import com.elnovio.pl.system.service.context.ServiceTokenManagerImpl;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class AbstractBasicAuthenticationServletTest {

  /**
   * Builds a dynamic proxy for one interface; every call goes to the handler, so each lambda picks
   * its return value from the method's name or return type.
   */
  private <T> T stub(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, handler));
  }

  @Test
  public void aServedRequestEndsTheSessionItLoggedIn() throws Exception {
    ServiceTokenManager oldManager = PLDependencies.getServiceTokenManager();
    LoginManager oldLogin = PLDependencies.getLoginManager();
    CommonDependencies oldCommon = PLDependencies.getCommonDependencies();
    ServiceTokenManagerImpl manager = new ServiceTokenManagerImpl(3600);
    manager.start();
    // One-element array so the lambdas can share and change the token: the stub stores whatever
    // setServiceToken receives and answers it from every other method.
    ServiceToken[] current = new ServiceToken[1];
    Key user = new Key(stub(IEntityType.class, (p, m, a) -> m.getReturnType() == boolean.class ? true : null), 1);
    PLDependencies.setServiceTokenManager(manager);
    // Every login call creates a real authenticated token in the manager, so a token exists unless
    // the servlet ends it.
    PLDependencies.setLoginManager(stub(LoginManager.class, (p, m, a) -> manager.createAuthenticatedToken(user)));
    PLDependencies.setCommonDependencies(stub(CommonDependencies.class,
        (p, m, a) -> m.getName().equals("setServiceToken") ? current[0] = (ServiceToken) a[0] : current[0]));
    String auth = "Basic " + Base64.getEncoder().encodeToString("su:gw".getBytes("UTF-8"));
    try {
      // Requiring authentication forces the login path. The request stub answers "GET" to
      // getMethod so service dispatches to the empty doGet, and the Basic header to any getHeader
      // call.
      new AbstractBasicAuthenticationServlet() {
        protected boolean isAuthenticationRequired(HttpServletRequest req) { return true; }
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {}
      }.service(stub(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getMethod") ? "GET"
          : m.getName().equals("getHeader") ? auth : null), stub(HttpServletResponse.class, (p, m, a) -> null));
      // Zero active tokens shows the token created by the login was ended once the request was
      // served.
      assertEquals(0, manager.getActiveServiceTokens().length);
    } finally {
      // Stopping the manager and restoring all three dependencies keeps later tests from seeing
      // these stubs.
      manager.stop();
      PLDependencies.setServiceTokenManager(oldManager);
      PLDependencies.setLoginManager(oldLogin);
      PLDependencies.setCommonDependencies(oldCommon);
    }
  }
}
