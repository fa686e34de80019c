/*
 * Finds broken and wrong-case links among a download's HTML files and, optionally, files that no
 * page links to. The first pass records every file path, with forward slashes, in a map from path
 * to itself. The second pass resolves each page's href and src values against the page's folder,
 * looks them up in that map and records hits in a referenced set. Its postVisit then reports
 * recorded paths that are neither referenced nor accepted by the known-orphan predicate, so both
 * passes must run in order on the same instance.
 */
package com.elnovio.pl.perfdownload.platform.zipalyzer;

import com.google.common.collect.Sets;

import gw.util.CiHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrokenHtmlLinkAndOrphanVisitor implements TwoPassVisitor {
  private final boolean _findOrphans;
  private final Predicate<String> _knownOrphans;
  /**
   * Filled in the first pass with each path as visited, so the second pass can compare it with a
   * link's spelling; neither collection is ever cleared.
   */
  private final Map<String, String> _allFilesByRelativePath;
  private final Set<String> _allReferencedFiles;

  public BrokenHtmlLinkAndOrphanVisitor() {
    this( false, Collections.emptySet() );
  }

  public BrokenHtmlLinkAndOrphanVisitor( boolean findOrphans ) {
    this( findOrphans, Collections.emptySet() );
  }

  public BrokenHtmlLinkAndOrphanVisitor( boolean findOrphans, String... knownOrphans ) {
    this( findOrphans, Sets.newHashSet( knownOrphans ) );
  }

  public BrokenHtmlLinkAndOrphanVisitor( boolean findOrphans, Set<String> knownOrphans ) {
    // Wraps an unmodifiable view of the set in a predicate that accepts exact strings, so known
    // orphans must be given as the first pass records them.
    this( findOrphans, new ListedKnownOrphanPredicate( Collections.unmodifiableSet( knownOrphans ) ) );
  }

  public BrokenHtmlLinkAndOrphanVisitor( boolean findOrphans, Predicate<String> knownOrphans ) {
    _findOrphans = findOrphans;
    _knownOrphans = knownOrphans;
    _allFilesByRelativePath = new CiHashMap();
    _allReferencedFiles = new HashSet<>();
  }

  @Override
  public FileVisitor firstPassVisitor() {
    return new FileVisitorBase( "glob:**" ) {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors ) {
        String fixPath = path.toString().replaceAll( "\\\\", "/" );
        _allFilesByRelativePath.put( fixPath, fixPath );
      }
    };
  }

  @Override
  public FileVisitor secondPassVisitor() {
    // Group 2 is the double-quoted attribute value, taken lazily up to the next quote;
    // single-quoted or unquoted values are not found.
    Pattern pattern = Pattern.compile( "(href|src)=\"(.+?)\"" );

    return new FileVisitorBase( "glob:**.html" ) {
      @Override
      public void visit( Path path, InputStream fileContents, CachedContents cachedContents, List<String> runningErrors ) {
        try {
          String m_fileContentString = useCacheOrReadFileAsString( fileContents, cachedContents );
          Matcher matcher = pattern.matcher( m_fileContentString );
          while ( matcher.find() ) {
            String link = matcher.group( 2 );
            String relativeLink = convertLinkToRelativeFromRoot( path, link );

            if ( !link.startsWith( "http://" ) && !link.startsWith( "https://" ) && !link.startsWith( "#" ) ) {
              // Strips a fragment from links not ending in .html, e.g. dir/page.html#top becomes
              // dir/page.html, while a link ending in .html keeps any # it has.
              if ( !relativeLink.endsWith( ".html" ) && relativeLink.contains( "#" ) ) {
                relativeLink = relativeLink.substring( 0, relativeLink.indexOf( '#' ) );
              }
              if ( relativeLink.endsWith( "/" ) ) {
                // can't check a folder reference
                continue;
              }
              if ( !_allFilesByRelativePath.containsKey( relativeLink ) ) {
                runningErrors.add( "Broken link in file " + path + "; link not found: " + relativeLink );
              }
              else {
                _allReferencedFiles.add( relativeLink );
                String caseSensitiveLink = _allFilesByRelativePath.get( relativeLink );
                // A difference means the map returned an entry for a key spelled unlike the link;
                // the message shows the whole matched attribute and the recorded path.
                if ( !relativeLink.equals( caseSensitiveLink ) ) {
                  runningErrors.add( "Bad link case in file " + path + "; link is: " + matcher.group() + "; actual file is " + caseSensitiveLink );
                }
              }
            }
          }
        }
        catch ( IOException e ) {
          throw new UncheckedIOException( e );
        }
      }

      @Override
      public void postVisit( List<String> runningErrors ) {
        // doing this here because we want to wait for all files to be scanned
        super.postVisit( runningErrors );
        // Runs after the second-pass visits, so the referenced set is complete before orphans are
        // reported.
        if ( _findOrphans ) {
          _allFilesByRelativePath.values().stream()
            .filter( _knownOrphans.negate() )
            .filter( potentialOrphan -> !_allReferencedFiles.contains( potentialOrphan ) )
            .forEach( orphan -> runningErrors.add( "File " + orphan + " is an orphan because it is not referenced by any other file" ) );
        }
      }
    };
  }

  private String convertLinkToRelativeFromRoot( Path path, String link ) {
    // A file at the root has no parent, so its links are used as written; otherwise page
    // /a/b/p.html with link ../c/x.html resolves to /a/c/x.html.
    Path parent = path.getParent();
    if ( parent == null ) {
      return link;
    }

    String relativeLink = parent.resolve( link ).normalize().toString();

    // Path.toString drops a trailing slash, so it is put back; the second pass relies on it to
    // skip folder links.
    if ( link.endsWith( "/" ) && !relativeLink.endsWith( "/" ) ) {
      relativeLink = relativeLink + "/";
    }

    return relativeLink;
  }

  private final static class ListedKnownOrphanPredicate implements Predicate<String> {
    private final Set<String> _knownOrphans;

    private ListedKnownOrphanPredicate( Set<String> knownOrphans ) {
      _knownOrphans = knownOrphans;
    }

    @Override
    public boolean test( String potentialOrphan ) {
      return _knownOrphans.contains( potentialOrphan );
    }
  }
}
