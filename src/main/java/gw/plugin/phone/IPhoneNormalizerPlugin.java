package gw.plugin.phone;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.KeyableBean;

import gw.api.util.phone.EntityPhoneMapper;
import gw.entity.IEntityType;

import java.util.List;
import java.util.Map;

/**
 * Plugin that normalizes the phone numbers stored in entities. It names the phone columns of each
 * entity type and sizes the work of the phone normalizer batch process.
 */
public interface IPhoneNormalizerPlugin extends InternalPlugin {
  /**
   * Normalizes every phone number of the bean, in its bundle.
   */
  public void normalizePhoneNumbersInBean(KeyableBean bean);

  /**
   * @return the phone column mappers of each entity type that has phone numbers
   */
  public Map<IEntityType, List<EntityPhoneMapper>> getEntityPhoneMapperEntries();

  public List<EntityPhoneMapper> getEntityPhoneMapperForIEntityType(IEntityType type);

  /**
   * @return how many beans the batch process commits in one bundle
   */
  public int getBundleSize();

  /**
   * @return how many beans one work item holds
   */
  public int getWorkItemPartitionSize();
}
