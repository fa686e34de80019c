/*
 * Refreshes loaded types on request. Depending on a type-loader name, it reloads XSD schemas, or
 * reloads outbound WSDL and redeploys web services, and then it always refreshes the whole type
 * system and resets the Gosu enhancement index. In dev mode the web servlet's idle write lock is
 * held for the whole refresh. It also reports whether the studio handshake file exists.
 */
package com.elnovio.pl.system.service;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.webservices.typeloader.SOAPOutboundRegistry;
import com.elnovio.pl.web.controller.WebServlet;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;

public class GosuClassAdminServiceImpl implements GosuClassAdminService
{
  /**
   * Refresh the types associated with the specified type loader name.
   * @param strTypeName the name of the type loader
   *
   */
  public void refresh(String strTypeName)
  {
    // Does nothing at all when resources are not mutable, not even the general type refresh.
    if( !PLConfigParameters.ResourcesMutable.getValue() )
    {
      return;
    }
    final boolean isDev = PLDependencies.getServerMode().isDev();
    if ( isDev )
    {
      WebServlet.getIdleLock().lockWrite();
    }
    try
    {
      if (strTypeName != null)
      {
        // "#all" runs both branches; a null name skips both and only does the general refresh
        // below.
        boolean all = strTypeName.equals("#all");
        if (all || strTypeName.equals("xsd#"))
        {
          XSDTypeLoaderBase.refreshSchemasFromAllTypeLoaders();
        }
        if (all || strTypeName.equals("soaplocal#"))
        {
          SOAPOutboundRegistry.getInstance().loadWSDL();
          try
          {
            PLDependencies.getWebServices().redeploy();
          }
          catch (Exception ex)
          {
            // A checked redeploy failure is rethrown unchecked, and the write lock is still
            // released in the finally block.
            throw new RuntimeException(ex);
          }
        }
      }
      TypeSystem.refresh(true);
      GosuClassTypeLoader.getDefaultClassLoader().getEnhancementIndex().resetIndexes();
    }
    finally
    {
      if ( isDev )
      {
        WebServlet.getIdleLock().unlockWrite();
      }
    }
  }

  public boolean checkForHandshakeFile()
  {
    return ConfigFileAccess.INSTANCE.get().getFile( PLConfigResourceKeys.STUDIO_HANDSHAKE_FILE ).exists();
  }
}
