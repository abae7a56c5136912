// Stand-in for JShortcut's JShellLink, a JNI wrapper over the Windows shell that no
// registry serves and that needs Windows. Only the members WinExeInstaller calls:
// save() writes <folder>/<name>.lnk holding the target path as plain text.
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class JShellLink {

	private String folder;
	private String name;
	private String path;

	/**
	 * For "desktop": the folder in system property jshortcut.desktop, else user.home/Desktop.
	 */
	public static String getDirectory( String which )
	{
		if ( !"desktop".equals( which ) )
		{
			return( null );
		}
		return( System.getProperty( "jshortcut.desktop", System.getProperty( "user.home" ) + File.separator + "Desktop" ) );
	}

	public void setFolder( String folder ) { this.folder = folder; }

	public void setName( String name ) { this.name = name; }

	public String getName() { return( name ); }

	public void setPath( String path ) { this.path = path; }

	public void save()
	{
		try {
			File dir = new File( folder );
			dir.mkdirs();
			Files.writeString( new File( dir, name + ".lnk" ).toPath(), path );
		} catch ( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
	}
}
