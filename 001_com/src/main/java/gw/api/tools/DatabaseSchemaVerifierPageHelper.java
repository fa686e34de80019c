/*
 * Checks the database schema and offers the errors as a zipped HTML report. getErrors builds the
 * schema for the application table prefixes the first time it is called, runs
 * DatabaseSchemaVerifier on it, and caches the result under a per-instance lock. print() builds
 * the zip download, reads that cached list, and writes one HTML line per error, or a single "No
 * errors found" message.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;

import java.io.IOException;
import java.util.List;

import net.sf.cotta.TDirectory;

public class DatabaseSchemaVerifierPageHelper implements PagePrinter {
  private List<String> _errors;
  /**
   * A per-instance lock that guards the one-time initialization of _errors.
   */
  private Object LOCK = new Object();


  /**
   * Only the first call builds and verifies the schema; later calls return the cached list, so
   * schema changes made after that call are not reported by this instance.
   */
  public List<String> getErrors() {
    synchronized (LOCK) {
      if (_errors == null) {
        Database database = DatabaseDependencies.getDatabase();
        DatabaseSchema ds = database.getDBCatalogSupport()
                .buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
        DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();
        _errors = verifier.verifyDatabaseSchema(ds);
      }
    }
    return _errors;
  }

  @Override
  public void print() throws IOException {
    final ZipFileDownloadAction action = new ZipFileDownloadAction("DatabaseSchemaVerifierErrors");
    // populate writes index.html into the directory that the download action supplies, and the
    // action packages that directory as the zip.
    action.perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        HTMLPagePrinter page = new HTMLPagePrinter("Database schema verifier errors", "index.html", directory);
        List<String> errors = DatabaseSchemaVerifierPageHelper.this.getErrors();
        // An empty list yields one "No errors found" entry; otherwise each error becomes its own
        // entry followed by a line break.
        if (errors.size() == 0) {
          HTMLContentPrinter noErrors = new HTMLContentPrinter("No errors found");
          page.addChild(noErrors);
        } else {
          for (String error : errors) {
            HTMLContentPrinter err = new HTMLContentPrinter(error).withBreak();
            page.addChild(err);
          }
        }
        // Printing runs only after all children are added, so the page holds every entry.
        page.print();
      }
    });

  }

}
