/*
 * Stand-in for the SDK's native library libm4399OperateSDKNative.so, which can't be had. The Java
 * code declares no native method; SdkInitializer only checks that the library loads. Built by
 * pom.xml with gcc and found through java.library.path.
 */
