/*
 * Lazily builds one TypecodeMapperImpl on the first getTypecodeMapper call and returns that same
 * instance on later calls.
 */
package gw.api.util;

import com.elnovio.pl.system.typelist.TypecodeMapperImpl;

import gw.lang.PublishInGosu;
import gw.util.concurrent.LockingLazyVar;

import java.util.concurrent.locks.ReentrantLock;

/** 
 * Provides the lazily created TypecodeMapper.
 */
@PublishInGosu
public class TypecodeMapperUtil
{
  /**
   * The ReentrantLock guards the first call to init, which creates the mapper.
   */
  private static LockingLazyVar<TypecodeMapper> _typecodeMapper = new LockingLazyVar<TypecodeMapper> (new ReentrantLock()) {
    protected TypecodeMapper init() {
      return new TypecodeMapperImpl();
    }
  };

  public static TypecodeMapper getTypecodeMapper() {
    return _typecodeMapper.get();
  }
}
