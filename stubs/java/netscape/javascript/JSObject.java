// Stand-in for the browser's JavaScript window, which the Java plug-in's bridge hands to an applet.
// There is no browser here: a call of one of the page's JavaScript functions is printed, with its arguments.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String methodName, Object... args) {
		System.out.println("JavaScript " + methodName + Arrays.toString(args));
		return null;
	}
}
