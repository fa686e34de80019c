package gw.api.diff;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Carry along whatever context we might want;
// recursion level, path to this point, etc.
class BeanCompareContext implements PropertyMatcher
{
    private int _maxDepth;

    // This map keeps track of what we've already compared so far. We'll use it
    // to avoid entering the same recursion twice.
    private Map<Key, Set<Key>> _compared;

    private PropertyMatcher _propertyMatcher;

    private List<DiffPathElement> _path;

    public BeanCompareContext(int maxDepth, final BeanMatcher beanMatcher)
    {
      this(maxDepth, new PropertyMatcher()
    {
      @Override
      public boolean doArrayElementsMatch(KeyableBean b1, KeyableBean b2)
      {
        return beanMatcher.doBeansMatch(b1, b2);
      }

      @Override
      public boolean doLinksMatch(KeyableBean b1, KeyableBean b2)
      {
        return beanMatcher.doBeansMatch(b1, b2);
      }
    });
    }

    public BeanCompareContext(int maxDepth, PropertyMatcher propertyMatcher)
    {
        _maxDepth = maxDepth;
        _compared = new HashMap<Key, Set<Key>>();
        _propertyMatcher = propertyMatcher;
        _path = new ArrayList<DiffPathElement>();
    }

    /**
     * The compared-pair map is shared so a pair seen anywhere in the recursion is not entered
     * again. The path is copied so sibling branches do not see each other's elements.
     */
    private BeanCompareContext(BeanCompareContext ctx)
    {
        _maxDepth = ctx._maxDepth;
        _compared = ctx._compared;
        _propertyMatcher = ctx._propertyMatcher;
        _path = new ArrayList<DiffPathElement>(ctx._path);
    }

    public List<DiffPathElement> getPath()
    {
        return _path;
    }

    public int getDepth()
    {
        return _path.size();
    }

    public int getMaxDepth()
    {
        return _maxDepth;
    }

    /**
     * Returns a new context one level deeper and leaves this one unchanged.
     */
    public BeanCompareContext deeper(DiffPathElement elem)
    {
        BeanCompareContext ctx = new BeanCompareContext(this);
        ctx._path.add(elem);
        return ctx;
    }

    public boolean doComparison(KeyableBean bean1, KeyableBean bean2)
    {
        // Depth is the path length. With maxDepth 2, the root and two nested levels are compared
        // and a third is refused.
        if (getDepth() > getMaxDepth()) {
            return false;
        }
        // Has a side effect: the pair is recorded, so a repeat call returns false. Pairs refused
        // on depth are not recorded.
        if (alreadyCompared(bean1, bean2)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean doArrayElementsMatch(KeyableBean b1, KeyableBean b2) {
      return _propertyMatcher.doArrayElementsMatch(b1, b2);
    }

    @Override
    public boolean doLinksMatch(KeyableBean b1, KeyableBean b2) {
      return _propertyMatcher.doLinksMatch(b1, b2);
    }

    public static String buildPath(String path, IEntityPropertyInfo link)
    {
        if (path.length() > 0) {
            path += ".";
        }
        path += link.getName();
        if (link.isArray()) {
            path += "[]";
        }
        return path;
    }

    private boolean alreadyCompared(KeyableBean bean1, KeyableBean bean2)
    {
        // We'll always want to query the map in ascending order (lest we
        // get confused with the keys and values in the map), so define that here.
        if (bean1.getId().getValue() > bean2.getId().getValue()) {
            // Pairs are unordered: (9, 5) is stored and looked up as (5, 9).
            return alreadyCompared(bean2, bean1);
        }
        // Get the set of beans for bean1 (initializing if necessary) and add bean2 to it.
        // Returns true (indicating we'd already compared it) if bean2
        // is already in the set.
        Set<Key> comparedIds = _compared.get(bean1.getId());
        if (comparedIds == null) {
            comparedIds = new HashSet<Key>();
            _compared.put(bean1.getId(), comparedIds);
        }
        return ! comparedIds.add(bean2.getId());
    }
}
