package gw.api.archiving.upgrade;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Provides typekey-specific accessors and manipulator methods to operate on a specific archived typekey instance.
 */
@PublishInGosu
public interface IArchivedTypekey {

  /**
   * Retrieves the name of the typelist upon which this typekey instance is defined.
   *
   * @return the name of the typelist
   */
  @Scriptable
  String getTypelistName();

  /**
   * Retrieves the code of this typekey.
   *
   * @return the typekey's code
   */
  @Scriptable
  String getTypecode();

  /**
   * Retrieves the display name of this typekey.
   *
   * @return the display name
   */
  @Scriptable
  String getDisplayName();

  /**
   * Deletes this typekey's data.
   *
   * @return this <code>IArchivedTypekey</code> object
   */
  @Scriptable
  IArchivedTypekey delete();
}
