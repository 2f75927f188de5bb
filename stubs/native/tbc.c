/*
 * Stands in for libtbc, the native library behind cn.belmeria.Xkey (client half of two-party SM2),
 * cn.belmeria.MKeyStore (cooperative key store) and com.zenlara.utils.PinUtil (PIN-keyed wrap).
 * Each JNI function only forwards its arguments (without the receiver) to the static method of the
 * same name in the Java class stubs.tbc.Tbc, which does all the work.
 */
#include <jni.h>

#define S "Ljava/lang/String;"

static jmethodID tbc(JNIEnv *e, jclass *c, const char *name, const char *sig) {
	*c = (*e)->FindClass(e, "stubs/tbc/Tbc");
	return *c ? (*e)->GetStaticMethodID(e, *c, name, sig) : NULL;
}

/* On a missing class or method the Java exception stays pending and is thrown on return. */
#define STR(name, sig, ...) { jclass cls_; jmethodID m_ = tbc(e, &cls_, name, sig); \
	return m_ ? (jstring) (*e)->CallStaticObjectMethod(e, cls_, m_, ##__VA_ARGS__) : NULL; }
#define LONG(name, sig, ...) { jclass cls_; jmethodID m_ = tbc(e, &cls_, name, sig); \
	return m_ ? (*e)->CallStaticLongMethod(e, cls_, m_, ##__VA_ARGS__) : 0; }

/* cn.belmeria.Xkey */
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_buildP1(JNIEnv *e, jobject o, jlong h)
	STR("buildP1", "(J)" S, h)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_setP2(JNIEnv *e, jobject o, jlong h, jstring p2)
	STR("setP2", "(J" S ")" S, h, p2)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_genPP1(JNIEnv *e, jobject o, jlong h)
	STR("genPP1", "(J)" S, h)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_exportXkey(JNIEnv *e, jobject o, jlong h)
	STR("exportXkey", "(J)" S, h)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_xkeyImport(JNIEnv *e, jobject o, jlong h, jstring x)
	STR("xkeyImport", "(J" S ")" S, h, x)
JNIEXPORT jlong JNICALL Java_cn_belmeria_Xkey_init(JNIEnv *e, jobject o)
	LONG("init", "()J")
JNIEXPORT jlong JNICALL Java_cn_belmeria_Xkey_initOrigin(JNIEnv *e, jobject o)
	LONG("initOrigin", "()J")
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_sign3(JNIEnv *e, jobject o, jlong h, jstring d)
	STR("sign3", "(J" S ")" S, h, d)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_sign5(JNIEnv *e, jobject o, jlong h, jstring d)
	STR("sign5", "(J" S ")" S, h, d)
JNIEXPORT jlong JNICALL Java_cn_belmeria_Xkey_xkey_1release(JNIEnv *e, jobject o, jlong h)
	LONG("xkey_release", "(J)J", h)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_decInit(JNIEnv *e, jobject o, jlong h, jbyteArray c)
	STR("decInit", "(J[B)" S, h, c)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_decFinal(JNIEnv *e, jobject o, jlong h, jbyteArray c, jstring t2)
	STR("decFinal", "(J[B" S ")" S, h, c, t2)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_xkeyProcess(JNIEnv *e, jobject o, jbyteArray d, jint n)
	STR("xkeyProcess", "([BI)" S, d, n)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_xkey_1getpublickey(JNIEnv *e, jobject o, jlong h)
	STR("xkey_getpublickey", "(J)" S, h)
JNIEXPORT jstring JNICALL Java_cn_belmeria_Xkey_symm(JNIEnv *e, jobject o, jbyteArray a, jlong al,
		jbyteArray b, jlong bl, jbyteArray c, jlong cl, jstring s, jlong sl)
	STR("symm", "([BJ[BJ[BJ" S "J)" S, a, al, b, bl, c, cl, s, sl)

/* cn.belmeria.MKeyStore */
JNIEXPORT jstring JNICALL Java_cn_belmeria_MKeyStore_getMkey(JNIEnv *e, jobject o, jint i, jstring k, jstring p)
	STR("getMkey", "(I" S S ")" S, i, k, p)
JNIEXPORT jstring JNICALL Java_cn_belmeria_MKeyStore_saveMkey(JNIEnv *e, jobject o, jstring x, jbyteArray pub,
		jstring k, jstring p)
	STR("saveMkey", "(" S "[B" S S ")" S, x, pub, k, p)
JNIEXPORT jstring JNICALL Java_cn_belmeria_MKeyStore_setDbPath(JNIEnv *e, jobject o, jstring path)
	STR("setDbPath", "(" S ")" S, path)

/* com.zenlara.utils.PinUtil */
JNIEXPORT jstring JNICALL Java_com_zenlara_utils_PinUtil_decryptPriKey(JNIEnv *e, jclass k, jbyteArray d, jint n, jstring h)
	STR("decryptPriKey", "([BI" S ")" S, d, n, h)
JNIEXPORT jstring JNICALL Java_com_zenlara_utils_PinUtil_encryptPriKey(JNIEnv *e, jclass k, jstring d, jint n, jstring h)
	STR("encryptPriKey", "(" S "I" S ")" S, d, n, h)
