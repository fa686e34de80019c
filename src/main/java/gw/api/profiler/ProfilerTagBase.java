package gw.api.profiler;

import com.elnovio.commons.profiler.ProfilerAnalysisToolGUIInit;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.EmptyMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every constructed tag registers itself under its name. Lookups by name go through
 * getProfilerTagFromTagName.
 */
abstract class ProfilerTagBase implements Comparable<ProfilerTagBase>
{
  public static final int NAME_MAX_LENGTH = 100;

  private static final Lock lock = new ReentrantLock();
  
  // Map from the name of the given profiler tag to the profiler tag object representing the tag
  static Map<String, ProfilerTagBase> profilerTagNamesToProfilerTags = new ConcurrentHashMap<String, ProfilerTagBase>();
  static Map<ProfilerTagBase, ProfilerCategory> profilerTagToCategory;
  static
  {
    reinitProfilerTagToCategoryMap();
  }

  static void reinitProfilerTagToCategoryMap() {
    if (ProfilerAnalysisToolGUIInit.IS_RUNNING_TOOL) {
      profilerTagToCategory = new ConcurrentHashMap<ProfilerTagBase, ProfilerCategory>();
    } else {
      // we never need to do anything with the map if we're not in the tool
      profilerTagToCategory = new EmptyMap();
    }
  }

  /**
   * Swaps in a fresh registry and returns the old one so a caller can restore it with
   * setProfilerTags. The category map is reset here but is not restored by setProfilerTags.
   */
  static Map<String, ProfilerTagBase> clear()
  {
    Map<String, ProfilerTagBase> map = profilerTagNamesToProfilerTags;
    profilerTagNamesToProfilerTags = new ConcurrentHashMap<>();
    reinitProfilerTagToCategoryMap();
    return map;
  }

  static void setProfilerTags( final Map<String, ProfilerTagBase> map )
  {
    profilerTagNamesToProfilerTags = map;
  }

  public static ProfilerTag getProfilerTagFromTagName( String tagName )
  {
    // Lock-free read first. On a miss, the read is repeated under the lock so concurrent callers
    // for one name end up with a single tag. Any entry under the name must be a ProfilerTag, or
    // the cast throws.
    ProfilerTag profilerTag = (ProfilerTag) profilerTagNamesToProfilerTags.get( tagName );
    if( profilerTag == null )
    {
      try
      {
        // synchronize to avoid race condition and guarantee thread safety
        lock.lock();
        // We must check again that another thread has not created the profiler tag already.
        profilerTag = (ProfilerTag) profilerTagNamesToProfilerTags.get( tagName );
        if( profilerTag == null )
        {
          tagName = new String( tagName );

          // Create new profiler tag with the given name and default category.
          profilerTag = new ProfilerTag( tagName );
        }
      }
      finally
      {
        lock.unlock();
      }
    }
    return profilerTag;
  }

  /**
   * Returns ProfilerCategory associated with provided ProfilerTag.
   * If ProfilerTag wasn't assigned a ProfilerCategory, then
   * returns ProfilerCategory.Other
   *
   * @param tag ProfilerTag
   * @return ProfilerCategory
   */
  public static ProfilerCategory getProfilerCategory(ProfilerTag tag)
  {
    ProfilerCategory c = profilerTagToCategory.get(tag);
    if (c == null)
    {
      return ProfilerCategory.Other;
    }
    else
    {
      return c;
    }
  }

  protected ProfilerTagBase( String name )
  {
    this(name, ProfilerCategory.Other);
  }

  protected ProfilerTagBase( String name, ProfilerCategory category )
  {
    // validate sees the uncut name. Names over 100 characters are stored under their first 100, so
    // two long names sharing that prefix share one key.
    validate(name);
    if (name != null && name.length() > NAME_MAX_LENGTH) {
      name = name.substring(0, NAME_MAX_LENGTH);
    }
    _name = name;
    // A later tag with the same name replaces the earlier entry; validate only logs a warning.
    profilerTagNamesToProfilerTags.put( name, this );
    profilerTagToCategory.put(this, category);
  }
  
  public String getName()
  {
    return _name;
  }

  public abstract ProfilerFrame getCurrentFrame();
  

  @Override
  public int compareTo( ProfilerTagBase other )
  {
    // Ordering uses the name alone.
    return _name.compareTo( other._name );
  }
  
  @Override
  public String toString()
  {
    return _name;
  }
  
  private void validate( String name )
  {
    // Tag name should not contain newline characters
    if( name.contains("\n") )
    {
      throw new IllegalArgumentException( "Invalid profiler tag name (\\n not allowed): " + name);
    }

    // check for duplicate tag name
    if ( profilerTagNamesToProfilerTags.containsKey( name ) ) {
      PLLoggerCategory.SERVER_PROFILER.warn("Duplicate tag name: " + name + ".");
    }
  }

  private final String _name;

}
