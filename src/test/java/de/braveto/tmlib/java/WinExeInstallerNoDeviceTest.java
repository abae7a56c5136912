/*
 * Asks for the installation status first with nothing listening at the fallback port, expecting
 * UNKNOWN and an invalid device version, then starts a device and expects NOT_INSTALLED.
 */
package de.braveto.tmlib.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The device's version is kept once valid: surefire gives this class its own JVM.
 */
public class WinExeInstallerNoDeviceTest {

	@Test
	public void statusUnknownUntilDeviceAnswers() throws Exception
	{
		WinExeInstaller.setExeInstallDir( System.getProperty( "java.io.tmpdir" ) + "/no-client/" );
		WinExeInstaller.setAppName( "bpngclientapp" );
		WinExeInstaller.setCustomizationBundle( TestDevice.bundle( TestDevice.deadPort() ) );
		assertEquals( WinExeInstaller.InstallationStatus.UNKNOWN, WinExeInstaller.getInstallationStatus() );
		assertFalse( WinExeInstaller.getVersionOnDevice().isValid() );

		HttpServer device = TestDevice.serve( TestDevice.clientZip( "1.2.3" ) );
		// Only the bundle changes, so the test expects a failed device read to be tried again
		// rather than kept.
		WinExeInstaller.setCustomizationBundle( TestDevice.bundle( device.getAddress().getPort() ) );
		assertEquals( WinExeInstaller.InstallationStatus.NOT_INSTALLED, WinExeInstaller.getInstallationStatus() );
		device.stop( 0 );
	}
}
