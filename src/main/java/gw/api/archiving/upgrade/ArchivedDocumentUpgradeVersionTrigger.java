package gw.api.archiving.upgrade;

import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeContext;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeVersionTriggerBase;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.util.Predicate;

import java.util.List;

/**
 * Base class for upgrade triggers on archived documents. Every helper below goes through
 * ArchivedDocumentUpgradeContext.getActiveContext() at call time, so it acts on whichever context
 * is active then, not on one captured when the trigger was built.
 */
@PublishInGosu
public abstract class ArchivedDocumentUpgradeVersionTrigger extends ArchivedDocumentUpgradeVersionTriggerBase {
  /**
   * Passes the minor version at which this trigger applies on to the base class.
   */
  protected ArchivedDocumentUpgradeVersionTrigger(final int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  /**
   * Prints the specified message at the 'debug' logging level.
   *
   * @param message the message to be logged
   */
  @Scriptable
  protected final void logDebugMessage(final String message) {
    PLLoggerCategory.ARCHIVING_DOCUMENT_UPGRADE.debug(message);
  }

  /**
   * Reports an issue encountered during upgrade to the active upgrade context.
   *
   * @param issue the issue encountered
   */
  @Scriptable
  protected void reportUpgradeIssue(final String issue) {
    // Issues go to the active context rather than to the log, so they stay with the upgrade that
    // is running.
    ArchivedDocumentUpgradeContext.getActiveContext().addUpgradeIssue(new Issue() {
      @Override
      public String toString() {
        return issue;
      }
    });
  }

  /**
   * Executes upgrade logic.
   */
  @Scriptable
  public abstract void execute();

  /**
   * Retrieves a descriptive summary of this particular version trigger.
   *
   * @return the description
   */
  @Scriptable
  public abstract String getDescription();

  /**
   * Retrieves the <code>IArchivedEntity</code> set corresponding to the entity name specified, providing type-specific accessor and
   * manipulator methods.
   *
   * @param entityName the name of the archived entity of interest
   * @return the <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  protected IArchivedEntitySet getArchivedEntitySet(final String entityName) {
    return ArchivedDocumentUpgradeContext.getActiveContext().getArchivedEntitySet(entityName);
  }

  /**
   * Searches the archived data sets for instances that satisfy the predicate specified.
   *
   * @param predicate the criteria satisfied by the search results
   * @return the collection of matches found
   */
  @Scriptable
  protected List<IArchivedEntity> search(final Predicate<IArchivedEntity> predicate) {
    return ArchivedDocumentUpgradeContext.getActiveContext().searchData(predicate);
  }

  /**
   * Retrieves the <code>IArchivedTypekey</code> set corresponding to the type list name specified, providing type-specific accessors and
   * manipulator methods.
   *
   * @param typelistName the name of the archived typelist of interest
   * @return the <code>IArchivedTypekeySet</code> object
   */
  @Scriptable
  protected IArchivedTypekeySet getArchivedTypekeySet(final String typelistName) {
    return ArchivedDocumentUpgradeContext.getActiveContext().getArchivedTypekeySet(typelistName);
  }

  /**
   * Retrieves the <code>IArchivedTypekey</code> corresponding to the type list name and typecode specified,
   * providing type-specific accessors and manipulator methods.
   *
   * @param typelistName the name of the archived typelist containing the typekey of interest
   * @param typeCode     the code corresponding to the archived typekey of interest
   * @return the <code>IArchivedTypekey</code> object found in the typelist's typekey set
   */
  @Scriptable
  protected IArchivedTypekey getArchivedTypekey(final String typelistName,
                                                final String typeCode) {
    // The typekey set is not checked before findTypekey is called on it. Whatever findTypekey
    // returns for an unknown code is returned unchanged.
    return getArchivedTypekeySet(typelistName).findTypekey(typeCode);
  }

  /**
   * Associates the data specified with a key within the active upgrade context.
   *
   * @param key  the key for the data
   * @param data the data to store
   */
  @Scriptable
  protected void putDataInContext(final String key,
                                  final Object data) {
    // The data is held by the active context, not by this trigger. Any code reading that context
    // with the same key sees it.
    ArchivedDocumentUpgradeContext.getActiveContext().putData(key, data);
  }

  /**
   * Retrieves the data corresponding to the key specified from the active upgrade context.
   *
   * @param key the key associated with the data
   * @return the data associated with the key
   */
  @Scriptable
  protected Object getDataFromContext(final String key) {
    return ArchivedDocumentUpgradeContext.getActiveContext().getData(key);
  }

  /**
   * Indicates whether or not the context contains data associated with the key specified.
   *
   * @param key the key associated with the data of interest
   * @return <code>true</code> if data exists; otherwise <code>false</code>
   */
  @Scriptable
  protected boolean isDataInContext(final String key) {
    // Check this first when a key may never have been stored, rather than relying on what
    // getDataFromContext returns for it.
    return ArchivedDocumentUpgradeContext.getActiveContext().hasData(key);
  }
}
