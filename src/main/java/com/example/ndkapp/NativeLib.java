/*
 * Loads the "native-lib" library the first time the class is used and declares its static entry
 * points. These are a store of named string globals, page rendering to HTML, and calls that run
 * script files or text.
 */
package com.example.ndkapp;

public class NativeLib {

    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public static native String SetGlobal(String szName,String szValue);
    public static native String GetGlobal(String szName);
    public static native String LoadSilkPage(String filename);
    public static native String RunSilkFile(String filename);
    public static native String RunSilk(String silkstr);
}
