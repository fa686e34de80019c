package gw.api.archiving.upgrade;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Provides typelist-specific accessor and manipulator methods to operate on an archived typekey data set.
 */
@PublishInGosu
public interface IArchivedTypekeySet extends Iterable<IArchivedTypekey> {
  /**
   * Indicates whether the data set is empty.
   *
   * @return <code>true</code> if no type information exists; otherwise <code>false</code>
   */
  @Scriptable
  boolean isEmpty();

  /**
   * Retrieves the number of instances in the data set.
   *
   * @return the count of instances
   */
  @Scriptable
  int size();

  /**
   * Retrieves the name of the typelist to which this typekey set belongs.
   *
   * @return the name of the typelist
   */
  @Scriptable
  String getTypelistName();

  /**
   * Creates the typekey specified for this typelist.
   *
   * @param typeCode the code to assign to the new typekey
   * @return the new <code>IArchivedTypekey</code> object
   */
  @Scriptable
  IArchivedTypekey createTypekey(String typeCode);

  /**
   * Retrieves the <code>IArchivedTypekey</code> corresponding to the typecode specified if it belongs to the type-list, providing type-specific accessors and
   * manipulator methods.
   *
   * @param typeCode the code corresponding to the archived typekey of interest
   * @return the <code>IArchivedTypekey</code> object
   */
  @Scriptable
  IArchivedTypekey findTypekey(String typeCode);

  /**
   * Renames this typelist to the archived typelist name specified.
   *
   * @param nameFromLastRelease the last-released name of this typelist
   * @return this <code>IArchivedTypekeySet</code> object
   */
  @Scriptable
  IArchivedTypekeySet rename(String nameFromLastRelease);

  /**
   * Removes all archived information about this typelist.
   *
   * @return this <code>IArchivedTypekeySet</code> object
   */
  @Scriptable
  IArchivedTypekeySet delete();
}
