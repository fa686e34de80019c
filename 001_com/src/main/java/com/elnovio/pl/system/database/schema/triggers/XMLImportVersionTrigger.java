/*
 * Imports entities from an XML resource once the upgrade has completed. It reads the resource into
 * a new entity bundle, using a public-ID finder to resolve references. It then attaches the bundle
 * to the current session and flushes it.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImport;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionImpl;
import com.elnovio.util.FileUtil;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/**
 * Version trigger that imports an XML resource file after the upgrade.
 */
public class XMLImportVersionTrigger extends AbstractVersionTrigger
{
  private String m_strImportResourceFile;

  public XMLImportVersionTrigger( int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                  String strImportResourceFile)
  {
    super( schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    m_strImportResourceFile = strImportResourceFile;
  }

  /**
   * @return Description, "Import [ResourceFile]"
   */
  @Override
  public String getDescription()
  {
    return "Import " + m_strImportResourceFile;
  }

  /**
   * Called after a completed upgrade.
   *
   * @param upgrader Upgrader doing the upgrade
   */
  @Override
  public void afterUpgrade( Upgrader upgrader)
  {
    try
    {
      // The resource is resolved through this class, so a path without a leading slash is relative
      // to this class's package.
      URL urlImportFile = getClass().getResource( m_strImportResourceFile);
      Reader reader = FileUtil.getFileReader( urlImportFile);
      EntityBundleImpl bundle = new EntityBundleImpl();
      XMLImport.importXML( bundle, reader, new PublicIdFinderImpl());
      Session session = ServerDependencies.getTransactionManager().getSession();
      // The bundle must be set on the session before the flush, which assumes the session is a
      // SessionImpl.
      session.setBundle(bundle);
      ((SessionImpl)session).flush();
    }
    catch ( IOException ioe)
    {
      // I/O failures are rethrown unchecked, which ends the after-upgrade step.
      throw new RuntimeException( ioe);
    }
  }

  /**
   * Always returns true.
   */
  @Override
  public boolean executeAsAStep( Upgrader upgrader)
  {
    return true;
  }
}
