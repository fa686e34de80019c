/*
 * Backs a page that builds a downloadable DMV report. The page edits the query and object limits,
 * and downloadDMVReport passes them to the support object it holds to take a snapshot. The report
 * is then printed from that snapshot into the zip, and the snapshot is cleared afterwards.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dmv.DMVInfoPagePrinter;
import com.elnovio.pl.system.database.dmv.MicrosoftDMVSupport;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import java.io.IOException;

import net.sf.cotta.TDirectory;

public class MicrosoftDMVPageHelper {
  private final MicrosoftDMVSupport _dmvSupport;
  /**
   * Page-editable limits with these defaults. The first two are passed to takeDMVSnapshot on each
   * download.
   */
  private Integer _numTopQueries = 400;
  private Integer _numHotObjects = 400;
  private Integer _numMinutesForCPUUtilization = 256;


  public MicrosoftDMVPageHelper() {
    _dmvSupport = new MicrosoftDMVSupport();
  }

  /**
   * Checks the current database's own DMV support, not the _dmvSupport instance this helper
   * builds.
   */
  public static boolean supportsDMV() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDMVSupport().supportsDMV();
  }

  /**
   * The order matters: the snapshot must exist before the printer reads it from _dmvSupport, and
   * storage is cleared only after the zip has been written.
   */
  public void downloadDMVReport() {
    _dmvSupport.takeDMVSnapshot(getNumTopQueries(), getNumHotObjects());
      ZipFileDownloadAction action = new ZipFileDownloadAction( "DMVInfo" );
      //noinspection SerializableInnerClassWithNonSerializableOuterClass
      action.perform( new DirectoryPopulator() {
        public void populate( TDirectory tDirectory )
                throws IOException {
          new DMVInfoPagePrinter(tDirectory, _dmvSupport).print();
        }
      } );
    // Drops the snapshot data so the next download starts from a fresh snapshot.
    _dmvSupport.clearStorage();
  }

  public Integer getNumTopQueries() {
    return _numTopQueries;
  }

  public void setNumTopQueries( Integer numTopQueries ) {
    this._numTopQueries = numTopQueries;
  }

  public Integer getNumHotObjects() {
    return _numHotObjects;
  }

  public void setNumHotObjects( Integer numHotObjects ) {
    this._numHotObjects = numHotObjects;
  }

  public Integer getNumMinutesForCPUUtilization() {
    return _numMinutesForCPUUtilization;
  }

  public void setNumMinutesForCPUUtilization( Integer numMinutesForCPUUtilization ) {
    this._numMinutesForCPUUtilization = numMinutesForCPUUtilization;
  }
}
