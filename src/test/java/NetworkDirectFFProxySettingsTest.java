/*
 * Writes profiles.ini and prefs.js into a JUnit temp directory and checks which profile is chosen
 * and which preferences come back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkDirectFFProxySettingsTest {
	@TempDir
	Path dir;

	// of two profiles the default one is read, here one outside ffPath (IsRelative=0), and only its network.proxy.* prefs come back
	@Test
	void readsProxyPrefsOfTheDefaultProfile() throws Exception {
		// Where backslash is not a path separator, ffPath + "\\profiles.ini" names one file
		// directly in dir, so no Firefox directory has to exist; the class builds the same string.
		String ffPath = dir + "/Firefox";
		String profile = dir + "/elsewhere";
		// Profile0 comes first, but Profile1 carries Default=1 and must win.
		Files.writeString(Path.of(ffPath + "\\profiles.ini"), "[General]\nStartWithLastProfile=1\n\n[Profile0]\nIsRelative=1\nPath=other\n\n[Profile1]\nIsRelative=0\nPath=" + profile + "\nDefault=1\n");
		// browser.startup.page must be filtered out; the unquoted port comes back as the string
		// "3128".
		Files.writeString(Path.of(profile + "\\prefs.js"), "user_pref(\"browser.startup.page\", 1);\nuser_pref(\"network.proxy.http\", \"proxy.example\");\nuser_pref(\"network.proxy.http_port\", 3128);\n");
		Properties expected = new Properties();
		expected.setProperty("network.proxy.http", "proxy.example");
		expected.setProperty("network.proxy.http_port", "3128");
		assertEquals(expected, new NetworkDirectFFProxySettings(ffPath, "profiles.ini").getProxySettings());
	}
}
