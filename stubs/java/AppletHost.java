// The start, a stand-in for the browser that loads the applet from the portal's page: its arguments
// (name=value ...) are the <applet> tag's <param>s, which it answers as the applet's AppletStub;
// each line on standard input is one call of the page's JavaScript: a public method's name and its
// arguments, separated by spaces. At the end of input the page goes: stop() and destroy().
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub {
	private final Map<String, String> params = new HashMap<String, String>();

	public AppletHost(String... args) {
		for (String arg : args) {
			int equals = arg.indexOf('=');
			params.put(arg.substring(0, equals), arg.substring(equals + 1));
		}
	}

	public String getParameter(String name) { return params.get(name); }
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) {}

	public static void main(String[] args) throws Exception {
		VPNJavaLaunch applet = new VPNJavaLaunch();
		applet.setStub(new AppletHost(args));
		applet.init();
		applet.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split(" +");
			try {
				Method method = find(words[0], words.length - 1);
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < values.length; i++)
					values[i] = types[i] == int.class ? Integer.valueOf(words[i + 1]) : types[i] == long.class ? Long.valueOf(words[i + 1]) : words[i + 1];
				Object result = method.invoke(applet, values);
				if (method.getReturnType() != void.class)
					System.out.println(words[0] + " returned " + result);
			} catch (Exception e) {
				System.out.println("AppletHost: " + e);
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	private static Method find(String name, int argCount) throws NoSuchMethodException {
		for (Method method : VPNJavaLaunch.class.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == argCount)
				return method;
		throw new NoSuchMethodException(name + " with " + argCount + " arguments");
	}
}
