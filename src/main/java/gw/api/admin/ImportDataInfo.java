/*
 * Drives one data import from an uploaded file through review to commit. setFile reads the upload
 * as text in the chosen charset, first unpacking it if its MIME type marks it as a zip holding one
 * file. It then imports the XML into a fresh bundle that skips validation and allows read-only
 * bean changes. From the import it records the error log, a success flag and one conflict per bean
 * the import would update. The caller then picks a resolution option, or sets conflicts one by one
 * under MANUAL, and calls commitChanges. commitChanges requires a successful import, applies the
 * resolutions, counts inserts, updates and deletes, and commits. getResults reports that outcome,
 * or a cancellation. The charset must be set before setFile, because it is read during the import.
 */
package gw.api.admin;

import com.google.common.base.Preconditions;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.ImportResults;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImporter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.admin.ImportDataResults;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.KeyableBean;

import gw.api.web.WebFile;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class ImportDataInfo {

  /**
   * OVERWRITE and DISCARD set every conflict's flag at commit time; MANUAL leaves each flag as it
   * was set individually.
   */
  public enum ResolutionOption {
    OVERWRITE(new DisplayKey("Java.ImportDataInfo.ResolutionOptions.Overwrite")),
    DISCARD(new DisplayKey("Java.ImportDataInfo.ResolutionOptions.Discard")),
    MANUAL(new DisplayKey("Java.ImportDataInfo.ResolutionOptions.Manual"));

    private DisplayKey _displayKey;

    private ResolutionOption(DisplayKey displayKey) {
      _displayKey = displayKey;
    }

    @Override
    public String toString() {
      // The text is looked up from the key's tag on each call rather than stored.
      return gw.api.locale.DisplayKey.get(_displayKey.getTag());
    }
  }

  private WebFile _file;
  private EntityBundleImpl _importBundle;
  /**
   * Starts empty, so getNumConflicts returns 0 before any file has been imported.
   */
  private ImportDataConflict[] _conflicts = new ImportDataConflict[0];
  private ResolutionOption _resolution = ImportDataInfo.ResolutionOption.OVERWRITE;
  /**
   * Null means the commit did not fail; both commitChanges and getResults read success from this.
   */
  private Exception _commitException = null;
  private boolean _canceled = false;
  private int _numInserts;
  private int _numUpdates;
  private int _numDeleted;
  private String _errorString = null;
  /**
   * Used by importFromInputStream to decode the uploaded bytes.
   */
  private String _charSet = "UTF-8";
    private XMLImporter _importer;
  private boolean _successful = false;

    public int getNumDeleted() {
        return _numDeleted;
    }

    public void setNumDeleted(int numDeleted) {
        _numDeleted = numDeleted;
    }


    public ImportDataInfo() {
        this(PLDependencies.getXmlImporter());
    }

    /**
     * Lets an importer be passed in directly; the public constructor takes the default one from
     * PLDependencies.
     */
    ImportDataInfo(XMLImporter importer) {
      _importer = importer;
    }

    public WebFile getFile() {
    return _file;
  }

  public void setFile(WebFile file) {
    _file = file;
    // A null file only clears the file; the previous bundle, conflicts and error string are kept.
    if (file == null) {
      return;
    }
    _errorString = null;
    _importBundle = new EntityBundleImpl();
    // Validation is turned off and read-only beans may change, so imported rows are committed
    // without the bundle's validation rules.
    _importBundle.getCommitOptions().setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
    _importBundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);
    File unzipDir = null;
    InputStream in = null;

    try {
      // The temporary directory is created even for non-zip uploads; the finally block removes it
      // either way.
      unzipDir = FileUtil.createTempDir(file.getName());
      in = inputStreamFromPossibleZip(file, unzipDir);
      importFromInputStream(in);
    } catch (Exception e) {
      // Any failure, including IOException, reaches the caller as a UserDisplayableException: a
      // displayable root cause is rethrown as is, and anything else is wrapped under the generic
      // import error key with the cause's message.
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      if (cause instanceof UserDisplayableException) {
        throw (UserDisplayableException) cause;
      }
      else {
        throw new UserDisplayableException(new DisplayKey("Java.Admin.ImportData.Error"), new Object[]{cause.getMessage()}, cause);
      }
    } finally {
      IOUtils.closeQuietly(in);
      if (unzipDir != null && unzipDir.exists()) {
        FileUtil.deleteDirectoryRecursively(unzipDir);
      }
    }
  }

  InputStream inputStreamFromPossibleZip(WebFile file, File unzipDir) throws IOException {
    // Reads the MIME type from the _file field; setFile assigns that field to the same file before
    // calling here.
    PLLoggerCategory.ADMIN_EX_IM.info("Import: " + file.getName() + " came in with MIME type " + _file.getMIMEType());
    // a zip upload is unpacked and its single entry is read instead
    if ("application/x-zip-compressed".equals(_file.getMIMEType())) {
      // Opens a stream over the single extracted file; setFile's finally block closes it before
      // the directory is deleted.
      return new FileInputStream(unzipToDir(_file, unzipDir));
    }
    else {
      return _file.getInputStream();
    }
  }

  private void importFromInputStream(InputStream in) throws IOException {
    Reader reader = null;
    try {
      reader = new InputStreamReader(in, _charSet);
      // A null result is treated as an upload with no data and reported through the NoDataFound
      // key.
      ImportResults results = _importer.importXML(_importBundle, reader, new PublicIdFinderImpl());
      if (results == null) {
        throw new UserDisplayableException(new DisplayKey("Java.Admin.ImportData.NoDataFound"));
      }
      if (results.getErrorLog().length > 0) {
        // Each log entry gets its own line after a leading newline; entries "a" and "b" give
        // "\na\nb", and an empty log leaves the string null so hasErrors is false.
        _errorString = "\n" + StringUtils.join(results.getErrorLog(), "\n");
      }
      // Conflicts are extracted even when the import was not successful; only the success flag
      // stops a commit.
      _conflicts = extractConflicts(_importBundle);
        _successful = results.isSuccessful();
      } finally {
      IOUtils.closeQuietly(reader);
    }
  }

  public int getNumConflicts() {
    return _conflicts.length;
  }

  public ResolutionOption[] getResolutionOptions() {
    return ResolutionOption.values();
  }

  public ResolutionOption getResolutionStrategy() {
    return _resolution;
  }

  public void setResolutionStrategy(ResolutionOption resolutionOption) {
    _resolution = resolutionOption;
  }

  public ImportDataConflict[] getConflicts() {
    return _conflicts;
  }

  public boolean commitChanges() {
    // Throws IllegalStateException unless the last import succeeded, which includes the case where
    // no file was ever set.
    Preconditions.checkState(isSuccessful());
    ImportDataInfo.prepareResolutions(_resolution, _conflicts);
    for (ImportDataConflict _conflict : _conflicts) {
      // Discarded beans are evicted before the counts below are taken, so the counts cover only
      // what is committed.
      _conflict.applyResolution(_importBundle);
    }

    try {
      // Counts are taken before commit, so they keep their values if the commit then fails;
      // getResults still reports the failure through the stored exception.
      _numInserts = _importBundle.getInsertedBeans().size();
      _numUpdates = _importBundle.getUpdatedBeans().size();
      _numDeleted = _importBundle.getRemovedBeans().size();
      _importBundle.commit();
    }
    catch (Exception e) {
      PLLoggerCategory.IMPORT.error("On " + _file + ":", e);
      _commitException = e;
    }

    return _commitException == null;
  }

  public void cancel() {
    _canceled = true;
  }

  public ImportDataResults getResults() {
    // Cancellation takes precedence over any commit outcome and reports zero counts with no
    // exception.
    if (_canceled) {
      return new ImportDataResults(true, false, 0, 0, 0, null);
    }
    else {
      return new ImportDataResults(false, _commitException == null,
          _numInserts, _numUpdates, _numDeleted, _commitException);
    }
  }

  public boolean hasErrors() {
    return _errorString != null;
  }

  public String getErrorString() {
    return _errorString;
  }

  public String getCharSet() {
    return _charSet;
  }

  public void setCharSet(String charSet) {
    // A null charset is rejected here rather than failing later inside the reader.
    ArgCheck.nonNull(charSet, "charSet");
    _charSet = charSet;
  }

  static void prepareResolutions(ResolutionOption resolution, ImportDataConflict[] conflicts) {
    switch (resolution) {
      case OVERWRITE:
        for (ImportDataConflict conflict : conflicts) {
          conflict.setOverwrite(true);
        }
        break;
      case DISCARD:
        for (ImportDataConflict conflict : conflicts) {
          conflict.setOverwrite(false);
        }
        break;
      // MANUAL falls through here and changes no flags.
      default:
        break;
    }
  }

  private static File unzipToDir(WebFile file, File unzipDir) throws IOException {
    ZipInputStream zis = null;
    try {
      unzipDir.mkdir();
      zis = new ZipInputStream(file.getInputStream());
      ZipUtil.unzip(zis, unzipDir);
      File[] files = unzipDir.listFiles();
      // The zip must unpack to exactly one top-level entry; zero or several raise
      // IllegalArgumentException, which setFile wraps for display.
      if (files == null || files.length != 1) {
        throw new IllegalArgumentException("import zip file can only contain one file");
      }
      return files[0];
    }
    finally {
      IOUtils.closeQuietly(zis);
      IOUtils.closeQuietly(file.getInputStream());
    }
  }


  private ImportDataConflict[] extractConflicts(Bundle importBundle) {
    Collection<KeyableBean> beansToBeUpdated = importBundle.getUpdatedBeans();
    // Numbers are 1-based in the iteration order of the updated beans; three updated beans are
    // numbered 1, 2 and 3.
    ImportDataConflict[] conflicts = new ImportDataConflict[beansToBeUpdated.size()];
    int i = 0;
    for (KeyableBean bean : beansToBeUpdated) {
      conflicts[i] = new ImportDataConflict(bean, i + 1);
      ++i;
    }
    return conflicts;
  }

    public boolean isSuccessful() {
        return _successful;
    }

    @Override
    public String toString() {
        // Each part is added only when present, and the bundle's own text is appended last.
        return (_file != null ? "File " + _file : "") +
                (_commitException != null ? "\nException: " + _commitException.getMessage() : "") +
                (_errorString != null && ! _errorString.isEmpty() ? "\nErrorString " + _errorString : "") +
                (_conflicts != null && _conflicts.length > 0 ? "\nConflicts:\n\t" + StringUtils.join(_conflicts, "\n\t") : "") +
                _importBundle;
    }

}
