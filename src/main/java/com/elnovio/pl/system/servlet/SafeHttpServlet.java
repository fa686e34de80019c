package com.elnovio.pl.system.servlet;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
 * Safe HttpServlet class.
 * <p/>
 * The first call to {@link #init} sets up the servlet environment and then runs
 * {@link #reallyInit} on a separate daemon thread, once the server has reached
 * its starting run level. Requests are held in {@link #service} until that
 * initialization has completed.
 */
public abstract class SafeHttpServlet extends HttpServlet {

  /**
   * Initialization of the servlet has commenced.
   */
  private boolean _initCalled = false;

  /**
   * Initialization of the servlet has completed.
   */
  private boolean _initCompleted = false;

  /**
   * /name of servlet/
   */
  private String _servletName = "Unknown";

  /**
   * /shows if this servlets is enabled for real work or not/
   */
  private boolean _enabled;

  /**
   * Initialize the servlet.
   *
   * @param config the servlet configuration
   * @see #reallyInit
   */
  final public void init(final ServletConfig config) throws ServletException {
    _servletName = config.getServletName();

    boolean initCalled;

    // Test-and-set under the lock, so only the first init call does the setup, even when calls
    // overlap.
    synchronized (this) {
      initCalled = _initCalled;
      _initCalled = true;
    }

    // Only the first call sets up the environment and starts the init thread. Later calls only
    // reach super.init.
    if (!initCalled) {//for running normal init only once
      super.init(config);
      _enabled = true;

      // The real initialization runs on another thread so that init() returns right away.
      ServletContext servletContext = config.getServletContext();
      // This runs on the calling thread before init returns; only reallyInit is deferred.
      ServletUtilities.initServletEnvironment(servletContext);
      
      // Same object as SafeHttpServlet.this. The thread uses it as the monitor that
      // waitForCompletionOfReallyInit waits on.
      final SafeHttpServlet servlet = this;

      // Create an InitThread and execute it
      Thread initThread = new Thread() {

        public void run() {
          try {
            // Wait until the server has reached its starting run level
            InitTab.getInstance().waitForStartingRunLevel();

            PLLoggerCategory.SERVER_RUNLEVEL.info(servlet.getClass().getName() + " initializing");

            SafeHttpServlet.this.reallyInit(config);

            // Setting the flag and notifying under the waiters' monitor means a request cannot
            // miss the wakeup between its check and its wait.
            synchronized (servlet) {
              _initCompleted = true;
              servlet.notifyAll();
            }
          } catch (Exception e) {
            // Shouldn't come this way
            e.printStackTrace();
            synchronized (servlet) {
              _initCompleted = true;
              servlet.notifyAll();
            }
          }
        }
      };
      String servletClassName = servlet.getClass().getName();
      // Uses the simple class name: a.b.MyServlet gives "SHTTPS-MyServlet-INIT". With no dot,
      // lastIndexOf is -1 and the whole name is kept.
      String initThreadName = "SHTTPS-" + servletClassName.substring(servletClassName.lastIndexOf(".") + 1) + "-INIT";
      initThread.setName(initThreadName);
      // A daemon thread still waiting for the run level does not keep the JVM alive.
      initThread.setDaemon(true);
      initThread.start();
    } else {  //for running super.init() only
      super.init(config);
    }
  }

  /**
   * Service the request.
   */
  final public void service(ServletRequest req, ServletResponse res)
    throws IOException, ServletException {

    // _enabled is set only by the first init. Before that, requests go straight to reallyService
    // without waiting.
    if (_enabled) { //if this servlet is enabled
       waitForCompletionOfReallyInit();
    }

    reallyService(req, res);
  }

  /**
   * Really initialize the servlet.
   * This implementation does nothing.
   *
   * @param config the servlet configuration
   * @throws ServletException if the servlet cannot be initialized
   */
  protected void reallyInit(ServletConfig config) throws ServletException {
  }

  /**
   * Really process the servlet request.
   * This implmentation cals <code>super.service()</code>.
   *
   * @param req the servlet request
   * @param res the servlet respoinse
   * @throws IOException
   * @throws ServletException
   */
  public void reallyService(ServletRequest req, ServletResponse res)
    throws ServletException, IOException {
    super.service(req, res);
  }

  /**
   * Blocks the caller until the init thread has finished reallyInit.
   */
  private void waitForCompletionOfReallyInit() {
    synchronized (this) {
      // The loop re-checks after every wakeup. Interrupts are ignored and waiting resumes.
      while (!_initCompleted) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }
}
