/*
 * Serves the upgrade-info report of an upgrade instance, found by public ID, as a zip stream.
 * UpgradeInfoPagePrinter prints the report first, then the stream from getReport is wrapped as a
 * zip.
 */
package com.elnovio.pl.system.database.report;

import com.elnovio.pl.system.database.upgrade.info.UpgradeInfoPagePrinter;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.UpgradeInstance;

import java.io.IOException;
import java.util.zip.ZipInputStream;

final class UpgradeInfoZippedReportViewHandler extends ZippedReportWithIDViewHandlerBase
{
  public static final String UPGRADE_INFO_NAME = "UpgradeInfo";

  public String getName()
  {
    return UPGRADE_INFO_NAME;
  }

  @Override
  protected ZipInputStream getZip( final String uniqueID )
  {
    final UpgradeInstance upgradeInstance = (UpgradeInstance) PLDependencies.getCoreFinder().baseFindByPublicId(UpgradeInstance.TYPE.get(), uniqueID );
    // Returns null when no upgrade instance has that public ID.
    if ( upgradeInstance == null ) {
      return null;
    }

    try {
      final UpgradeInfoPagePrinter upgradeInfoPagePrinter = new UpgradeInfoPagePrinter( upgradeInstance );
      upgradeInfoPagePrinter.print();

      return new ZipInputStream( upgradeInfoPagePrinter.getReport() );
    } catch( IOException e ) {
      // getZip declares no checked exceptions, so an IOException from printing or reading the
      // report is rethrown unchecked.
      throw new RuntimeException( e );
    }
  }

}
