/*
 * Declares a Gosu-published location that is also a BundleProvider, with an id, editing steps
 * (start, cancel, commit), database loading and current-location lookup.
 */
package pcf.api;

import com.elnovio.pl.system.expression.WebImmediate;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.BundleProvider;

@PublishInGosu
public interface Location extends BundleProvider {
  public String getId() ;

  void startEditing() ;
  @WebImmediate void cancel() ;
  void commit() ;
  public Object loadFromDB(Object arg) ;
  public boolean isInEditMode();
  public Location getCurrentLocation();
}
