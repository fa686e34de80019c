package pcf.api;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.system.expression.WebImmediate;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 *  A Location refers to a location in the PCF that a page maps to.
 */
@PublishInGosu
public interface Location extends BundleProvider
{
  /**
   * @return the id for the page
   *
   */
  @Scriptable
  public String getId() ;

  /**
   *  Typically begin a transaction, and switching the page to edit mode.
   */
  @Scriptable
  public void startEditing();

  /**
   *  Typically commit a transaction
   */
  @Scriptable
  public void commit();

  /**
   * Typically roll back a transaction
   */
  @Scriptable
  @WebImmediate
  public void cancel();

  /**
   * @param key the key of the object to load.
   * @return the Object associated with the key.
   */
  @Scriptable
  public Object loadFromDB(Object key);

  /**
   * @return true if location is in edit mode.
   */
  @Scriptable
  public boolean isInEditMode();
}
