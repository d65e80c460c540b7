/*
 * Stand-in for libnative_sample.so, the app's native face-landmark detector, because the real
 * detector can't be had here. It detects nothing: it reads the image size through
 * android.graphics.BitmapFactory (bounds only) and returns 77 x,y points of a fixed face laid out
 * in that image, or {-1, -1} when the size is unknown or not positive.
 * It uses no libm (the build links none), so sine/cosine and rounding are done here.
 */
#include <jni.h>

#define N_POINTS 77
#define PI 3.14159265358979323846

/* sin(t) by its Taylor series after reducing t to [-pi, pi]. */
static double stub_sin(double t)
{
    double term, sum;
    int n;

    while (t > PI)
        t -= 2.0 * PI;
    while (t < -PI)
        t += 2.0 * PI;
    term = t;
    sum = t;
    for (n = 1; n < 20; n++) {
        term *= -t * t / ((2.0 * n) * (2.0 * n + 1.0));
        sum += term;
    }
    return sum;
}

static double stub_cos(double t)
{
    return stub_sin(t + PI / 2.0);
}

static jint round_to_int(double v)
{
    return v >= 0.0 ? (jint)(v + 0.5) : -(jint)(-v + 0.5);
}

struct face {
    double cx, cy, fw, fh;
    jint *out;
};

/* Point i at face units (u, v): u across, v downwards, both -1..1 over the face outline. */
static void put(struct face *f, int i, double u, double v)
{
    f->out[2 * i] = round_to_int(f->cx + u * f->fw / 2.0);
    f->out[2 * i + 1] = round_to_int(f->cy + v * f->fh / 2.0);
}

static void put_eye(struct face *f, int i, double cu, double cv, double degrees)
{
    double t = degrees * PI / 180.0;

    put(f, i, cu + 0.2 * stub_cos(t), cv - 0.08 * stub_sin(t));
}

static void layout_face(struct face *f)
{
    static const double eye_left_deg[8] = { 0, 45, 90, 135, 180, 225, 270, 315 };
    static const double eye_right_deg[8] = { 180, 135, 90, 45, 0, -45, -90, -135 };
    static const double upper_u[5] = { -0.2, -0.1, 0.0, 0.1, 0.2 };
    static const double upper_v[5] = { 0.44, 0.41, 0.40, 0.41, 0.44 };
    static const double lower_u[5] = { 0.2, 0.1, 0.0, -0.1, -0.2 };
    static const double lower_v[5] = { 0.57, 0.61, 0.62, 0.61, 0.57 };
    int k;

    /* 0..15 jaw, left temple under the chin to the right temple */
    for (k = 0; k <= 15; k++) {
        double t = PI - k * PI / 15.0;
        put(f, k, stub_cos(t), stub_sin(t));
    }
    /* nose: tip, bridge, base */
    put(f, 16, 0.0, 0.15);
    put(f, 28, 0.0, -0.2);
    put(f, 29, 0.0, -0.05);
    for (k = 48; k <= 58; k++)
        put(f, k, -0.15 + 0.03 * (k - 48), 0.2);
    /* brows: 17..21 on the image's left, 22..27 on its right */
    for (k = 0; k <= 4; k++)
        put(f, 17 + k, -0.75 + 0.1375 * k, -0.45 - 0.07 * stub_sin(PI * k / 4.0));
    for (k = 0; k <= 5; k++)
        put(f, 22 + k, 0.2 + 0.11 * k, -0.45 - 0.07 * stub_sin(PI * k / 5.0));
    /* eyes: 30..37 left, 40..47 right, 38/39 centres */
    for (k = 0; k < 8; k++) {
        put_eye(f, 30 + k, -0.42, -0.25, eye_left_deg[k]);
        put_eye(f, 40 + k, 0.42, -0.25, eye_right_deg[k]);
    }
    put(f, 38, -0.42, -0.25);
    put(f, 39, 0.42, -0.25);
    /* lips: corners, outer upper, inner upper (right to left), inner lower, outer lower (right to left) */
    put(f, 59, -0.3, 0.5);
    put(f, 65, 0.3, 0.5);
    for (k = 0; k < 5; k++) {
        put(f, 60 + k, upper_u[k], upper_v[k]);
        put(f, 72 + k, lower_u[k], lower_v[k]);
    }
    for (k = 0; k < 3; k++) {
        put(f, 66 + k, 0.15 - 0.15 * k, 0.5);
        put(f, 69 + k, -0.15 + 0.15 * k, 0.5);
    }
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

/* Image size via BitmapFactory.decodeFile with inJustDecodeBounds; 0 x 0 on any failure. */
static void image_size(JNIEnv *env, jstring path, jint *width, jint *height)
{
    jclass factory, options_class;
    jmethodID init, decode;
    jfieldID bounds, out_w, out_h;
    jobject options, bitmap;

    *width = 0;
    *height = 0;
    if (path == NULL)
        return;
    factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    if (factory == NULL) {
        clear_exception(env);
        return;
    }
    options_class = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
    if (options_class == NULL) {
        clear_exception(env);
        return;
    }
    init = (*env)->GetMethodID(env, options_class, "<init>", "()V");
    decode = (*env)->GetStaticMethodID(env, factory, "decodeFile",
            "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
    bounds = (*env)->GetFieldID(env, options_class, "inJustDecodeBounds", "Z");
    out_w = (*env)->GetFieldID(env, options_class, "outWidth", "I");
    out_h = (*env)->GetFieldID(env, options_class, "outHeight", "I");
    if (init == NULL || decode == NULL || bounds == NULL || out_w == NULL || out_h == NULL) {
        clear_exception(env);
        return;
    }
    options = (*env)->NewObject(env, options_class, init);
    if (options == NULL) {
        clear_exception(env);
        return;
    }
    (*env)->SetBooleanField(env, options, bounds, JNI_TRUE);
    bitmap = (*env)->CallStaticObjectMethod(env, factory, decode, path, options);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (bitmap != NULL)
        (*env)->DeleteLocalRef(env, bitmap);
    *width = (*env)->GetIntField(env, options, out_w);
    *height = (*env)->GetIntField(env, options, out_h);
    (*env)->DeleteLocalRef(env, options);
}

JNIEXPORT jintArray JNICALL
Java_com_zentenia_appphotoeditor_FacialFeatureActivity_FindFaceLandmarks(JNIEnv *env, jobject thiz,
        jstring path)
{
    jint values[2 * N_POINTS];
    jint width, height;
    jintArray result;
    struct face f;

    (void)thiz;
    image_size(env, path, &width, &height);
    if (width <= 0 || height <= 0) {
        result = (*env)->NewIntArray(env, 2);
        if (result != NULL) {
            values[0] = -1;
            values[1] = -1;
            (*env)->SetIntArrayRegion(env, result, 0, 2, values);
        }
        return result;
    }

    f.cx = width / 2.0;
    f.cy = 0.52 * height;
    f.fw = 0.5 * width < 0.6 * height ? 0.5 * width : 0.6 * height;
    f.fh = 1.25 * f.fw;
    f.out = values;
    layout_face(&f);

    result = (*env)->NewIntArray(env, 2 * N_POINTS);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, 2 * N_POINTS, values);
    return result;
}
