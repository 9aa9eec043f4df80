/*
 * Checks that the working folder can be written to, installs a pending UpdatedVJ.jar over VJ.jar,
 * then starts VJ.jar as a separate process through ExecuteProgram. ExecuteProgram chooses its
 * launch command from the os.name property (or estimator.os.name, as Common.Utilities) and records the choice in the shared static osType.
 * GetJarProcessID finds a running process ID by parsing jps or tasklist output with the number
 * helpers, which accept commas and trailing text.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

/**
 * Check that the folder is accessible, then launch VJ
 * 
 *         PASSED no parms, only launches VJ
 */
public class EstimatorVJ {

    /**
     * Starts at 3, which matches no constant, so until ExecuteProgram sees Mac, Windows or Linux
     * its switch takes the default branch.
     */
    static int osType = 3;
    public static int macOS = 0, windowsOS = 1, otherOS = 2;

    public static void main(String[] args) {
	try {
	    new EstimatorVJ(args);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(null, "Failed at main");
	}
    }

    /**
     * Launch application
     */
    public EstimatorVJ(String[] args) {
	try {
	    Process p = null;
	    String currentPath = new File("").getAbsolutePath();

	    try {
		// An unwritable folder makes createNewFile throw, which leads to the no-access message; if
		// the file already exists it returns false without throwing, so the check still passes.
		File f = new File("TestForAccess");
		f.createNewFile();
		f.delete();
	    } catch (Exception fe) {
		JOptionPane.showMessageDialog(null,
			"<html>The 'JEstimator' folder is not FULLY accessible to you<br>" + "You or your Administrator must give you FULL Priviledges to it</html>");
		try {
		    // ExecuteProgram reports its own failures and returns null rather than throwing, so
		    // the usual path after this is exit code 0.
		    ExecuteProgram("NoAccess.pdf");
		} catch (Exception ee) {
		    System.exit(-1);
		}
		System.exit(0);
	    }

	    // replace VJ.jar with a pending update, if one exists
	    if (new File(currentPath + "/UpdatedVJ.jar").exists()) {
		// The old jar is deleted first because renameTo does not replace an existing file on every
		// platform.
		new File(currentPath + "/VJ.jar").delete();
		new File(currentPath + "/UpdatedVJ.jar").renameTo(new File(currentPath + "/VJ.jar"));
	    }

	    p = ExecuteProgram(new File("").getAbsolutePath() + "/VJ.jar");
	    // Null means ExecuteProgram failed or the platform is not supported; the error dialog has
	    // already been shown by then.
	    if (p == null) {
		JOptionPane.showMessageDialog(null, "EstimatorVJ Failed to start (1)");
		System.exit(1);
	    }
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(null, e);
	}
    }

    /**
     * Determine OS we are running at
     * 
     * @return type of OS we are on
     */
    public static int GetOSType() {
	String os = System.getProperty("estimator.os.name", System.getProperty("os.name"));
	if (os.startsWith("Mac"))
	    return macOS;
	if (os.startsWith("Windows"))
	    return windowsOS;
	return otherOS;
    }

    /**
     * Return the process ID for the named process or Jar file
     * 
     * @return process ID, or -1 if not found
     */
    public static int GetJarProcessID(String processName) {
	int pid = -1;
	int namePos = 4;
	int pidPos = 1;

	try {
	    Process processList = null;

	    if (GetOSType() == macOS) {
		processList = Runtime.getRuntime().exec("jps");
		BufferedReader input = new BufferedReader(new InputStreamReader(processList.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
		    // jps prints "pid name", for example "1234 VJ.jar"; a line without a name is passed over.
		    String[] parms = line.split(" ");
		    if (parms.length > 1 && new File(parms[1]).getName().equals(processName)) {
			// The whole line is parsed: "1234 VJ.jar" fails as a double, so ValidNumber keeps
			// "1234 ", which parses to 1234.
			pid = StringToInt(line);
			break;
		    }
		}
		input.close();
	    }

	    if (GetOSType() == windowsOS) {
		StringBuffer sb = new StringBuffer();

		namePos = 0;
		// jps -l puts the pid in column 0 and the jar path in column 1; tasklist puts the image
		// name in column 0 and the pid in column 1.
		if (processName.endsWith(".jar")) {
		    processList = Runtime.getRuntime().exec("jps -l");
		    namePos = 1;
		    pidPos = 0;
		} else
		    // TODO this is for Windows systems only!
		    processList = Runtime.getRuntime().exec("tasklist");

		BufferedReader input = new BufferedReader(new InputStreamReader(processList.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
		    // collapse runs of spaces into a single space
		    sb.setLength(0);
		    // first is true while the previous character was not a space, so "a   b" becomes "a b"
		    // and split yields clean columns.
		    boolean first = true;
		    for (int ct = 0; ct < line.length(); ct++) {
			if (line.charAt(ct) == ' ') {
			    if (!first)
				continue;
			    first = false;
			} else
			    first = true;
			sb.append(line.charAt(ct));
		    }

		    String[] parms = sb.toString().split(" ");
		    // The length check keeps both column indexes, which are at most 1, in range.
		    if (parms.length >= 2 && new File(parms[namePos]).getName().startsWith(processName)) {
			pid = StringToInt(parms[pidPos]);
			break;
		    }
		}
		input.close();
		// Systems other than Mac and Windows skip both branches and get -1.
		return pid;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return pid;
    }

    /**
     * Get a double out of a string
     * 
     * @param s
     *            - string to get data from, null returns 0
     */
    static public double StringToDouble(String s) {
	if (s == null)
	    return 0.0;
	String newtext = new String(s);
	// Removing commas lets "1,234.5" parse as 1234.5.
	newtext = newtext.replaceAll(",", "");
	try {
	    double d = Double.parseDouble(newtext);
	    return d;
	} catch (NumberFormatException e) {
	    try {
		// Trailing text is cut off, so "12.5kg" gives "12.5"; if nothing usable is left, as with
		// "abc" giving "", the second parse fails and the result is 0.
		return Double.parseDouble(ValidNumber(newtext));
	    } catch (NumberFormatException ee) {
		return 0.0;
	    }
	}
    }

    /**
     * Return the leading part of the string made up of digits, signs, dots
     * and spaces; stops at the first other character
     * 
     * @param s
     *            = string to find number in, null or empty returns "0"
     */
    static public String ValidNumber(String s) {
	int ct = 0;
	int sl;

	if (s == null || (sl = s.length()) == 0)
	    return "0";

	while (ct < sl) {
	    switch (s.charAt(ct)) {
	    case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
	    case '0': case '+': case '-': case '.': case ' ':
		ct++;
		continue;
	    }
	    break;
	}
	// Returns an empty string when the first character is not allowed.
	return s.substring(0, ct);
    }

    /**
     * Get an int out of a string
     * 
     * @param s
     *            - string to get data from, null returns 0
     */
    static public int StringToInt(String s) {
	// The cast truncates toward zero, so "-3.7" gives -3.
	return (int) StringToDouble(s);
    }

    /**
     * Allow execution of other programs. If we are on Mac OSX we must do
     * differently than if on Windows or other OS
     * 
     * @param fileName
     *            - path to the exe;bat;sh;jar;py;pdf or other file to open
     */
    static public Process ExecuteProgram(String fileName) {
	Process p = null;
	// determine how many MBS to set for .jar execution
	int maxMemory = (int) (Runtime.getRuntime().totalMemory() / 1024L / 1024L);
	// os.name comes first, so the prefix checks below are not affected by the appended arch.
	String os = System.getProperty("estimator.os.name", System.getProperty("os.name")) + ":" + System.getProperty("os.arch");

	if (os.startsWith("Mac"))
	    osType = macOS;
	if (os.startsWith("Windows"))
	    osType = windowsOS;
	if (os.startsWith("Linux"))
	    osType = otherOS;

	String[] commands;
	switch (osType) {
	case 0: // macOS
	    commands = new String[] { "open", fileName };
	    break;
	case 1: // windowsOS
	    // A jar starts in a new JVM with a fixed 512 MB initial heap and 1024 MB maximum; any other file opens in
	    // the program that Windows associates with it.
	    if (fileName.toLowerCase().endsWith(".jar"))
		commands = new String[] { "java", String.format("-Xms%dm", 512), String.format("-Xmx%dm", 1024), "-jar", fileName };
	    else
		commands = new String[] { "rundll32", "url.dll,FileProtocolHandler", fileName };
	    break;
	default: // otherOS
	    JOptionPane.showMessageDialog(null, "This function not yet supported on this Platform");
	    commands = null;
	    break;
	}

	if (commands != null)
	    try {
		// exec does not wait, so the returned Process is the still-running child.
		p = Runtime.getRuntime().exec(commands);
	    } catch (SecurityException se) {
		JOptionPane.showMessageDialog(null, String.format("<html>Permission denied to Open '%s'<br>%s</html>", fileName, se.toString()));
		p = null;
	    } catch (IOException ioe) {
		JOptionPane.showMessageDialog(null, String.format("<html>Unable to Open '%s'<br>Possibly does not exist<br>%s</html>", fileName, ioe.toString()));
		p = null;
	    } catch (Exception e) {
		JOptionPane.showMessageDialog(null, String.format("<html>Exception trying to Open '%s'<br>%s</html>", fileName, e.toString()));
		p = null;
	    }

	return p;
    }
}
