/*
 * Records the addition of a bean and copies that bean's versions into an effective-dated branch.
 * applyDiffToBranch reads every version in the bean's version list. For a future-period branch it
 * clones only the last version, and only when isEffectiveAtEnd holds, stretching it over the whole
 * branch period. Otherwise it clones each version that overlaps the branch period and clips its
 * window to that period.
 */
package gw.api.diff;

import com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.effdate.EffDatedVersionList;
import entity.EffDated;
import entity.EffDatedBranch;
import entity.KeyableBean;

import java.util.Date;
import java.util.List;

/**
 * The representation of the addition of a bean.
 */
@PublishInGosu
public class DiffAdd
    extends DiffItem
{
  public DiffAdd( KeyableBean bean )
  {
    super( bean );
  }

  @Override
  public boolean isSliceEdit()
  {
    if( !isEffDated() )
    {
      return false;
    }

    return getEffDatedBean().getEffectiveDate().equals( getEditEffectiveDate() );
  }

  @Override
  public boolean canApplyDiffToBranch( EffDatedBranch branch )
  {
    // Any branch is accepted, so an addition is never refused.
    return true;
  }

  @Override
  public void applyDiffToBranch( EffDatedBranch applyTo )
  {
    EffDatedVersionList preemptedVL = getEffDatedBean().getVersionList();
    List<EffDated> preemptedVersions = preemptedVL.getAllVersionsUntyped();

    // Nothing to apply
    if( preemptedVersions.isEmpty() )
    {
      return;
    }

    if( isFuturePeriod( applyTo ) )
    {
      // The empty check above guarantees this index is at least zero.
      EffDatedBeanProxy lastVersion = ( EffDatedBeanProxy )preemptedVersions.get( preemptedVersions.size() - 1 );

      // If this version is the effective at end version, clone it into the branch covering its whole period
      if( isEffectiveAtEnd( lastVersion ) )
      {
        EffDatedBeanProxy newVersion = lastVersion.cloneIntoBranch( applyTo );
        newVersion.setEffectiveWindow( lastVersion.getEffectiveRange(), applyTo.getPeriodStart(), applyTo.getPeriodEnd() );
      }
    }
    else
    {
      for( EffDated o : preemptedVersions )
      {
        EffDatedBeanProxy preemptedVersion = ( EffDatedBeanProxy )o;

        // All four tests are strict, so a version that expires exactly at the period start, or
        // takes effect exactly at its end, does not overlap and is skipped.
        boolean expAfterStart = preemptedVersion.getExpirationDate().after( applyTo.getPeriodStart() );
        boolean effBeforeEnd = preemptedVersion.getEffectiveDate().before( applyTo.getPeriodEnd() );

        boolean effBeforeStart = preemptedVersion.getEffectiveDate().before( applyTo.getPeriodStart() );
        boolean expAfterEnd = preemptedVersion.getExpirationDate().after( applyTo.getPeriodEnd() );

        // A version overlapping the branch period is cloned into the branch
        // and its effective window is clipped to the branch period
        if( expAfterStart && effBeforeEnd )
        {
          EffDatedBeanProxy newVersion = preemptedVersion.cloneIntoBranch( applyTo );

          if( effBeforeStart || expAfterEnd )
          {
            // For example, with a period from day 0 to 180 and a version from day 60 to 240, only
            // expAfterEnd holds, so the window becomes 60 to 180.
            Date newEff = effBeforeStart ? applyTo.getPeriodStart() : newVersion.getEffectiveDate();
            Date newExp = expAfterEnd ? applyTo.getPeriodEnd() : newVersion.getExpirationDate();
            newVersion.setEffectiveWindow( preemptedVersion.getEffectiveRange(), newEff, newExp );
          }
        }
      }
    }
  }

}
