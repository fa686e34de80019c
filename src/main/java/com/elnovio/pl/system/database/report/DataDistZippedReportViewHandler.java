/*
 * Serves a stored database data-distribution report, found by public ID, as a zip stream. The
 * entity's numeric ID goes to the data model's DataDistributionSupport, which produces a zip file
 * that the base class converts to an in-memory stream.
 */
package com.elnovio.pl.system.database.report;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.datadistribution.DataDistributionSupport;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.DatabaseDataDist;

import java.io.File;
import java.util.zip.ZipInputStream;

public class DataDistZippedReportViewHandler extends ZippedReportWithIDViewHandlerBase
{
  public static final String REPORT_NAME = "DataDist";

  public String getName()
  {
    return REPORT_NAME;
  }

  @Override
  protected ZipInputStream getZip( final String uniqueID )
  {
    final DatabaseDataDist databaseDataDist = (DatabaseDataDist) PLDependencies.getCoreFinder().baseFindByPublicId(DatabaseDataDist.TYPE.get(), uniqueID );
    final DataDistributionSupport dataDistributionSupport = DatabaseDependencies.getDatabase().getDataModel().getDataDistributionSupport();
    // Math.toIntExact throws ArithmeticException when the ID does not fit in an int, instead of
    // silently truncating it.
    File zip = dataDistributionSupport.downloadDataDist( Math.toIntExact( databaseDataDist.getID().getValue() ) );
    return convertToInMemoryInputStream(zip);
  }

}
