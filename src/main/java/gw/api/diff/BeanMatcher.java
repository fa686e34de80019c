package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This class declares a matching method to supply to comparison methods that compares BeanVersions.
 * <p> Implement whatever logic you want to use to match a two beans in the diff
 * comparison (i.e., to consider these beans that can be mutated instead of deleted/added.
 *
 */

@PublishInGosu
public interface BeanMatcher
{
    /**
     * @param bean1 First beanVersion
     * @param bean2 Second beanVersion
     * @return true if bean1 and bean2 match; false if not.
     */
    @Scriptable(value = ScriptabilityModifier.ALL)
    public boolean doBeansMatch( KeyableBean bean1, KeyableBean bean2 );
}
