/*
 * Re-packs the zipped contents stored on the owning dump record into another zip stream, nesting
 * every entry under a subdirectory.
 */
package com.elnovio.pl.domain.upgrader.impl;

import com.elnovio.pl.domain.upgrader.UpgradeVTDBMSDumpPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.UpgradeVTDBMSDump;

import gw.util.StreamUtil;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class UpgradeVTDBMSDumpImpl extends AbstractKeyableBeanProxy implements UpgradeVTDBMSDumpPublicMethods
{
  public UpgradeVTDBMSDumpImpl( UpgradeVTDBMSDump owner )
  {
    super( owner );
  }

  protected UpgradeVTDBMSDump getOwner()
  {
    return (UpgradeVTDBMSDump) super.getOwner();
  }

  @Override
  public void copyUnzippedContents(ZipOutputStream out, String subdirectory) throws IOException
  {
    ZipInputStream zis = new ZipInputStream(getOwner().getContents().toInputStream());
    ZipEntry zipEntrySource = zis.getNextEntry();

    while (zipEntrySource != null)
    {
      // Only the name carries over, so subdirectory "db" and entry "stats.txt" give
      // "db/stats.txt".
      ZipEntry zipEntryTarget = new ZipEntry(subdirectory + "/" + zipEntrySource.getName());
      out.putNextEntry(zipEntryTarget);
      // Reading zis hits end-of-stream at the end of the current entry, so each copy stops there;
      // putNextEntry closes the previous target entry, and the last one and out are left to the
      // caller.
      StreamUtil.copy(zis, out);
      zipEntrySource = zis.getNextEntry();
    }
  }
}
