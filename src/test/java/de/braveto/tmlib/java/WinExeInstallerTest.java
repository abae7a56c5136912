/*
 * Runs the installer against a local device serving version 1.2.3, with a fresh temporary install
 * folder and desktop for each test. Status tests swap the installed jar for other versions and
 * expect older, equal or newer. Install, uninstall and link tests check the files left on disk and
 * on the desktop, and one test expects refusal off Windows or with an empty folder. The
 * installer's settings are static, so setUp sets them again before every test.
 */
package de.braveto.tmlib.java;

import static de.braveto.tmlib.java.WinExeInstaller.InstallationStatus.INSTALLED_EQUAL;
import static de.braveto.tmlib.java.WinExeInstaller.InstallationStatus.INSTALLED_IS_NEWER;
import static de.braveto.tmlib.java.WinExeInstaller.InstallationStatus.INSTALLED_IS_OLDER;
import static de.braveto.tmlib.java.WinExeInstaller.InstallationStatus.NOT_INSTALLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class WinExeInstallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer device;
	private File desktop;
	private String installDir;

	@BeforeClass
	public static void startDevice() throws Exception
	{
		device = TestDevice.serve( TestDevice.clientZip( "1.2.3" ) );
	}

	@AfterClass
	public static void stopDevice()
	{
		device.stop( 0 );
	}

	@Before
	public void setUp() throws Exception
	{
		desktop = tmp.newFolder( "desktop" );
		// The desktop link folder is redirected into the temporary folder. os.name gets a
		// Windows-looking name because installRefusedOffWindowsOrWithoutFolder expects "Linux" to
		// be refused.
		System.setProperty( "jshortcut.desktop", desktop.getPath() );
		System.setProperty( "os.name", TestDevice.WINDOWS );
		// Ends with a separator, since the test paths below are formed by plain concatenation.
		installDir = tmp.getRoot() + File.separator + "client" + File.separator;
		WinExeInstaller.setExeInstallDir( installDir );
		WinExeInstaller.setAppName( "bpngclientapp" );
		WinExeInstaller.setCustomizationBundle( TestDevice.bundle( device.getAddress().getPort() ) );
	}

	@Test
	public void statusComparesInstalledWithDeviceVersion() throws Exception
	{
		assertEquals( NOT_INSTALLED, WinExeInstaller.getInstallationStatus() );
		assertTrue( WinExeInstaller.install( null ) );
		// Called after every change to the installed jar so that the next status reads it again.
		WinExeInstaller.resetLocalVersion();
		assertEquals( INSTALLED_EQUAL, WinExeInstaller.getInstallationStatus() );

		Files.write( Paths.get( installDir + TestDevice.JAR_PATH ), TestDevice.clientJar( "1.2.2" ) );
		WinExeInstaller.resetLocalVersion();
		// The local jar now says 1.2.2 against the device's 1.2.3, and the third part decides.
		assertEquals( INSTALLED_IS_OLDER, WinExeInstaller.getInstallationStatus() );

		Files.write( Paths.get( installDir + TestDevice.JAR_PATH ), TestDevice.clientJar( "1.10" ) );
		WinExeInstaller.resetLocalVersion();
		// 1.10 beats 1.2.3 because 10 is above 2 in the second part, though as text it sorts
		// lower.
		assertEquals( INSTALLED_IS_NEWER, WinExeInstaller.getInstallationStatus() );
		assertEquals( "1.10", WinExeInstaller.getVersionInstalled().toString() );
	}

	@Test
	public void installPutsExeAndShortcut() throws Exception
	{
		assertTrue( WinExeInstaller.install( null ) );
		assertTrue( new File( installDir + "bpngclientapp/bin/bpngclientapp.exe" ).isFile() );
		assertTrue( WinExeInstaller.isClientInstalled() );
		// The link name is appNameGui from the bundle plus version 1.2.3.
		assertTrue( new File( desktop, "Client 1.2.3.lnk" ).isFile() );
	}

	@Test
	public void installRefusedOffWindowsOrWithoutFolder() throws Exception
	{
		System.setProperty( "os.name", "Linux" );
		assertFalse( WinExeInstaller.install( null ) );
		// A refused install leaves no folder behind.
		assertFalse( new File( installDir ).exists() );

		System.setProperty( "os.name", TestDevice.WINDOWS );
		WinExeInstaller.setExeInstallDir( "" );
		assertFalse( WinExeInstaller.install( null ) );
	}

	@Test
	public void uninstallRemovesFolderAndShortcut() throws Exception
	{
		assertTrue( WinExeInstaller.install( null ) );
		WinExeInstaller.resetLocalVersion(); // uninstall reads the installed version itself
		assertTrue( WinExeInstaller.uninstall() );
		assertFalse( new File( installDir ).exists() );
		assertEquals( 0, desktop.list().length );
	}

	@Test
	public void removeDesktopLinkRemovesCreatedShortcut()
	{
		WinExeInstaller.createDesktopLink( "Link" );
		assertTrue( new File( desktop, "Link.lnk" ).isFile() );
		assertTrue( WinExeInstaller.removeDesktopLink( "Link" ) );
		assertFalse( new File( desktop, "Link.lnk" ).exists() );
	}

	@Test
	public void queryIpOutsideWebStartAnswersFallback()
	{
		assertEquals( "127.0.0.1:" + device.getAddress().getPort(), WinExeInstaller.queryIpAddrFromJnlp() );
	}
}
