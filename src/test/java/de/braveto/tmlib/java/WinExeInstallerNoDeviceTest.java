package de.braveto.tmlib.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The device's version is read once a run: surefire gives this class its own JVM.
 */
public class WinExeInstallerNoDeviceTest {

	@Test
	public void statusUnknownWhenDeviceDoesNotAnswer() throws Exception
	{
		WinExeInstaller.setExeInstallDir( System.getProperty( "java.io.tmpdir" ) + "/no-client/" );
		WinExeInstaller.setAppName( "bpngclientapp" );
		WinExeInstaller.setCustomizationBundle( TestDevice.bundle( TestDevice.deadPort() ) );
		assertEquals( WinExeInstaller.InstallationStatus.UNKNOWN, WinExeInstaller.getInstallationStatus() );
		assertFalse( WinExeInstaller.getVersionOnDevice().isValid() );
	}
}
