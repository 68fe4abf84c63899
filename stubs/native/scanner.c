/*
 * Stand-in for the scanner's two native libraries, which can't be had: libScanner.so (the JNI
 * methods that com.scanlibrary.ScanActivity declares: getPoints, getScannedBitmap, getGrayBitmap,
 * getBWBitmap, getMagicColorBitmap) and libopencv_java3.so (OpenCV, which the scanner is built
 * on). The build compiles this file with the machine's gcc against the JDK's JNI headers into
 * both: built with -DOPENCV_JAVA3 it holds nothing, as ScanActivity only loads that library;
 * otherwise each JNI method hands its call on to the plain-Java class
 * com.dormera.stub.scanner.NativeScanner (stubs/native), which does the work on the pixels of the
 * framework's Bitmap. FindClass in a native method looks in the class loader of the class
 * that declares the method, so under Robolectric it finds that class in the app's sandbox.
 */
#include <jni.h>

#ifdef OPENCV_JAVA3

/* OpenCV's library: loaded, never called. */
JNIEXPORT jint JNICALL opencv_java3_stand_in(void) {
    return 3;
}

#else

#define STAND_IN "com/dormera/stub/scanner/NativeScanner"
#define BITMAP "Landroid/graphics/Bitmap;"

/* Calls the stand-in's static method of the given name and signature. */
static jobject call(JNIEnv *env, const char *name, const char *signature, const jvalue *args) {
    jclass standIn = (*env)->FindClass(env, STAND_IN);
    if (standIn == NULL) {
        return NULL;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, standIn, name, signature);
    if (method == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethodA(env, standIn, method, args);
}

JNIEXPORT jfloatArray JNICALL Java_com_scanlibrary_ScanActivity_getPoints(JNIEnv *env, jobject thiz, jobject bitmap) {
    jvalue args[1];
    args[0].l = bitmap;
    return (jfloatArray) call(env, "getPoints", "(" BITMAP ")[F", args);
}

JNIEXPORT jobject JNICALL Java_com_scanlibrary_ScanActivity_getScannedBitmap(JNIEnv *env, jobject thiz, jobject bitmap,
        jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloat x4, jfloat y4) {
    jvalue args[9];
    args[0].l = bitmap;
    args[1].f = x1;
    args[2].f = y1;
    args[3].f = x2;
    args[4].f = y2;
    args[5].f = x3;
    args[6].f = y3;
    args[7].f = x4;
    args[8].f = y4;
    return call(env, "getScannedBitmap", "(" BITMAP "FFFFFFFF)" BITMAP, args);
}

JNIEXPORT jobject JNICALL Java_com_scanlibrary_ScanActivity_getGrayBitmap(JNIEnv *env, jobject thiz, jobject bitmap) {
    jvalue args[1];
    args[0].l = bitmap;
    return call(env, "getGrayBitmap", "(" BITMAP ")" BITMAP, args);
}

JNIEXPORT jobject JNICALL Java_com_scanlibrary_ScanActivity_getBWBitmap(JNIEnv *env, jobject thiz, jobject bitmap) {
    jvalue args[1];
    args[0].l = bitmap;
    return call(env, "getBWBitmap", "(" BITMAP ")" BITMAP, args);
}

JNIEXPORT jobject JNICALL Java_com_scanlibrary_ScanActivity_getMagicColorBitmap(JNIEnv *env, jobject thiz, jobject bitmap) {
    jvalue args[1];
    args[0].l = bitmap;
    return call(env, "getMagicColorBitmap", "(" BITMAP ")" BITMAP, args);
}

#endif
