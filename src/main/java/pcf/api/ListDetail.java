package pcf.api;

import com.elnovio.pl.system.expression.WebImmediate;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * A ListDetail is a detail section for an entity corresponding to a list item chosen from a list view.
 */
@PublishInGosu
public interface ListDetail extends Section {

  /**
   * Edit lifecycle: startEditing, then either commit or cancel; only cancel is WebImmediate.
   */
  @Scriptable
  public void startEditing();

  @Scriptable
  public void commit();

  @Scriptable
  @WebImmediate
  public void cancel();

  @Scriptable
  public Object loadFromDB(Object key);
}
