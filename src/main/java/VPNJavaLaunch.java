/*
 * An applet that lets page script drive the native VPN client through NativeJNI. init creates
 * NativeJNI, gives it the page window for callbacks, and initializes the native library; only if
 * that succeeds does it read the vs_* parameters and act on startVPN_flag. Each native-backed
 * method except DetectFFProxySetting first checks g_isDLLInit and, if it is false, only logs,
 * returning 0 or an empty string where a value is expected. Native exceptions are printed, not
 * passed on, so script callers get these defaults instead of errors.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

public class VPNJavaLaunch extends Applet{
	/**
	 * This holds the same name as NativeJNI.JNIDLL, not NativeJNI.ComDLL.
	 */
	public static final String ComDLL = "VPNJavaLaunch.dll";
		// 1 IE浏览器使用Java，2 FireFox
	public static final int VPN_FLAG_CLIENT_ACTIVEX_IE = 0;
	public static final int VPN_FLAG_CLIENT_JAVA_IE = 1;
	public static final int VPN_FLAG_CLIENT_JAVA_FIREFOX = 2;
		//vpn_status
	public static final int VPN_STATUS_CONNECTED = 2;
	public NativeJNI nativeJNI = null;
	/**
	 * Stays false if the library load or DLLInitialize failed, which turns the wrappers into
	 * logging no-ops.
	 */
	boolean g_isDLLInit = false;
	private JSObject jsobj = null;
	private String m_strVSAddr = null;
	private int m_iVSPort = 0;
	private String m_strSession = null;
	private String m_strURL = null;
	private int m_ibrowsertype_Flag = 0;
	private int m_istartVPN_flag = 0;
	/**
	 * These defaults apply when vs_version or vs_language is absent; they go only to the native
	 * DetectAndInstall.
	 */
	private String m_strVersion = "9.0.0.0";
	private String m_strLanguage = "english";
	

	public void init(){
		try{ 
			System.out.println("init()");
			// Creating the instance runs NativeJNI's static initializer first, so by this point
			// the library has been copied and loaded, or the load has failed.
			nativeJNI = new NativeJNI();
			
			jsobj = JSObject.getWindow(this);
			nativeJNI.jsobj = jsobj;
			
			// If the library did not load, this throws UnsatisfiedLinkError, which the outer catch
			// takes, and g_isDLLInit stays false.
			g_isDLLInit = nativeJNI.DLLInitialize();
			if (g_isDLLInit){
				System.out.println("native dll init() success");
				m_strVSAddr = this.getParameter("vs_addr");
				// A missing or non-numeric vs_port, vs_flag or startVPN_flag throws
				// NumberFormatException into the outer catch after g_isDLLInit is already true, so
				// the fields read so far stay in use.
				m_iVSPort = Integer.parseInt(this.getParameter("vs_port"));
				m_strSession = this.getParameter("vs_session");
				m_strURL = this.getParameter("vs_url");
				if (this.getParameter("vs_version") != null) m_strVersion = this.getParameter("vs_version");
				if (this.getParameter("vs_language") != null) m_strLanguage = this.getParameter("vs_language");
				//the browser type
				m_ibrowsertype_Flag = Integer.parseInt(this.getParameter("vs_flag"));
				m_istartVPN_flag = Integer.parseInt(this.getParameter("startVPN_flag"));					
				System.out.println("native dll m_istartVPN_flag: " + m_istartVPN_flag);
				// A value of 0 stops the VPN, 1 always runs detect-and-install, and 2 runs it only
				// when the native status equals VPN_STATUS_CONNECTED; any other value does
				// nothing.
				if (m_istartVPN_flag == 0)
				{
					this.StopVPN();
				}
				else if (m_istartVPN_flag == 2)
				{
					try{
						if(nativeJNI.GetVPNStatus() == VPN_STATUS_CONNECTED)
						{
							this.DetectAndInstall(m_strVSAddr, m_iVSPort, m_strSession, m_strURL, m_ibrowsertype_Flag);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (m_istartVPN_flag == 1)
				{
					this.DetectAndInstall(m_strVSAddr, m_iVSPort, m_strSession, m_strURL, m_ibrowsertype_Flag);
				}
			}
			else
			{
				System.out.println("native dll init() failed");
			}
		}catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public void start(){System.out.println("start()");}
	public void stop(){System.out.println("stop()");}
	/**
	 * If init never created nativeJNI, the resulting NullPointerException lands in the catch
	 * below.
	 */
	public void destroy(){
		try{ 
			System.out.println("destroy()");
			nativeJNI.DLLUninitialize();
			System.gc();
		}
		catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the proxy string captured when NativeJNI loaded, together with the flag and gateway
	 * address; this method relies on callers to check g_isDLLInit, as DetectAndInstall does.
	 */
	public void DetectFFProxySetting(int browserType,String vsAddr){
		System.out.println("Start to DetectFFProxySetting");
		String strFFProxySetting = nativeJNI.GetFireFoxProxySetting();	
		System.out.println("Firefox proxy setting: " + strFFProxySetting);
		try{
			nativeJNI.SaveFFProxySetting(browserType, strFFProxySetting, vsAddr);
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * The version comes from the caller here, not from m_strVersion.
	 */
	public void StartVPN(final String vsAddr, final int vsPort, final String session, final String url, String strversion, long ibrowsertype_Flag){
		System.out.println("applet StartVPN()");
		if (g_isDLLInit){
			try{
				nativeJNI.StartVPN(vsAddr, vsPort, session, url, strversion, ibrowsertype_Flag);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before StartVPN");
	}
	
	public void DetectAndInstall(final String vsAddr, final int vsPort, final String session, final String url, final int ibrowsertype_Flag){
		System.out.println("applet DetectAndInstall(), flag:" + ibrowsertype_Flag);
		if (g_isDLLInit){
			// Proxy capture runs before installation, and a failure in it is logged while
			// installation still goes ahead.
			if (ibrowsertype_Flag == VPN_FLAG_CLIENT_JAVA_FIREFOX) { 
				System.out.println("applet start to detect firefox");
					try{
						DetectFFProxySetting(ibrowsertype_Flag, vsAddr);
					}catch( Exception e ){
						e.printStackTrace();
					}
			}
			try{
				// The int flag widens to the long the native method takes.
				nativeJNI.DetectAndInstall(vsAddr, vsPort, session, url, m_strVersion, m_strLanguage, ibrowsertype_Flag);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before DetectAndInstall");
	}
	
	/**
	 * Returns 0 when not initialized or when the native call throws, which callers cannot tell
	 * apart from a native status of 0.
	 */
	public long GetVPNStatus(){
		long iRet = 0;
		if (g_isDLLInit){
			try{
				iRet = nativeJNI.GetVPNStatus();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before GetVPNStatus");
		return iRet;
	}
	/**
	 * Falls back to an empty string in the same cases.
	 */
	public String GetVPNStatusString(int iStatus){
		System.out.println("applet GetVPNStatusString() iStatus is " + iStatus);
		String strRet = "";
		if (g_isDLLInit){
			try{
				strRet = nativeJNI.GetVPNStatusString(iStatus);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before GetVPNStatusString");
		System.out.println("status is " + strRet);
		return strRet;
	}
	public String GetUILanguage(String strSection, String strKey){
		System.out.println("applet GetUILanguage()");
		System.out.println("applet GetUILanguage() section is " + strSection + " key is " + strKey);
		String strRet = "";
		if (g_isDLLInit){
			try{
				strRet = nativeJNI.GetUILanguage(strSection, strKey);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before GetUILanguage");
		System.out.println("status is " + strRet);
		return strRet;
	}
	public void StopVPN(){
		System.out.println("applet StopVPN()");
		if (g_isDLLInit){
			try{
				nativeJNI.StopVPN();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before StopVPN");
	}
	/**
	 * The flag is passed through unchanged.
	 */
	public void BrowserExitNotify(int iflag)
	{
		System.out.println("applet BrowserExitNotify()"); 
		if (g_isDLLInit){
			try{
				nativeJNI.BrowserExitNotify(iflag);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.out.println("Failed to init before BrowserExitNotify");
	}
	/**
	 * Gives script a numeric 1 or 0 to test before calling the other methods.
	 */
	public int CheckInit(){
		if (g_isDLLInit){
			return 1;
		}
		else
			return 0;
	}
}
