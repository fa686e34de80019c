/*
 * A tab bar link that acts on unsaved work entries by key: it can discard an entry, go to it, or
 * go to its group. Each operation looks the key up in the current set of unsaved work and throws
 * IllegalStateException if no entry matches.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWorkLocation;
import com.elnovio.pl.web.widget.IconTypeEnum;

public class TabBarUnsavedWorkWidget<T extends TabBarUnsavedWorkWidgetConfig> extends TabBarLinkWidget<T>
{
  public TabBarUnsavedWorkWidget( T compiledElement ) {
    super( compiledElement );
  }

  @Override
  public IconTypeEnum getDefaultIconType() {
    return IconTypeEnum.customIconClass;
  }

  void discardUnsavedEntry( String entryToDiscard )
  {
    getUnsavedEntry( entryToDiscard ).discard();
  }

  public void gotoUnsavedWorkEntry( String entryKey )
  {
    getUnsavedEntry( entryKey ).go();
  }


  public void gotoUnsavedWorkEntryGroup( String entryKey ) {
    getUnsavedEntry( entryKey ).goToGroup();
  }

  /**
   * The key is resolved at call time, so a key that no longer matches any entry makes the calling
   * operation throw instead of doing nothing.
   */
  private UnsavedWorkLocation getUnsavedEntry( String key )
  {
    return UnsavedWork.getAll().findByKey( key )
      .orElseThrow( () -> new IllegalStateException( "No unsaved work entry found: " + key ) );
  }
}
