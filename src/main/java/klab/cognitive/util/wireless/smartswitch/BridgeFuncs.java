/*
 * Loads the NativeFuncs native library and then calls its init_funcs entry point; the library must
 * be loaded before the native method is called.
 */
package klab.cognitive.util.wireless.smartswitch;

public final class BridgeFuncs {
	public static void init(){
		System.loadLibrary("NativeFuncs");
		init_funcs();
	}
	public static void finish(){
	}
	
	private static final native void init_funcs();
	
}
