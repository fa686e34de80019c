package com.elnovio.pl.system.database.schema;

import com.google.common.collect.Iterators;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

/**
 * The steps of an upgrade, kept by execution order key: iteration gives them in key order, and
 * within a key in the order they were added.
 */
public class StepCollection extends AbstractCollection<UpgradeStep>
{
  private final EnumMap<ExecOrderKey, List<UpgradeStep>> _stepsByKey =
    new EnumMap<ExecOrderKey, List<UpgradeStep>>(ExecOrderKey.class);

  @Override
  public boolean add( UpgradeStep step )
  {
    List<UpgradeStep> steps = _stepsByKey.get( step.getExecOrder() );
    if( steps == null )
    {
      steps = new ArrayList<UpgradeStep>();
      _stepsByKey.put( step.getExecOrder(), steps );
    }
    return steps.add( step );
  }

  @Override
  public Iterator<UpgradeStep> iterator()
  {
    List<Iterator<UpgradeStep>> iterators = new ArrayList<Iterator<UpgradeStep>>();
    for( List<UpgradeStep> steps : _stepsByKey.values() )
    {
      iterators.add( steps.iterator() );
    }
    return Iterators.concat( iterators.iterator() );
  }

  /**
   * The steps of one execution order key; the iterator's remove takes a step out of this collection.
   */
  public Iterator<UpgradeStep> iterator( ExecOrderKey execOrderKey )
  {
    List<UpgradeStep> steps = _stepsByKey.get( execOrderKey );
    return steps == null ? Collections.<UpgradeStep>emptyList().iterator() : steps.iterator();
  }

  /**
   * Takes out all steps of one execution order key and returns them.
   */
  public Iterator<UpgradeStep> remove( ExecOrderKey execOrderKey )
  {
    List<UpgradeStep> steps = _stepsByKey.remove( execOrderKey );
    return steps == null ? Collections.<UpgradeStep>emptyList().iterator() : steps.iterator();
  }

  @Override
  public boolean remove( Object step )
  {
    if( !(step instanceof UpgradeStep) )
    {
      return false;
    }
    List<UpgradeStep> steps = _stepsByKey.get( ((UpgradeStep) step).getExecOrder() );
    return steps != null && steps.remove( step );
  }

  @Override
  public int size()
  {
    int size = 0;
    for( List<UpgradeStep> steps : _stepsByKey.values() )
    {
      size += steps.size();
    }
    return size;
  }
}
