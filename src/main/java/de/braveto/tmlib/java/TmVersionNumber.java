package de.braveto.tmlib.java;

/**
 * A version number such as 1.2.3, compared numerically part by part.
 * Text that is no version gives an invalid version number.
 */

public class TmVersionNumber implements Comparable<TmVersionNumber> {

	private final int[] parts; // null if invalid

	/**
	 * An invalid version number.
	 */
	public TmVersionNumber()
	{
		parts = null;
	}

	public TmVersionNumber( String text )
	{
		if ( ( text == null ) || !text.trim().matches( "\\d{1,9}(\\.\\d{1,9})*" ) )
		{
			parts = null;
			return;
		}
		String[] fields = text.trim().split( "\\." );
		parts = new int[fields.length];
		for ( int i = 0; i < fields.length; i++ )
		{
			parts[i] = Integer.parseInt( fields[i] );
		}
	}

	public boolean isValid()
	{
		return( parts != null );
	}

	/**
	 * Below 0 if this is older than other, 0 if equal, above 0 if newer.
	 * Missing parts count as 0; an invalid version is older than any valid one.
	 */
	@Override
	public int compareTo( TmVersionNumber other )
	{
		if ( !isValid() || !other.isValid() )
		{
			return( Boolean.compare( isValid(), other.isValid() ) );
		}
		for ( int i = 0; i < Math.max( parts.length, other.parts.length ); i++ )
		{
			int mine = ( i < parts.length ) ? parts[i] : 0;
			int theirs = ( i < other.parts.length ) ? other.parts[i] : 0;
			if ( mine != theirs )
			{
				return( Integer.compare( mine, theirs ) );
			}
		}
		return( 0 );
	}

	@Override
	public String toString()
	{
		if ( !isValid() )
		{
			return( "invalid" );
		}
		StringBuilder sb = new StringBuilder();
		for ( int part : parts )
		{
			sb.append( sb.length() == 0 ? "" : "." ).append( part );
		}
		return( sb.toString() );
	}
}
