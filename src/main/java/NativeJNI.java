/*
 * Copies the bundled native files into java.io.tmpdir and loads the JNI library from there, all in
 * the static initializer, which also keeps the browser proxy settings read from profiles.ini under
 * user.home. The native methods resolve against that loaded library, so if loading failed they
 * throw UnsatisfiedLinkError when called. GetFireFoxProxySetting hands back the captured proxy
 * string, and jsobj must be set by the caller before any script callback.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import netscape.javascript.JSObject;

public class NativeJNI {
	
	//Native 函数声明
	public native boolean DLLInitialize();	//dll初始化
	public native void DLLUninitialize();	//dll卸载
	public native void DetectAndInstall(String vsAddr, int vsPort, String session, String url, String strVersion, String strLanguage, long ibrowsertype_Flag);
	public native void UninstallVPN();
	public native void StartVPN(String vsAddr, int vsPort, String session, String url, String strVersion, long ibrowsertype_Flag);
	public native void StopVPN();
	public native long GetVPNStatus();
	public native String GetVPNStatusString(int iStatus);
	public native String GetUILanguage(String strSection, String strKey);
	public native void BrowserExitNotify(int nFlag);
	public native void SaveFFProxySetting(int nFlag,String strProxySetting, String strAddress);
	
	//静态变量
	private static final String JNIDLL = "VPNJavaLaunch.dll";
	private static final String ComDLL = "VPNLaunch.dll";
	private static final String AIMInit = "VPNInit.exe";
	private static String strStatus = "";
	private static String strInfo = "";
	
	public JSObject jsobj = null;
	
	public static String m_strFireFoxProxySetting = "";
	
	private void NotifyWebJS()
	{
		jsobj.call("ShowInformation", strStatus, strInfo);
	}
	
	// read the Firefox proxy settings, copy the bundled native files to the temp dir and load the JNI dll
	static 
	{
		try{
			System.out.println("NativeJNI static init");
			
			// File names are appended to this value with no separator added, so the value is
			// expected to end in one.
			String strtmpdir = System.getProperty("java.io.tmpdir");
			if(strtmpdir==null||strtmpdir.length()==0){
				System.out.println("java.io.tmpdir is null");
				throw new RuntimeException("java.io.tmpdir is null");
			}
			File fp =new File(strtmpdir);
			fp.mkdirs();
			
			// The backslash separators tie this path to Windows; where profiles.ini is not found,
			// m_strFireFoxProxySetting stays empty.
			String ffPath =  System.getProperty("user.home")+"\\Application Data\\Mozilla\\Firefox";
			System.out.println("Firefox path: " + ffPath);
			try {
				File ffPro=new File(ffPath+"\\profiles.ini");
				if( ffPro.exists()){
					System.out.println(ffPath + " exist");
					// The parsed settings are kept in their toString form, which is what later
					// reaches SaveFFProxySetting.
					NetworkDirectFFProxySettings ndffps = new NetworkDirectFFProxySettings(ffPath,"profiles.ini");
					m_strFireFoxProxySetting = ndffps.getProxySettings().toString();
				} else {
					System.out.println(ffPath + " not exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// getResource resolves the name relative to VPNJavaLaunch's package and returns null
			// if it is missing; openStream then throws, and the outer catch skips every later copy
			// and the library load.
			InputStream inputComDLL = VPNJavaLaunch.class.getResource(ComDLL).openStream();
			File fileComDLL = new File(strtmpdir + ComDLL); 
			System.out.println(strtmpdir + ComDLL);
			// An earlier copy is removed first, so each class load writes a fresh file.
			if (fileComDLL.exists())
			{
				System.out.println("NativeJNI delete existing file");
				fileComDLL.delete();
			}
			FileOutputStream fileComOut = new FileOutputStream(fileComDLL);
			// Each chunk holds up to 8192 bytes, and only numBytesRead of them are written,
			// because the last read is usually short; the loop stops when read returns -1.
			byte[] buffer = new byte[8192];
			int numBytesRead = inputComDLL.read(buffer);
			while (numBytesRead != -1)
			{
				fileComOut.write(buffer, 0, numBytesRead);	
				numBytesRead = inputComDLL.read(buffer);
			}
			fileComOut.close();
			inputComDLL.close();
			
			InputStream inputJNIDLL = VPNJavaLaunch.class.getResource(JNIDLL).openStream();
			File fileJNIDLL = new File(strtmpdir + JNIDLL); 
			if (fileJNIDLL.exists())
			{
				System.out.println("NativeJNI delete existing file");
				fileJNIDLL.delete();
			}
			FileOutputStream fileJNIOut = new FileOutputStream(fileJNIDLL);
			byte[] buffer_jni = new byte[8192];
			int numBytesRead_jni = inputJNIDLL.read(buffer_jni);
			while (numBytesRead_jni != -1)
			{
				fileJNIOut.write(buffer_jni, 0, numBytesRead_jni);	
				numBytesRead_jni = inputJNIDLL.read(buffer_jni);
			}
			fileJNIOut.close();
			inputJNIDLL.close();
			
			//write VPNInit.exe
			InputStream inputAIMInit = VPNJavaLaunch.class.getResource(AIMInit).openStream();
			File fileAIMInit = new File(strtmpdir + AIMInit); 
			{
				if( fileAIMInit.exists()){
					System.out.println("NativeJNI delete existing file");
					fileAIMInit.delete();
				}
				FileOutputStream fileAIMOut =  new FileOutputStream(fileAIMInit);
				byte[] buffer_aim = new byte[8192];
				// This reuses the counter from the first copy, which is -1 at this point and is
				// overwritten at once.
				numBytesRead = inputAIMInit.read(buffer_aim);
				while (numBytesRead != -1)
				{
					fileAIMOut.write(buffer_aim, 0, numBytesRead);	
					numBytesRead = inputAIMInit.read(buffer_aim);
				}
				fileAIMOut.close();
			}
			inputAIMInit.close();	
			
			//load dll
			try{
				// A failed load is only logged, so the class still initializes and the first
				// native call throws UnsatisfiedLinkError.
				System.load(fileJNIDLL.getPath());
			}
			catch(Exception | UnsatisfiedLinkError e)
			{
				System.out.println("Load dll failed");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value captured at class load rather than a fresh read; it is empty if
	 * profiles.ini was absent or could not be parsed.
	 */
	public String GetFireFoxProxySetting(){
		return m_strFireFoxProxySetting;
	}
}
