/*
 * Checks the live database schema against the data model and offers the result as a zip download
 * holding one HTML page. getErrors runs the verifier on first call and caches its list. print
 * writes either "No issues found" or one line per issue.
 */
package gw.api.tools;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseSchemaVerifier;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import java.io.IOException;
import java.util.List;

import net.sf.cotta.TDirectory;

public class DatabaseSchemaVerifierPageHelper implements PagePrinter {

  private List<String> _errors;

  /**
   * Cached after the first call, so later calls, including those from print, report the schema as
   * it was at that moment.
   */
  public List<String> getErrors() {
    if (_errors == null) {
      Database database = DatabaseDependencies.getDatabase();
      DatabaseSchema ds = database.getDBSchemaHolder().buildDatabaseSchema();
      DatabaseSchemaVerifier verifier = new DatabaseSchemaVerifier();
      _errors = verifier.verifyDatabaseSchema(ds);
    }
    return _errors;
  }

  @Override
  public void print() throws IOException {
    ZipFileDownloadAction action = new ZipFileDownloadAction("DatabaseSchemaVerifierIssues");
    action.perform((TDirectory directory) ->  {
      HTMLPagePrinter page = new HTMLPagePrinter("Database schema verifier issues", "index.html", directory);

      List<String> errors = getErrors();
      if (errors.size() == 0) {
        HTMLContentPrinter noErrors = new HTMLContentPrinter("No issues found");
        page.addChild(noErrors);
      } else {
        for (String error : errors) {
          HTMLContentPrinter err = new HTMLContentPrinter(error).withBreak();
          page.addChild(err);
        }
      }

      page.print();
    });
  }
}
