package gw.plugin.lookup;

import gw.lang.PublishInGosu;

import java.util.List;

/**
 * The metadata about one internal lookup.
 */
@PublishInGosu
public interface LookupMetadata {

  /**
   * @return the identifier of the lookup; should be unique.
   */
  public String getTableID();

  /**
   * @return the descriptive name of the lookup.
   */
  public String getTableName();

  /**
   * @return a description of the lookup, for use in documentation or tooling.
   */
  public String getDescription();

  /**
   * @return a list of attributes for use in building searches against this lookup.
   */
  public List<LookupMetaColumn> getInputs();

  /**
   * @return the metadata about the attribute returned by this lookup.
   */
  public LookupMetaColumn getOutput();
}
