/*
 * Stand-in for the app's native engine, the library native-lib behind NativeLib: not the engine itself.
 * It keeps the globals, gives a page's file from the folder that the global curdir names as its HTML,
 * and runs scripts of one statement a line: "name=value" sets a global; "name argument" calls
 * the method name(String) of the class that the global javaClassName names, on its static field mActivity.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct global { char *name, *value; struct global *next; } global;
static global *globals;

static global *find_global(const char *name) {
    for (global *g = globals; g; g = g->next) if (!strcmp(g->name, name)) return g;
    return NULL;
}

static void set_global(const char *name, const char *value) {
    global *g = find_global(name);
    if (!g) {
        g = calloc(1, sizeof *g);
        g->name = strdup(name);
        g->next = globals;
        globals = g;
    }
    free(g->value);
    g->value = strdup(value);
}

static const char *get_global(const char *name) {
    global *g = find_global(name);
    return g ? g->value : "";
}

/* the text of file, its query left off, in the folder curdir; NULL when there is no such file */
static char *read_file(const char *file) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%.*s", get_global("curdir"), (int) strcspn(file, "?"), file);
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *text = malloc(size + 1);
    text[fread(text, 1, size, f)] = 0;
    fclose(f);
    return text;
}

/* calls the app's method name(String); 0 when there is no such method */
static int call_app(JNIEnv *env, const char *name, const char *arg) {
    jclass app = (*env)->FindClass(env, get_global("javaClassName"));
    jfieldID field = app ? (*env)->GetStaticFieldID(env, app, "mActivity", "Landroid/app/Activity;") : NULL;
    jmethodID method = field ? (*env)->GetMethodID(env, app, name, "(Ljava/lang/String;)V") : NULL;
    if (!method) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jobject activity = (*env)->GetStaticObjectField(env, app, field);
    (*env)->CallVoidMethod(env, activity, method, (*env)->NewStringUTF(env, arg));
    return 1;
}

/* runs text (and frees it); the number of statements run, or NULL when the app threw */
static jstring run_silk(JNIEnv *env, char *text) {
    int count = 0;
    char *save, result[16];
    for (char *line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
        size_t length = strcspn(line, "= ");
        char *rest = line[length] ? line + length + 1 : line + length;
        char separator = line[length];
        line[length] = 0;
        if (separator == '=') {
            set_global(line, rest);
            count++;
        } else if (length > 0) {
            count += call_app(env, line, rest);
            if ((*env)->ExceptionCheck(env)) break;
        }
    }
    free(text);
    if ((*env)->ExceptionCheck(env)) return NULL;
    snprintf(result, sizeof result, "%d", count);
    return (*env)->NewStringUTF(env, result);
}

static char *chars(JNIEnv *env, jstring s) {
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

JNIEXPORT jstring JNICALL Java_com_example_ndkapp_NativeLib_SetGlobal(JNIEnv *env, jclass c, jstring name, jstring value) {
    char *n = chars(env, name), *v = chars(env, value);
    set_global(n, v);
    free(n);
    free(v);
    return value;
}

JNIEXPORT jstring JNICALL Java_com_example_ndkapp_NativeLib_GetGlobal(JNIEnv *env, jclass c, jstring name) {
    char *n = chars(env, name);
    jstring value = (*env)->NewStringUTF(env, get_global(n));
    free(n);
    return value;
}

JNIEXPORT jstring JNICALL Java_com_example_ndkapp_NativeLib_LoadSilkPage(JNIEnv *env, jclass c, jstring filename) {
    char *file = chars(env, filename), *text = read_file(file);
    jstring page = (*env)->NewStringUTF(env, text ? text : "");
    free(file);
    free(text);
    return page;
}

JNIEXPORT jstring JNICALL Java_com_example_ndkapp_NativeLib_RunSilkFile(JNIEnv *env, jclass c, jstring filename) {
    char *file = chars(env, filename), *text = read_file(file);
    free(file);
    return text ? run_silk(env, text) : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_example_ndkapp_NativeLib_RunSilk(JNIEnv *env, jclass c, jstring silkstr) {
    return run_silk(env, chars(env, silkstr));
}
