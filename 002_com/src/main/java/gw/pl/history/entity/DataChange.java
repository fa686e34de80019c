package gw.pl.history.entity;

import com.elnovio.pl.domain.history.gen.DataChangeStubI;

import gw.lang.PublishInGosu;
import gw.pl.util.DataChangeUtil;

@PublishInGosu
public interface DataChange extends DataChangeStubI
{
  /**
   * Interface fields are implicitly static and final, so this one instance is shared; its state
   * lives per thread in DataChangeUtil.
   */
  public static final DataChangeUtil util = new DataChangeUtil();
  
  public void discardImmediate();

  /**
   * Be wary with implementers of this interface since DataChange is not
   * normally executable.
   */
  public void execute();

}
