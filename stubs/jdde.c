/*
 * Stand-in for jdde.dll, the native half of amip.DdeJniWrapper, where there is no Windows DDE.
 * Each DDE service name N is a Unix socket /tmp/dde-N that carries lines of text; the media player
 * is the service "player".
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <unistd.h>

static JavaVM *vm;
static jclass wrapper;
static jobject window;
static int server = -1;
static struct sockaddr_un served;

static struct sockaddr_un address(const char *name) {
    struct sockaddr_un a = { AF_UNIX };
    snprintf(a.sun_path, sizeof a.sun_path, "/tmp/dde-%s", name);
    return a;
}

/* Writes "verb data" to the player; the connection, or -1 when no player is there. */
static int tell_player(JNIEnv *env, const char *verb, jstring data) {
    struct sockaddr_un a = address("player");
    int fd = socket(AF_UNIX, SOCK_STREAM, 0);
    if (connect(fd, (struct sockaddr *) &a, sizeof a) != 0) {
        perror(a.sun_path);
        close(fd);
        return -1;
    }
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    dprintf(fd, "%s %s\n", verb, text);
    (*env)->ReleaseStringUTFChars(env, data, text);
    return fd;
}

/* Hands every line that a connection sends to DdeJniWrapper.execCommand, until uninit. */
static void *serve(void *listening) {
    int fd = (int) (long) listening, client;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    jmethodID exec = (*env)->GetStaticMethodID(env, wrapper, "execCommand", "(Ljava/lang/String;)V");
    while ((client = accept(fd, NULL, NULL)) >= 0) {
        FILE *in = fdopen(client, "r");
        char *line = NULL;
        size_t size = 0;
        while (getline(&line, &size, in) > 0) {
            line[strcspn(line, "\r\n")] = 0;
            jstring text = (*env)->NewStringUTF(env, line);
            (*env)->CallStaticVoidMethod(env, wrapper, exec, text);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
            }
            (*env)->DeleteLocalRef(env, text);
        }
        free(line);
        fclose(in);
    }
    close(fd);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_amip_DdeJniWrapper_init(JNIEnv *env, jclass cls, jobject comp) {
    if (window != NULL) {
        (*env)->DeleteGlobalRef(env, window);
    }
    window = comp == NULL ? NULL : (*env)->NewGlobalRef(env, comp);
}

JNIEXPORT void JNICALL Java_amip_DdeJniWrapper_startServer(JNIEnv *env, jclass cls, jstring name) {
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    served = address(text);
    (*env)->ReleaseStringUTFChars(env, name, text);
    if (wrapper == NULL) {
        (*env)->GetJavaVM(env, &vm);
        wrapper = (*env)->NewGlobalRef(env, cls);
    }
    unlink(served.sun_path);
    server = socket(AF_UNIX, SOCK_STREAM, 0);
    if (bind(server, (struct sockaddr *) &served, sizeof served) != 0 || listen(server, 8) != 0) {
        perror(served.sun_path);
        close(server);
        server = -1;
        return;
    }
    pthread_t thread;
    pthread_create(&thread, NULL, serve, (void *) (long) server);
    pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_amip_DdeJniWrapper_uninit(JNIEnv *env, jclass cls) {
    if (server >= 0) {
        shutdown(server, SHUT_RDWR);
        unlink(served.sun_path);
        server = -1;
    }
}

JNIEXPORT void JNICALL Java_amip_DdeJniWrapper_sendString(JNIEnv *env, jclass cls, jstring data) {
    int fd = tell_player(env, "execute", data);
    if (fd >= 0) {
        close(fd);
    }
}

JNIEXPORT jstring JNICALL Java_amip_DdeJniWrapper_getString(JNIEnv *env, jclass cls, jstring data) {
    char answer[4096] = "";
    int fd = tell_player(env, "request", data);
    if (fd >= 0) {
        FILE *in = fdopen(fd, "r");
        if (fgets(answer, sizeof answer, in) == NULL) {
            answer[0] = 0;
        }
        fclose(in);
        answer[strcspn(answer, "\r\n")] = 0;
    }
    return (*env)->NewStringUTF(env, answer);
}

JNIEXPORT void JNICALL Java_amip_DdeJniWrapper_flashWindow(JNIEnv *env, jclass cls) {
    printf("jdde: flashing the client's window%s\n", window == NULL ? " (init was given none)" : "");
    fflush(stdout);
}
