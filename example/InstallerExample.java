/*
 * Configures the static WinExeInstaller settings from the command line and a properties file, then
 * runs one step. The step "install" prints its result and falls through to the status report,
 * "uninstall" prints its result and stops, and any other word prints only the status report.
 * Arguments are read by position with no checks, so fewer than three throw.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.PropertyResourceBundle;

import de.braveto.tmlib.java.WinExeInstaller;

/**
 * Sets up WinExeInstaller as its caller does and runs one step.
 * Usage: InstallerExample INSTALL_DIR APP_NAME status|install|uninstall
 */
public class InstallerExample {

	public static void main( String[] args ) throws Exception
	{
		// Adds a trailing separator only when one is missing, so "dir" and "dir" plus separator
		// both end in exactly one.
		String installDir = args[0].endsWith( File.separator ) ? args[0] : args[0] + File.separator;
		WinExeInstaller.setExeInstallDir( installDir );
		WinExeInstaller.setAppName( args[1] );
		try ( FileInputStream in = new FileInputStream( "example/example.properties" ) )
		{
			WinExeInstaller.setCustomizationBundle( new PropertyResourceBundle( in ) );
		}
		WinExeInstaller.setAppNameGui( WinExeInstaller.getCustomString( "appNameGui", args[1] ) );

		if ( args[2].equals( "install" ) )
		{
			System.out.println( "install: " + WinExeInstaller.install( null ) );
			WinExeInstaller.resetLocalVersion();
		}
		else if ( args[2].equals( "uninstall" ) )
		{
			WinExeInstaller.getInstallationStatus();
			System.out.println( "uninstall: " + WinExeInstaller.uninstall() );
			return;
		}
		System.out.println( "status: " + WinExeInstaller.getInstallationStatus() );
		System.out.println( "on device: " + WinExeInstaller.getVersionOnDevice() );
		System.out.println( "installed: " + WinExeInstaller.getVersionInstalled() );
		System.out.println( "client installed: " + WinExeInstaller.isClientInstalled() + " at " + WinExeInstaller.getExePathAndName() );
	}
}
