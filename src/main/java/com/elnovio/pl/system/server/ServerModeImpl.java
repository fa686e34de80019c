/*
 * Provides one lazily created ServerMode whose mode is read from the gw.server.mode system
 * property, falling back to prod. init registers that instance with PLDependencies, and setDevMode
 * can later switch the shared instance to dev.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

public class ServerModeImpl implements ServerMode {
  
  private static final String PROPERTY_SERVER_MODE = "gw.server.mode";

  private static ServerModeImpl INSTANCE = null;
  /**
   * The property must exactly match dev, test or prod; any other value makes valueOf throw
   * IllegalArgumentException when the instance is built.
   */
  private ServerModeType _mode = ServerModeType.valueOf(System.getProperty(PROPERTY_SERVER_MODE, ServerModeType.prod.name()));
  
  private enum ServerModeType {dev,test,prod}
  
  public static void init() {
    PLDependencies.setServerMode (getInstance());
  }
  
  public static ServerModeImpl getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new ServerModeImpl();
    }
    
    return INSTANCE;    
  }
  
  private ServerModeImpl(){}

  @Override
  public boolean isDev() {
    return ServerModeType.dev.equals(_mode);
  }

  @Override
  public boolean isTest() {
    return ServerModeType.test.equals(_mode);
  }

  @Override
  public boolean isProduction() {
    return ServerModeType.prod.equals(_mode);
  }
  
  public void setDevMode() {
    // This changes the shared instance, so every holder of it sees dev mode from then on.
    _mode = ServerModeType.dev;
  }
}
