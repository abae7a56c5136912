package de.braveto.tmlib.java;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: the client zip that the device serves, served on 127.0.0.1.
 */
class TestDevice {

	static final String JAR_PATH = "bpngclientapp/bpngclientapp/modules/locale/org-netbeans-core_bpngclientapp.jar";
	static final String PROP_PATH = "org/netbeans/core/ui/Bundle_bpngclientapp.properties";
	static final String WINDOWS = "Linux posing as Windows 10"; // "Windows..." would make the JDK load Windows socket options

	static byte[] clientJar( String version ) throws IOException
	{
		// Written as ISO-8859-1, the standard encoding of properties files.
		return( zip( PROP_PATH, ( "LBL_Copyright=V" + version + " Copyright test" ).getBytes( StandardCharsets.ISO_8859_1 ) ) );
	}

	static byte[] clientZip( String version ) throws IOException
	{
		return( zip( "bpngclientapp/bin/bpngclientapp.exe", new byte[] { 'x' }, JAR_PATH, clientJar( version ) ) );
	}

	private static byte[] zip( Object... namesAndContents ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try ( ZipOutputStream zip = new ZipOutputStream( bytes ) )
		{
			for ( int i = 0; i < namesAndContents.length; i += 2 )
			{
				ZipEntry entry = new ZipEntry( (String) namesAndContents[i] );
				// A fixed time makes the output depend only on names and contents, so two calls
				// with one version give equal bytes, which tests compare.
				entry.setTime( 0 );
				zip.putNextEntry( entry );
				zip.write( (byte[]) namesAndContents[i + 1] );
			}
		}
		return( bytes.toByteArray() );
	}

	/**
	 * Serves the zip as /bpngclientapp.zip on 127.0.0.1 at a free port.
	 */
	static HttpServer serve( byte[] zip ) throws IOException
	{
		// Port 0 lets the system choose a free port, which callers read back through getAddress.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/bpngclientapp.zip", exchange -> {
			exchange.sendResponseHeaders( 200, zip.length );
			exchange.getResponseBody().write( zip );
			exchange.close();
		} );
		server.start();
		return( server );
	}

	/**
	 * A port on 127.0.0.1 where nothing answers.
	 */
	static int deadPort() throws IOException
	{
		// The socket is closed on return, so nothing listens on the port handed out.
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			return( socket.getLocalPort() );
		}
	}

	static ResourceBundle bundle( int port ) throws IOException
	{
		// jarEntryPath and localJarPath are both JAR_PATH, so the jar sits at the same relative
		// path inside the zip and below the install folder; fallbackIP names the given port.
		return( new PropertyResourceBundle( new StringReader( "appNameGui=Client\nappZipFileName=bpngclientapp.zip\n"
				+ "jarEntryPath=" + JAR_PATH + "\npropEntryPath=" + PROP_PATH + "\nlocalJarPath=" + JAR_PATH
				+ "\nfallbackIP=127.0.0.1:" + port + "\n" ) ) );
	}
}
