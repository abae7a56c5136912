/*
 * Tests FileUtilities against a local HTTP server that serves a client zip for version 1.2.3, and
 * against a URL whose port has no listener. Each test checks the result of extraction,
 * single-entry reads, stream-to-text conversion or recursive deletion. The two network readers are
 * also checked for how they fail: decompress answers false, while findEntryFromRemoteZip throws an
 * IOException.
 */
package de.braveto.tmlib.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class FileUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer device;
	private static URL zipUrl;
	private static URL deadUrl;

	@BeforeClass
	public static void startDevice() throws IOException
	{
		// The server is started once for the class and stopped in stopDevice, so every test reads
		// the same archive; deadUrl gets a port that was free a moment ago.
		device = TestDevice.serve( TestDevice.clientZip( "1.2.3" ) );
		zipUrl = new URL( "http://127.0.0.1:" + device.getAddress().getPort() + "/bpngclientapp.zip" );
		deadUrl = new URL( "http://127.0.0.1:" + TestDevice.deadPort() + "/bpngclientapp.zip" );
	}

	@AfterClass
	public static void stopDevice()
	{
		device.stop( 0 );
	}

	@Test
	public void decompressWritesEntriesBelowFolder() throws IOException
	{
		File dir = tmp.newFolder();
		assertTrue( FileUtilities.decompressZipFromHttpStream( zipUrl, dir.getPath(), null ) );
		// Compares against a freshly built jar; the bytes match only because TestDevice pins every
		// entry's time.
		assertArrayEquals( TestDevice.clientJar( "1.2.3" ), Files.readAllBytes( new File( dir, TestDevice.JAR_PATH ).toPath() ) );
		assertFalse( FileUtilities.decompressZipFromHttpStream( deadUrl, dir.getPath(), null ) );
	}

	@Test
	public void findEntryReadsOneEntryOrFails() throws IOException
	{
		assertArrayEquals( TestDevice.clientJar( "1.2.3" ), FileUtilities.findEntryFromRemoteZip( zipUrl, TestDevice.JAR_PATH ).readAllBytes() );
		// A missing entry fails with FileNotFoundException, an IOException, after the whole
		// archive is scanned.
		assertThrows( IOException.class, () -> FileUtilities.findEntryFromRemoteZip( zipUrl, "no/such/entry" ) );
		assertThrows( IOException.class, () -> FileUtilities.findEntryFromRemoteZip( deadUrl, TestDevice.JAR_PATH ) );
	}

	@Test
	public void convertStreamToStringReadsAllText() throws IOException
	{
		// Holds a newline and a two-byte UTF-8 character, so the test checks multibyte decoding
		// and not only ASCII.
		String text = "V1.2.3\nGer\u00e4t";
		assertEquals( text, FileUtilities.convertStreamToString( new ByteArrayInputStream( text.getBytes( StandardCharsets.UTF_8 ) ) ) );
	}

	@Test
	public void deleteDirectoryRemovesAllItHolds() throws IOException
	{
		File dir = tmp.newFolder( "client" );
		new File( dir, "bin" ).mkdirs();
		// The nested, non-empty folder means children must go before their parents.
		Files.writeString( new File( dir, "bin/app.exe" ).toPath(), "x" );
		assertTrue( FileUtilities.deleteDirectory( dir ) );
		assertFalse( dir.exists() );
	}
}
