package com.elnovio.pl.system.integration.plugins;

import com.elnovio.external.entity.EntityFactory;
import gw.plugin.PluginCallbackHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.pl.persistence.core.Key;

class PluginCallbackHandlerImpl implements PluginCallbackHandler {

  /**
   * The bundle in which this PluginCallbackHandler is being used, if any.
   * Can be considered final.
   */
  private PluginCallBundle _callBundle = null;
  private CallBoundary _callBoundary = null;

  //----------------------------------------------------------------------
  //----------------------------------------------------------------------
  
  PluginCallbackHandlerImpl(final PluginCallBundle callBundle, final CallBoundary callBoundary)
  {
    _callBundle = callBundle;
    _callBoundary = callBoundary;
  }
  
  //----------------------------------------------------------------------
  //----------------------------------------------------------------------
  
  @Override
  public Object add(Object bean) {
    // add needs an active bundle; without one it throws IllegalStateException.
    if(_callBundle.getBundle() == null) {
        throw new IllegalStateException("Cannot call add() without a bundle");
    }

    // XXX: this doesn't prevent adding an external object from outside the plugin.
    return EntityFactory.getInstance().addEntity(bean);
  }

  public void execute(Block block) throws Throwable
  {
    // enter the plugin call boundary
    _callBoundary.enter();

    // Captured before the try so finally restores exactly this value, including null, which drops
    // the temporary token again.
    final ServiceToken existingToken = PLDependencies.getCommonDependencies().getServiceToken();

    try
    {
      // if there's no service token active, create a new one
      if (existingToken == null)
      {
        // With no active token, the block runs as the system services user.
        Key superUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
          
        ServiceToken serviceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(superUser);
        PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
      }
      
      block.run();
      // Commits only when block.run returns normally; if it throws, nothing is committed, but the
      // token is still restored and the boundary exited.
      if (_callBundle.getBundle() != null)
      {
        _callBundle.getBundle().commit();
      }
    }
    finally
    {
      PLDependencies.getCommonDependencies().setServiceToken(existingToken);

      // exit the plugin call boundary
      _callBoundary.exit();
    }
  }
}
