/*
 * Checks that versions compare part by part as numbers, that missing parts count as zero, and
 * which texts are refused.
 */
package de.braveto.tmlib.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TmVersionNumberTest {

	private static TmVersionNumber v( String text )
	{
		return( new TmVersionNumber( text ) );
	}

	@Test
	public void comparesNumericallyPartByPart()
	{
		assertTrue( v( "1.10" ).compareTo( v( "1.9" ) ) > 0 );
		assertTrue( v( "1.2.2" ).compareTo( v( "1.2.3" ) ) < 0 );
		assertEquals( 0, v( "1.2" ).compareTo( v( "1.2.0" ) ) );
		assertTrue( new TmVersionNumber().compareTo( v( "0.1" ) ) < 0 );
	}

	@Test
	public void textThatIsNoVersionIsInvalid()
	{
		// Each text fails the pattern: empty, a letter prefix, an empty part, trailing words, no
		// digits.
		for ( String text : new String[] { "", "V1.2", "1..2", "1.2 Copyright", "abc" } )
		{
			assertFalse( text, v( text ).isValid() );
		}
		assertTrue( v( "1.2.3" ).isValid() );
	}
}
