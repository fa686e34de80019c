package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.bundle.KeyRangeSizeMapFromConfig;

import gw.api.system.ParameterKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the full set of paramDefs from:
 *  - ParameterKeys defined in enums on server
 *
 */
class ParameterKeyFinderImpl extends AbstractParameterKeyFinderImpl
{
  //------------------------------------------------------------------------------------------------------------------
  //------              CONSTRUCTORS & FACTORY                                                     ---------------------
  //------------------------------------------------------------------------------------------------------------------
  public ParameterKeyFinderImpl()
  {

  }

  //------------------------------------------------------------------------------------------------------------------
  //------              OVERRIDDEN METHODS                                                         ---------------------
  //------------------------------------------------------------------------------------------------------------------
  @Override
  protected Map<String, ParameterKey> initParamDefsByName()
  {

    // A plain HashMap, so keys are case-sensitive as stored here. ParameterMap, by contrast, keeps
    // its values in a case-insensitive CiHashMap.
    Map<String, ParameterKey> result = new HashMap<String, ParameterKey>();

    //Collect the common params in system
    // Right now only KeyRangeSizeParameters are added as defaults
    KeyRangeSizeMapFromConfig.addKeyGeneratorRangeSizeForEntities(result);

    return result;
  }

}
