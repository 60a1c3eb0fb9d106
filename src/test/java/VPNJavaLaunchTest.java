/*
 * Runs VPNJavaLaunch with an AppletHost stub and checks it through GetVPNStatus and through
 * captured standard output, where JSObject prints each JavaScript call the applet makes to the
 * page. One output buffer is shared by all tests, so tests reset it where a check must see only
 * later output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// the applet on the native client's stand-in, with AppletHost as its stub; surefire sets java.io.tmpdir and user.home
class VPNJavaLaunchTest {
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	// Firefox's files are made before NativeJNI loads; what the applet and the page's stand-in print is kept
	@BeforeAll
	static void firefoxAndOutput() throws Exception {
		String ffPath = System.getProperty("user.home") + "\\Application Data\\Mozilla\\Firefox";
		Files.writeString(Path.of(ffPath + "\\profiles.ini"), "[Profile0]\nIsRelative=1\nPath=p\n");
		Files.writeString(Path.of(ffPath + "\\p\\prefs.js"), "user_pref(\"network.proxy.type\", 1);\n");
		// Autoflush makes each println reach the buffer before the assertions read it.
		System.setOut(new PrintStream(out, true));
	}

	/**
	 * Only vs_port and startVPN_flag vary between tests; the other params are fixed.
	 */
	static VPNJavaLaunch applet(String vsPort, String startVPNFlag) {
		VPNJavaLaunch applet = new VPNJavaLaunch();
		applet.setStub(new AppletHost("vs_addr=127.0.0.1", "vs_port=" + vsPort, "vs_session=s1", "vs_url=http://127.0.0.1/client",
				"vs_version=9.0.0.0", "vs_language=english", "vs_flag=2", "startVPN_flag=" + startVPNFlag));
		applet.init();
		return applet;
	}

	@Test
	void startUpInstallsAndConnectsWithFirefoxProxy() {
		assertEquals(2, applet("8443", "1").GetVPNStatus());
		assertTrue(out.toString().contains("Firefox proxy setting: {network.proxy.type=1}"));
		assertTrue(out.toString().contains("JavaScript ShowInformation[Connected, 127.0.0.1:8443]"));
	}

	@Test
	void startUpStopsOrInstallsOnlyWhenConnected() {
		assertEquals(0, applet("8443", "0").GetVPNStatus());
		out.reset();
		assertEquals(0, applet("8443", "2").GetVPNStatus());
		assertFalse(out.toString().contains("DetectAndInstall"));
		applet("8443", "1");
		// Reset so the check below sees only the flag-2 applet's output.
		out.reset();
		applet("8443", "2");
		assertTrue(out.toString().contains("DetectAndInstall"));
	}

	@Test
	void pageStartsAndStopsTheVPN() {
		VPNJavaLaunch applet = applet("8443", "0");
		applet.StartVPN("127.0.0.1", 443, "s1", "http://127.0.0.1/client", "9.0.0.0", 2);
		assertEquals(2, applet.GetVPNStatus());
		assertTrue(out.toString().contains("JavaScript ShowInformation[Connected, 127.0.0.1:443]"));
		applet.StopVPN();
		assertEquals(0, applet.GetVPNStatus());
		assertTrue(out.toString().contains("JavaScript ShowInformation[Disconnected, 127.0.0.1:443]"));
		// A second call with port 444 is expected to connect again after the stop.
		applet.DetectAndInstall("127.0.0.1", 444, "s1", "http://127.0.0.1/client", 1);
		assertTrue(out.toString().contains("JavaScript ShowInformation[Connected, 127.0.0.1:444]"));
	}

	@Test
	void pageQueriesThenUnload() {
		VPNJavaLaunch applet = applet("8443", "1");
		assertEquals(1, applet.CheckInit());
		assertEquals("Connected", applet.GetVPNStatusString(2));
		assertEquals("Unknown", applet.GetVPNStatusString(7));
		assertEquals("Connect", applet.GetUILanguage("Menu", "Connect"));
		applet.BrowserExitNotify(1);
		applet.stop();
		applet.destroy();
		assertEquals(0, applet.GetVPNStatus());
	}

	@Test
	void badPortAndCallBeforeInit() {
		applet("8443", "0");
		// A port that is not a number leaves the status at 0.
		assertEquals(0, applet("x", "1").GetVPNStatus());
		// No setStub or init, so StopVPN prints the failure message and CheckInit returns 0.
		VPNJavaLaunch notInit = new VPNJavaLaunch();
		notInit.StopVPN();
		assertEquals(0, notInit.CheckInit());
		assertTrue(out.toString().contains("Failed to init before StopVPN"));
	}
}
