package com.elnovio.pl.system.servlet;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
 * A slightly more concurrency-safe version of the HTTP 1.0 servlet which has
 * the same meaning of and methods becomes as the
 * {@link javax.servlet.http.HttpServlet} but does a bit more careful
 * multi-threading.
 */
public abstract class SafeHttpServlet extends HttpServlet {

  /**
   * Set only by the first init call. service waits for init completion only when this is true.
   */
  private boolean _enabled;

  // Did the main init thread actually start?
  private boolean _initCalled = false;

  // Is the servlet ready to do useful work?
  private boolean _initCompleted = false;

  private String _servletName = "Unknown";

  /**
   * Init the server
   */
  public final void init(final ServletConfig config) throws ServletException {
    _servletName = config.getServletName();
    
    // Only the first call starts the real initialization.
    boolean runInit;
    // The test and set happen under the lock, so concurrent init calls start at most one real
    // initialization.
    synchronized (this) {
      runInit = !_initCalled;
      _initCalled = true;
    }

    if (runInit) {
      super.init(config);
      _enabled = GWProduct.enableProduct(config.getServletContext());
      if(_enabled) {
        ServletUtilities.setupRootDirAndLogging(config.getServletContext());
        final SafeHttpServlet servlet = this;
  
        // The real init runs on its own thread and waits for the starting run level, so the
        // container's init returns at once.
        Thread initThread = new Thread() {
          public void run() {
            try {
              InitTab.getInstance().waitForStartingRunLevel();
              PLLoggerCategory.SERVER_RUNLEVEL.info(servlet.getClass().getName() + " initializing");
              reallyInit(config);
              synchronized (servlet) {
                // Set and notified under the servlet's monitor, matching the wait loop in
                // waitForCompletionOfReallyInit.
                _initCompleted = true;
                servlet.notifyAll();
              }
            } catch (Exception e) {
              e.printStackTrace();
              synchronized (servlet) {
                _initCompleted = true;
                servlet.notifyAll();
              }
            }
          }
        };
        String className = servlet.getClass().getName();
        // For example, class com.x.FooServlet gives the thread name "SHTTPS-FooServlet-INIT".
        String threadName = "SHTTPS-" + className.substring(className.lastIndexOf(".") + 1) + "-INIT";
        initThread.setName(threadName);
        // The thread is a daemon, so a pending init does not keep the JVM alive.
        initThread.setDaemon(true);
  
        // Call all the inits in parallel!
        initThread.start();
  
      }
    } else {
      // For the benefit of HttpServlet it is still our duty to set
      // the config variable.
      super.init(config);
    }
  }

  public final void service(ServletRequest request,
                            ServletResponse response)
      throws IOException, ServletException {

    // Only need to wait for init to complete if we're enabled
    if(_enabled) {
      waitForCompletionOfReallyInit();
    }
    reallyService(request, response);
  }

  /**
   * The way to override the init method. It is still ok to use
   * <code>getServletContext</code> from within this method, as long as
   * it is done before any use of
   * <code>log(String)</code>.
   */
  protected void reallyInit(ServletConfig servletContext) throws ServletException {
  }

  /**
   * The way to override the service method. It is still ok to use a variety of
   * HTTP-specific things with this as well, but in a "thread-blind" way.
   */
  public void reallyService(ServletRequest request, ServletResponse response)
      throws ServletException, IOException {
    super.service(request, response);

  }

  private void waitForCompletionOfReallyInit() {
    synchronized (this) {
      // The loop rechecks after every wakeup. Interrupts are swallowed and the wait continues.
      while (!_initCompleted) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

}
