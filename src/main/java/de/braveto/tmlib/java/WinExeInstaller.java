/*
 * Installs, checks and removes a Windows client application that is downloaded as a zip from the
 * host serving the Web Start codebase. All state is static and shared: install directory, app
 * name, customization bundle, the last host, the cached versions and a cached InstallationStatus.
 * The version and status getters call readVersions only while the status is UNKNOWN. readVersions
 * reads the remote version from a properties file in a jar inside the remote zip, reads the local
 * copy, and compares the two. install unzips into the install directory and adds a desktop
 * shortcut, and uninstall removes both, so setExeInstallDir must be called first.
 */
package de.braveto.tmlib.java;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.jimmc.jshortcut.JShellLink;

/**
 * This class handles the installation of the windows client application.
 * It contains information from where to get the version
 * and where to install to.
 * 
 * Works together with class FileUtilities.
 * 
 * Must be configured like this:
 * - setExeInstallDir(String) : Call BEFORE using, e.g., isClientInstalled() !
 * - setCustomizationBundle(ResourceBundle bundle) : Try to set material specific settings
 */

public class WinExeInstaller {

	private static final Logger log = Logger.getLogger("starterapp.winexeinstaller");
	
	/**
	 * Resetting the status to UNKNOWN makes the next getter reread the installed version from the
	 * new location. A cached device version is kept and reread only if it is missing or invalid.
	 */
	public static void setExeInstallDir( String fName )
	{
		exeInstallDir = fName;
		installationStatus = InstallationStatus.UNKNOWN; // forces re-reading the versions
	}
	
	/**
	 * This can still return null when the device version could not be read, because readVersions
	 * returns before it reaches the installed version.
	 */
	public static TmVersionNumber getVersionInstalled()
	{
		if ( installationStatus == InstallationStatus.UNKNOWN ) {
			readVersions();
		}
		return( versionInstalled );
	}

	public static TmVersionNumber getVersionOnDevice()
	{
		if ( installationStatus == InstallationStatus.UNKNOWN ) {
			readVersions();
		}
		return( versionOnDevice );
	}

	/**
	 * Only the installed version is cleared; a valid device version stays cached.
	 */
	public static void resetLocalVersion() { installationStatus = InstallationStatus.UNKNOWN; versionInstalled=null; }

	private static TmVersionNumber versionInstalled = null; // Some info only read once
	/**
	 * readVersions skips the network read while this is non-null and valid.
	 */
	private static TmVersionNumber versionOnDevice = null; // Read until it is valid

	/**
	 * Returns false without throwing when not on Windows, when the directory is unusable, or when
	 * no host is known. URL construction and unzip failures propagate as exceptions.
	 */
	public static boolean install( Component parentView ) throws Exception
	{
		boolean success = false;

		// Check that OS is Windows:
		String osName = System.getProperty("os.name").toLowerCase();
		if( !osName.contains("windows") )
		{
			return ( success);
		}

		// Check that client dir is valid
		if ( ( exeInstallDir == null ) || exeInstallDir.isEmpty() )
		{
			log.warning("exeInstallDir is not valid!");
			return( false );
		}
		File prDir = new File( exeInstallDir );
		// The result of mkdirs is ignored; the exists check also accepts a directory that was
		// already there.
		prDir.mkdirs();
		if ( !prDir.exists() ) {
			log.severe("Directory " + exeInstallDir + " could not be created!");
			return( false );
		}
		
		// Stored in the shared field that readVersions also overwrites.
		ip = queryIpAddrFromJnlp();

		if ( ip == null )
		{
			return( false );
		}

		URL fromFileUrl = new URL( "http://" + ip + "/" + appName + ".zip"); // Zip file is app name + ".zip"
		String ourInstallDir = getExeInstallDir();
		
		success = FileUtilities.decompressZipFromHttpStream( fromFileUrl, ourInstallDir, parentView );

		if( success )
		{			
			String msg = appName + " successfully installed in\n" + ourInstallDir;
			log.info(msg);

			// Create desktop shortcut
			String appNameGui = getCustomString( "appNameGui", "Braveto logger client" ) + " " + getVersionOnDevice().toString();
			createDesktopLink( appNameGui );
		}
		else
		{
			log.info("decompressZip failed");
		}

		return( success );
	}

	// Full path and name to exe file

	public static String getExePathAndName()
	{
		// No separator is inserted between the install dir and appName, so the dir must end with
		// one. For example, "C:\apps\" plus "client" gives C:\apps\client\bin\client.exe.
		try {
			return( getExeInstallDir() + getAppName()
					+ File.separator + "bin"
					+ File.separator + getAppName() + ".exe" );
		} catch (Exception ex) {
			log.log(Level.SEVERE, null, ex);
			return("");
		}
	}
	
	/**
	 * Removes the desktop link and the application directory.
	 */
	public static boolean uninstall() throws Exception
	{
		// Deletes the whole install directory, not just the application subfolder.
		File dirToDelete = new File( getExeInstallDir() );

		// String.valueOf turns a null installed version into the text "null" instead of throwing.
		String appNameGui = getCustomString( "appNameGui", "Braveto logger client") + " " + String.valueOf( getVersionInstalled() );
		removeDesktopLink( appNameGui );

		return( FileUtilities.deleteDirectory( dirToDelete ) );
	}

	public static boolean test_unused()
	{
		return( true );
	}

	/**
	 * Read client version on device and installed version.
	 * The version on device is read until it is valid.
	 * Return false if a version could not be read.
	 */

	private static boolean readVersions()
	{
		boolean result = false;
		
		ip = queryIpAddrFromJnlp();

		if ( versionOnDevice == null || ! versionOnDevice.isValid() )
		{
			try {
				boolean readTxtFile = false;
				if ( readTxtFile )
				{
					if ( ip != null )
					{
						URL fromFileUrl = new URL( "http://" + queryIpAddrFromJnlp() + "/" + "clientVersion.txt" );
						InputStream is = fromFileUrl.openStream();

						// Read the version from that file, skipping its first character
						String versionStringOnDevice = FileUtilities.convertStreamToString( is );
						versionOnDevice = new TmVersionNumber( versionStringOnDevice.substring(1) );
						is.close();
					}
				}
				else // Read version from a properties bundle in a jar inside the zip archive
				{
					if ( ip != null )
					{
						String appZipFileName = getCustomString( "appZipFileName", "bpngclientapp.zip" );
						URL fromFileUrl = new URL( "http://" + queryIpAddrFromJnlp() + "/" + appZipFileName );
						log.info("Read zip from URL: " + fromFileUrl);

						String jarEntryPath = getCustomString( "jarEntryPath", "bpngclientapp/bpngclientapp/modules/locale/org-netbeans-core_bpngclientapp.jar" );
						// Locates the nested jar inside the remote zip; its entries are then
						// scanned in order until the bundle path matches.
						InputStream jarStream = FileUtilities.findEntryFromRemoteZip( fromFileUrl, jarEntryPath );				
						JarInputStream jarInputStream = new JarInputStream( jarStream );

						// Scan for application core bundle:		
						String propEntryPath = getCustomString( "propEntryPath", "org/netbeans/core/ui/Bundle_bpngclientapp.properties" );
						JarEntry jarEntry;
						// Reset so that a jar without the bundle entry ends up as an invalid
						// version below.
						versionOnDevice = null;
						while ( ( jarEntry = jarInputStream.getNextJarEntry()) != null )
						{
							if ( jarEntry.getName().equals( propEntryPath ) )
							{
								Properties deviceProps = new Properties();
								// Loads from the stream positioned at the matching entry, so only
								// that entry's bytes are read.
								deviceProps.load( jarInputStream );
								String lbl = deviceProps.getProperty( "LBL_Copyright" );

								int blankPos = lbl.indexOf(" ");

								versionOnDevice = new TmVersionNumber( lbl.substring(1, blankPos ) );

								jarInputStream.close();
								jarStream.close();
								break;
							}
						}
					}
				}
				if ( versionOnDevice == null )
				{
					versionOnDevice = new TmVersionNumber(); // invalid
				}
			}
			catch ( Exception e ) // Could not read version number
			{
				log.log(Level.SEVERE, "", e);
				versionOnDevice = new TmVersionNumber(); // invalid!
				installationStatus = InstallationStatus.UNKNOWN;
				return( false );				
			}
			// Returning here keeps the installed version untouched and the status UNKNOWN.
			if ( ! versionOnDevice.isValid() )
			{
				installationStatus = InstallationStatus.UNKNOWN;
				return( false );
			}
		}

		// Compare version on device with installed version:
		try {

			log.info("Trying to read version from: " + getExeInstallDir());
			// Appended directly to the install dir, which is why the default starts with a
			// backslash.
			String localJarPath = getCustomString("localJarPath","\\bpngclientapp\\bpngclientapp\\modules\\locale\\org-netbeans-core_bpngclientapp.jar");
			JarFile jarFile = new JarFile( getExeInstallDir() + localJarPath );
			// Try-with-resources on an existing variable closes the jar even when parsing throws.
			try ( jarFile ) {
				String localJarEntry = getCustomString("propEntryPath","org/netbeans/core/ui/Bundle_bpngclientapp.properties");
				JarEntry jarEntry = jarFile.getJarEntry(localJarEntry);
				InputStream input = jarFile.getInputStream(jarEntry);

				Properties installedProps = new Properties();
				installedProps.load(input);
				input.close();

				String lbl = installedProps.getProperty( "LBL_Copyright" );

				int blankPos = lbl.indexOf(" ");

				versionInstalled = new TmVersionNumber( lbl.substring(1, blankPos ) );
		
				result = true;
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "", e);

			// With a valid device version the status becomes NOT_INSTALLED. That is not UNKNOWN,
			// so getters stop rereading until a reset.
			versionInstalled = new TmVersionNumber(); // invalid
			if ( ! versionOnDevice.isValid() )
			{
				installationStatus = InstallationStatus.UNKNOWN;
			}
			else
			{
				installationStatus = InstallationStatus.NOT_INSTALLED;
			}
			return( false );
		}
		
		// For example, installed 1.2 against device 1.3 compares below zero, giving
		// INSTALLED_IS_OLDER.
		if ( versionInstalled.compareTo( versionOnDevice ) < 0 )
		{
			installationStatus = InstallationStatus.INSTALLED_IS_OLDER;
		}
		else if ( versionInstalled.compareTo( versionOnDevice ) == 0 )
		{
			installationStatus = InstallationStatus.INSTALLED_EQUAL;
		}
		else if ( versionInstalled.compareTo( versionOnDevice ) > 0)
		{
			installationStatus = InstallationStatus.INSTALLED_IS_NEWER;			
		}
		
		return ( result );
	}
	
	private static String exeInstallDir;

	public static String getExeInstallDir()
	{
		return( exeInstallDir );
	}

	/**
	 * Ask user if (s)he agrees
	 */
	private boolean askUserAboutInstalling()
	{
		try {
			URL icURL = getClass().getResource("/TMLogo2.png");
			ImageIcon myIc = new ImageIcon( icURL );

			int result = JOptionPane.showConfirmDialog( null, "Install Braveto blue PiraT Client application to " + getExeInstallDir() + " ?",
					"Question",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					myIc );
			boolean agree = ( result == JOptionPane.YES_OPTION );

			if ( agree )
			{
				log.info("User allowed installation");
				return( true );
			}
			else
			{
				JOptionPane.showMessageDialog( null, "Perhaps another time..");
				log.info("User cancelled installation");
				return( false );
			}
		} catch (Exception ex) {
			Logger.getLogger(WinExeInstaller.class.getName()).log(Level.SEVERE, null, ex);
			return( false );
		}
	}

	/**
	 * Determines if the client application's exe file exists.
	 */
	public static boolean isClientInstalled() {
		try {
			File testFile = new File(getExePathAndName());

			if(!testFile.exists()) {
				return (false);
			}

		} catch (Exception ex) {
			log.log(Level.SEVERE, null, ex);
			return (false);
		}

		return (true);
	}

	/**
	 * Query IP address from JNLP. If not running as JNLP, return default address.
	 */
	public static String queryIpAddrFromJnlp()
	{
		String result;

		// accessing codebase via java web start
		try
		{
			BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
			URL codeBase = bs.getCodeBase();

			// Just get the host part of the codebase
			result = codeBase.getHost();
		}
		catch (UnavailableServiceException ex)
		{
			log.warning("Could not get Host-IP via JNLP: " + ex.getLocalizedMessage() );
			String defaultIP = getCustomString( "fallbackIP", "10.64.76.216" );
			log.warning( "Using fallback IP " + defaultIP );
			return defaultIP; // fallback address
		}

		log.info( "queryIpAddrFromJnlp: IP = " + result );
		return( result );
	}

	/**
	 * Create a shortcut on the desktop
	 */
	public static boolean createDesktopLink( String appNameGui )
	{
		String exePath = WinExeInstaller.getExePathAndName();

		JShellLink link = new JShellLink();
		link.setFolder( JShellLink.getDirectory("desktop") );
		link.setName( appNameGui );
		link.setPath( exePath );
		link.save();

		log.info("Created shortcut " + link.getName() + " on desktop" );

		return( true );
	}

	/**
	 * Remove a shortcut on the desktop.
	 */
	public static boolean removeDesktopLink( String appNameGui )
	{
		// The link file is the desktop folder plus the name plus ".lnk", so the name must match
		// the one given to createDesktopLink.
		File file = new File( JShellLink.getDirectory("desktop") + File.separator + appNameGui + ".lnk" );
		log.info("Desktop link removed.");
		return( file.delete() );
	}

	/**
	 * Status stays UNKNOWN, and is reread on every call, until readVersions gets a valid device
	 * version.
	 */
	public static InstallationStatus getInstallationStatus()
	{
		if ( installationStatus == InstallationStatus.UNKNOWN )
		{
			readVersions(); // Updates the status
		}
		return( installationStatus );
	}

	public static enum InstallationStatus
	{
		/**
		 * Constructor texts are evaluated when the enum is initialized, possibly before a bundle
		 * is set. toString therefore looks up the same key again on each call.
		 */
		UNKNOWN(getCustomString( "InstallationStatusUNKNOWN", "Unbekannt" )),
		NOT_INSTALLED(getCustomString( "InstallationStatusNOT_INSTALLED", "Nicht installiert" )),
		INSTALLED_EQUAL(getCustomString( "InstallationStatusINSTALLED_EQUAL", "Installierte Version ist aktuell" )),
		INSTALLED_IS_OLDER(getCustomString( "InstallationStatusINSTALLED_IS_OLDER", "Installierte Version ist \u00e4lter als die Version auf dem Ger\u00e4t" )),
		INSTALLED_IS_NEWER(getCustomString( "InstallationStatusINSTALLED_IS_NEWER", "Installierte Version ist neuer als die Version auf dem Ger\u00e4t" ));

		String guiString;

		private InstallationStatus( String val )
		{
			guiString = val;
		}

		@Override
		public String toString()
		{
			return( getCustomString( "InstallationStatus" + name(), guiString ) );
		}
	}

	/**
	 * Shared cache that every getter checks; only readVersions sets it to a known value.
	 */
	private static InstallationStatus installationStatus = InstallationStatus.UNKNOWN;
	
	/**
	 * Used in the download URL and in the exe path, so it must be set before install or
	 * isClientInstalled.
	 */
	private static String appName; // Must be set!!
	private static String appNameGui; // Must be set!!
	
	public static String getAppName()
	{
		return( appName );
	}

	public static String getAppNameGui()
	{
		return( appNameGui );
	}

	public static void setAppName( String name )
	{
		appName = name;
	}

	public static void setAppNameGui( String name )
	{
		appNameGui = name;
	}

	public static void setCustomizationBundle( ResourceBundle bundle )
	{
		customizationBundle = bundle;
	}

	private static ResourceBundle customizationBundle;
	
	/**
	 * Returns the default when no bundle is set or the key is absent. Otherwise it returns the
	 * bundle value.
	 */
	public static String getCustomString( String key, String defaultVal )
	{
		if ( customizationBundle != null && customizationBundle.containsKey( key ) )
		{
			return( customizationBundle.getString( key ) );
		}
		else
		{
			return( defaultVal );
		}
	}
	
	/**
	 * Last host obtained by install or readVersions.
	 */
	private static String ip;	
}
