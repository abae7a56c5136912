package de.braveto.tmlib.java;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ProgressMonitorInputStream;

/**
 * File helpers used by WinExeInstaller: reading zip archives over HTTP,
 * unpacking them and deleting installed folders.
 */

public class FileUtilities {

	private static final Logger log = Logger.getLogger("starterapp.fileutilities");

	/**
	 * Reads the zip archive from the URL and writes its entries below toDir,
	 * showing a progress monitor over parentView (may be null).
	 * Return false if the archive could not be read or written.
	 */
	public static boolean decompressZipFromHttpStream( URL from, String toDir, Component parentView )
	{
		try {
			URLConnection connection = from.openConnection();
			ProgressMonitorInputStream monitorStream = new ProgressMonitorInputStream( parentView, "Downloading " + from, connection.getInputStream() );
			monitorStream.getProgressMonitor().setMaximum( connection.getContentLength() );

			try ( ZipInputStream zipStream = new ZipInputStream( monitorStream ) )
			{
				ZipEntry entry;
				while ( ( entry = zipStream.getNextEntry() ) != null )
				{
					File target = new File( toDir, entry.getName() );
					if ( entry.isDirectory() )
					{
						target.mkdirs();
					}
					else
					{
						target.getParentFile().mkdirs();
						Files.copy( zipStream, target.toPath(), StandardCopyOption.REPLACE_EXISTING );
					}
				}
			}
			return( true );
		} catch ( IOException ex ) {
			log.log( Level.SEVERE, "Could not decompress " + from + " to " + toDir, ex );
			return( false );
		}
	}

	/**
	 * Returns the content of the entry entryPath inside the zip archive at the URL.
	 */
	public static InputStream findEntryFromRemoteZip( URL zip, String entryPath ) throws IOException
	{
		try ( ZipInputStream zipStream = new ZipInputStream( zip.openStream() ) )
		{
			ZipEntry entry;
			while ( ( entry = zipStream.getNextEntry() ) != null )
			{
				if ( entry.getName().equals( entryPath ) )
				{
					return( new ByteArrayInputStream( zipStream.readAllBytes() ) );
				}
			}
		}
		throw new FileNotFoundException( entryPath + " not found in " + zip );
	}

	public static String convertStreamToString( InputStream is ) throws IOException
	{
		return( new String( is.readAllBytes(), StandardCharsets.UTF_8 ) );
	}

	/**
	 * Deletes the directory with all it holds. Return true if it is gone.
	 */
	public static boolean deleteDirectory( File dir )
	{
		try ( Stream<Path> paths = Files.walk( dir.toPath() ) )
		{
			paths.sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
		} catch ( IOException ex ) {
			log.log( Level.WARNING, "Could not delete " + dir, ex );
		}
		return( !dir.exists() );
	}
}
