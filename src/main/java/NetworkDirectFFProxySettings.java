/*
 * Finds a Firefox profile directory through its profiles.ini and reads that profile's
 * network.proxy.* preferences from prefs.js. The constructor parses the ini file, picks one
 * profile and keeps its directory in m_strProfilePath. getProxySettings reads prefs.js from that
 * directory again on each call. Paths are joined with a backslash.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// the proxy preferences (network.proxy.*) of Firefox's default profile
public class NetworkDirectFFProxySettings {
	/**
	 * Must match the whole trimmed line; group 2 drops optional quotes, so
	 * user_pref("network.proxy.http", "proxy.example"); gives proxy.example and an unquoted 3128
	 * gives 3128.
	 */
	private static final Pattern PROXY_PREF = Pattern.compile("user_pref\\(\"(network\\.proxy\\.[^\"]*)\",\\s*\"?(.*?)\"?\\);");
	private String m_strProfilePath = null;
	
	// reads profiles.ini in ffPath: the [ProfileN] section with Default=1, else the first
	public NetworkDirectFFProxySettings(String ffPath, String strIniName) throws IOException
	{
		List<Properties> profiles = new ArrayList<Properties>();
		Properties section = null;
		for (String line : Files.readAllLines(Paths.get(ffPath + "\\" + strIniName))) {
			line = line.trim();
			int iEquals = line.indexOf('=');
			if (line.startsWith("[")) {
				// Only [Profile...] headers open a section; [General] and other headers set
				// section to null, so their keys are skipped.
				section = line.startsWith("[Profile") ? new Properties() : null;
				if (section != null)
					profiles.add(section);
			}
			else if (section != null && iEquals > 0) {
				section.setProperty(line.substring(0, iEquals), line.substring(iEquals + 1));
			}
		}
		// With no profile section this throws IndexOutOfBoundsException; with no Default=1 the
		// first profile is kept.
		Properties profile = profiles.get(0);
		for (Properties p : profiles) {
			if ("1".equals(p.getProperty("Default"))) {
				profile = p;
				break;
			}
		}
		String strPath = profile.getProperty("Path");
		// Only IsRelative=1 joins Path onto ffPath; any other value takes Path as it is.
		m_strProfilePath = "1".equals(profile.getProperty("IsRelative")) ? ffPath + "\\" + strPath : strPath;
	}
	
	// the profile's network.proxy.* preferences from its prefs.js, each with its value
	public Properties getProxySettings() throws IOException
	{
		Properties settings = new Properties();
		for (String line : Files.readAllLines(Paths.get(m_strProfilePath + "\\prefs.js"))) {
			Matcher m = PROXY_PREF.matcher(line.trim());
			// Lines that don't match are dropped, and a later duplicate name overwrites the
			// earlier value.
			if (m.matches())
				settings.setProperty(m.group(1), m.group(2));
		}
		return settings;
	}
}
