package com.elnovio.pl.system.security;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import typekey.SystemPermissionType;

/**
 * Defines a {@link PermissionKey}. Is used construct {@link PermissionHandler}
 * instances for keys.
 * 
 * {@see PermissionKey}
 */
public final class PermissionHandlerConfig {
	
	/** @return a new builder for configs */
	public static Builder builder() {
		// Each call returns a new, empty builder.
		return new Builder();
	}

	/** The permissions that enable this config */
	private final ImmutableList<SystemPermissionType> _permissions;
	
	/** A generic description of this permissingConfiguration, if any */
	private final String _description;
	
	/** A displaykey for an exception if permission is denied */
	private final String _displayKey;
	
	/**
	 * Constructs a new permissionHandlerConfig with the passed parameters.
	 * 
	 * @param permissions The permissions enabling this configuration
	 * @param description A generic description of the permission, if any
	 * @param displayKey An optional exception message to display on access denied, if any
	 */
	public PermissionHandlerConfig( Iterable<SystemPermissionType> permissions, String description, String displayKey ) {
		// Permissions are copied into an immutable list, so later changes to the iterable passed
		// in do not show here. An empty description or display key becomes null, so readers only
		// need to test for null.
		_permissions = ImmutableList.copyOf( permissions );
		_description = Strings.emptyToNull( description );
    _displayKey = Strings.emptyToNull( displayKey );
	}

	/** @return the system permissions granting access using this config */
    public List<SystemPermissionType> getPermissions() {
        // The list keeps insertion order. PermissionKey falls back to the first entry's
        // description.
        return _permissions;
    }
	
    /** @return A generic description of this Permission */
    public String getDescription() {
        return _description;
    }
    
    /** @return a displaykey identifing the access denied message */
    public String getDisplayKey() {
      return _displayKey;
    }
    
	
	/**
	 * Permission builder to construct registered Permission instances.
	 */
	public static final class Builder {
	
		/** The list of registered permissions that allow the current permission */
		private final ImmutableList.Builder<SystemPermissionType> _permissions = ImmutableList.builder();
		
		/** A description of the permission */
		private String _description = null;
		
		/** A display key for the description of the access denied error message */ 
    private String _displayKey = null;
		
		/**
		 * Adds the passed permissions to the list of permissions enabling this configuration.
		 * 
		 * @param permissions The permissions to add
		 * @return The builder
		 */
	    public Builder withPermissions( SystemPermissionType ... permissions ) {
			// Appends to the list. Repeated calls accumulate, and duplicates are kept.
			_permissions.addAll( Arrays.asList( permissions ) );
			return this;
		}
	    
        /**
         * Take the given permissions code (assumed lowercase) and add its
         * corresponding SystemPermissionType value to the permissions list.
         * 
         * @param  permissions  the lowercase SystemPermissionType code
         * @return  the Builder
         */
	    public Builder withPermissions( String... permissions ) {
	      for( String permission : permissions ) {
	          _permissions.add( SystemPermissionType.getTypeKey( permission ) );
	      }

	      return this;
	    }
	    /**
	     * Sets the text description for the config.
	     * 
	     * @param description The text description to set
	     * @return The builder
	     */
	    public Builder withDescription( String description ) {
	      // Replaces any earlier description. An empty string clears it to null.
	      _description = Strings.emptyToNull(  description  );
	      return this;
	    }

	    /**
	     * Sets the error message display key
	     * 
	     * @param displayKeyTag The error message to display on access denied
	     * @return The builder
	     */
	    public Builder withDisplayKey( String displayKeyTag ) {
	      _displayKey = Strings.emptyToNull(  displayKeyTag  );
	      return this;
	    }
	    
	    /**
	     * Construct the finished configuration using the defined parameters
	     * 
	     * @return The new config
	     */
	    public PermissionHandlerConfig build() {
        	// Building does not reset the builder, so permissions added afterwards also appear in
        	// later builds.
        	return new PermissionHandlerConfig( _permissions.build(), _description, _displayKey );
        }
	}
}
