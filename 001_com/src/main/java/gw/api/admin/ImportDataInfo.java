/*
 * Drives a data import from the UI. setFile reads an uploaded XML file into a fresh, unvalidated
 * bundle, unzipping it first when its MIME type says zip, and lists each bean to be updated as a
 * numbered conflict. The caller then picks a resolution strategy, may adjust single conflicts, and
 * calls commitChanges. That call applies the choices, counts inserts, updates and deletes, and
 * commits the bundle. getResults reports that outcome, or a cancel, while importer error-log lines
 * are kept as text and read failures throw a user-displayable exception.
 */
package gw.api.admin;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.GUIDGenerator;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.ImportResults;
import com.elnovio.pl.system.exim.PublicIdFinderImpl;
import com.elnovio.pl.system.exim.XMLImporter;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.admin.ImportDataResults;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.FileUtil;

import gw.api.web.WebFile;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class ImportDataInfo {

  private WebFile _file;

  private EntityBundleImpl _importBundle;

  /**
   * Starts empty so that getNumConflicts and getConflicts work before any file is set.
   */
  private ImportDataConflict[] _conflicts = new ImportDataConflict[0];

  /**
   * OVERWRITE by default; MANUAL leaves each conflict's own flag as the caller set it.
   */
  private ResolutionOption _resolution = ResolutionOption.OVERWRITE;

  /**
   * A commit failure is stored here rather than thrown, so getResults can report it.
   */
  private Exception _commitException = null;

  private boolean _canceled = false;

  private int _numInserts;

  private int _numUpdates;

  private int _numDeleted;

  private String _errorString = null;

  /**
   * Read by importFromInputStream to decode the file, so it must be set before setFile to take
   * effect.
   */
  private String _charSet = "UTF-8";

  private XMLImporter _importer;

  @Scriptable(ScriptabilityModifier.ALL)
    public int getNumDeleted() {
    return _numDeleted;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setNumDeleted(int numDeleted) {
    _numDeleted = numDeleted;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataInfo() {
    this(PLDependencies.getXmlImporter());
  }

  /**
   * Lets the caller supply the importer instead of the one from PLDependencies.
   */
  ImportDataInfo(XMLImporter importer) {
    _importer = importer;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public WebFile getFile() {
    return _file;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFile(WebFile file) {
    _file = file;
    // Each new file clears earlier errors and gets a brand-new bundle, so nothing from a previous
    // file is committed with it.
    _errorString = null;

    _importBundle = new EntityBundleImpl();
    // Validation is off and read-only bean changes are allowed, so the imported data can be
    // committed as read.
    _importBundle.getCommitOptions().setValidationOption(BundleValidationOption.DONT_VALIDATE);
    _importBundle.getCommitOptions().setAllowReadOnlyBeanChanges(true);

    // A GUID-named subdirectory of the session temp dir gives each import its own unzip area. The
    // finally block removes it whether or not the import worked.
    File unzipDir = new File(WebFileUtil.getSessionTempDir() + File.separator + GUIDGenerator.newGUID());
    InputStream in = null;

    try {
      in = inputStreamFromPossibleZip(file, unzipDir);
      importFromInputStream(in);
    }
    catch (Exception e) {
      // Clearing the file marks the import as failed. A user-displayable root cause is rethrown as
      // is, and any other cause is wrapped with its message.
      _file = null;
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      if (cause instanceof UserDisplayableException) {
        throw((UserDisplayableException)cause);
      }
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_ImportData_Error,
          new Object[]{cause.getMessage()}, cause);
    }
    finally {
      IOUtils.closeQuietly(in);
      if (unzipDir.exists()) {
        FileUtil.deleteDirectoryRecursively(unzipDir);
      }
    }
  }

  InputStream inputStreamFromPossibleZip(WebFile file, File unzipDir) throws IOException {
    PLLoggerCategory.ADMIN_EX_IM.info("Import: " + file.getName() + " came in with MIME type " + _file.getMIMEType());
    // The check reads _file, which setFile assigned before calling here. Only this exact MIME type
    // is unzipped; any other type is read as plain XML.
    if ("application/x-zip-compressed".equals(_file.getMIMEType())) {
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
      ImportResults results = _importer.importXML(_importBundle, reader, new PublicIdFinderImpl());
      // A null result means the importer found nothing to import.
      if (results == null) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Admin_ImportData_NoDataFound);
      }
      if (results.getErrorLog().length > 0) {
        // The log is kept as a leading newline followed by one entry per line. hasErrors becomes
        // true, but conflict extraction still runs.
        _errorString = "\n" + StringUtils.join(results.getErrorLog(), "\n");
      }
      _conflicts = extractConflicts(_importBundle);
    }
    finally {
      IOUtils.closeQuietly(reader);
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumConflicts() {
    return _conflicts.length;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ResolutionOption[] getResolutionOptions() {
    return ResolutionOption.values();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ResolutionOption getResolutionStrategy() {
    return _resolution;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setResolutionStrategy(ResolutionOption resolutionOption) {
    _resolution = resolutionOption;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataConflict[] getConflicts() {
    return _conflicts;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void commitChanges() {
    // The strategy is applied first, replacing the per-conflict flags unless it is MANUAL.
    prepareResolutions(_resolution, _conflicts);

    // Apply conflict resolutions
    for (int i = 0; i < _conflicts.length; i++) {
      _conflicts[i].applyResolution(_importBundle);
    }

    try {
      // Counts are taken before commit. If the commit fails, they still hold the planned numbers,
      // and getResults marks the failure through the stored exception.
      _numInserts = _importBundle.getBeansToBeInsertedInOrder().size();
      _numUpdates = _importBundle.getBeansToBeUpdated().size();
      _numDeleted = _importBundle.getBeansToBeRemoved().size();

      _importBundle.commit();
    }
    catch (Exception e) {
      _commitException = e;
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void cancel() {
    _canceled = true;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataResults getResults() {
    // A cancel takes precedence over any commit outcome and reports zero counts.
    if (_canceled) {
      return new ImportDataResults(
          true, false, 0, 0, 0, null);
    } else {
      return new ImportDataResults(
          false, _commitException == null, _numInserts, _numUpdates, _numDeleted, _commitException);
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasErrors() {
    return _errorString != null;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getErrorString() {
    return _errorString;
  }


  @Scriptable(ScriptabilityModifier.ALL)
   public String getCharSet() {
    return _charSet;
  }

  public void setCharSet(String charSet) {
    ArgCheck.nonNull(charSet, "charSet");
    _charSet = charSet;
  }

  enum ResolutionOption {
    OVERWRITE(PLDisplayKeys.Java_ImportDataInfo_ResolutionOptions_Overwrite),
    DISCARD(PLDisplayKeys.Java_ImportDataInfo_ResolutionOptions_Discard),
    MANUAL(PLDisplayKeys.Java_ImportDataInfo_ResolutionOptions_Manual);

    private DisplayKey _displayKey;

    ResolutionOption(DisplayKey displayKey) {
      _displayKey = displayKey;
    }

    @Override
    public String toString() {
      // The localized label is returned, so an option shown as a string appears in the user's
      // language.
      return _displayKey.localize();
    }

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
      // MANUAL lands here and keeps each conflict's own choice.
      default:
        break;
    }
  }

  /**
   *
   * @param file to unzip
   * @param unzipDir directory to unzip it in
   * @return  Assumes single file in unzipped folder returns it
   */
  private static File unzipToDir(WebFile file, File unzipDir) throws IOException {
    ZipInputStream zis = null;
    try {
      unzipDir.mkdir();
      zis = new ZipInputStream(file.getInputStream());
      ZipUtil.unzip(zis, unzipDir);
      File[] files = unzipDir.listFiles();
      // Example: a zip holding one XML file and one text file gives two entries and throws.
      // setFile then wraps the exception as a user-displayable error.
      if (files.length != 1) {
        throw new IllegalArgumentException("import zip file can only contain one file");
      }
      return files[0];
    }
    finally {
      IOUtils.closeQuietly(zis);
      IOUtils.closeQuietly(file.getInputStream());
    }
  }

  private ImportDataConflict[] extractConflicts(EntityBundle importBundle) {
    List beansToBeUpdated = importBundle.getBeansToBeUpdated();
    ImportDataConflict[] conflicts = new ImportDataConflict[beansToBeUpdated.size()];
    for (int i = 0; i < beansToBeUpdated.size(); i++) {
      KeyableBean bean = (KeyableBean) beansToBeUpdated.get(i);
      // Numbers start at 1 and follow the order of the bundle's update list.
      conflicts[i] = new ImportDataConflict(bean, i + 1);
    }
    return conflicts;

  }
}
