/*
 * Stand-in for the roulette game's native library (engine, renderer and data client), which
 * cannot be had here. It implements only the native methods that the Java code declares:
 *  - SoundManager.setCallback keeps the SoundManager class so that the engine can play sounds;
 *  - TouchManager.touchEvent answers a touch down with the bell (SoundManager.ESOUND_BELL);
 *  - TableSelectData's data client fetches a table's seated players: it connects to the host and
 *    port given to dataClientInitialize, sends the table's port as a line and reads the players'
 *    Facebook ids, one a line, until the server closes.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ESOUND_BELL 0
#define EVENT_DOWN 0
#define MAX_PLAYERS 6

static jclass sound_class;
static jmethodID play_sound_effect;

JNIEXPORT void JNICALL Java_com_eltaza_roulette_game_SoundManager_setCallback(JNIEnv *env, jclass cls)
{
	if (sound_class == NULL) {
		sound_class = (*env)->NewGlobalRef(env, cls);
		play_sound_effect = (*env)->GetStaticMethodID(env, cls, "playSoundEffect", "(I)V");
	}
}

JNIEXPORT void JNICALL Java_com_eltaza_roulette_game_TouchManager_touchEvent(JNIEnv *env, jclass cls,
		jint action, jint pid, jfloatArray x, jfloatArray y)
{
	if (action == EVENT_DOWN && sound_class != NULL) {
		(*env)->CallStaticVoidMethod(env, sound_class, play_sound_effect, ESOUND_BELL);
	}
}

/* the data client: one at a time, as the Java side contacts one table at a time */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t worker;
static int worker_started;
static char host[256];
static int host_port;
static int table_port;
static char *players[MAX_PLAYERS];
static int player_count;
static volatile int received;

static void clear_players(void)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_PLAYERS; i++) {
		free(players[i]);
		players[i] = NULL;
	}
	player_count = 0;
	pthread_mutex_unlock(&lock);
}

static int connect_to_host(void)
{
	struct addrinfo hints = {0}, *res, *ai;
	char service[16];
	int fd = -1;

	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%d", host_port);
	if (getaddrinfo(host, service, &hints, &res) != 0) {
		return -1;
	}
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			break;
		}
		if (fd >= 0) {
			close(fd);
		}
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

static void *receive_player_list(void *arg)
{
	int fd = connect_to_host();

	if (fd >= 0) {
		FILE *in;
		char line[256];

		snprintf(line, sizeof(line), "%d\n", table_port);
		send(fd, line, strlen(line), 0);
		in = fdopen(fd, "r");
		while (fgets(line, sizeof(line), in) != NULL) {
			line[strcspn(line, "\r\n")] = '\0';
			pthread_mutex_lock(&lock);
			if (line[0] != '\0' && player_count < MAX_PLAYERS) {
				players[player_count++] = strdup(line);
			}
			pthread_mutex_unlock(&lock);
		}
		fclose(in);
	}
	received = 1;
	return NULL;
}

static void join_worker(void)
{
	if (worker_started) {
		pthread_join(worker, NULL);
		worker_started = 0;
	}
}

JNIEXPORT void JNICALL Java_com_eltaza_roulette_room_TableSelectData_dataClientInitialize(JNIEnv *env,
		jclass cls, jstring hostName, jint port)
{
	const char *name = (*env)->GetStringUTFChars(env, hostName, NULL);

	join_worker();
	clear_players();
	snprintf(host, sizeof(host), "%s", name);
	host_port = port;
	received = 0;
	(*env)->ReleaseStringUTFChars(env, hostName, name);
}

JNIEXPORT void JNICALL Java_com_eltaza_roulette_room_TableSelectData_requestPlayerInfo(JNIEnv *env,
		jclass cls, jint port)
{
	join_worker();
	table_port = port;
	received = 0;
	worker_started = pthread_create(&worker, NULL, receive_player_list, NULL) == 0;
	if (!worker_started) {
		received = 1;
	}
}

JNIEXPORT jboolean JNICALL Java_com_eltaza_roulette_room_TableSelectData_isPlayerListReceived(JNIEnv *env,
		jclass cls)
{
	return received ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_eltaza_roulette_room_TableSelectData_getPlayerListInfo(JNIEnv *env,
		jclass cls, jint index)
{
	jstring id = NULL;

	pthread_mutex_lock(&lock);
	if (index >= 0 && index < player_count) {
		id = (*env)->NewStringUTF(env, players[index]);
	}
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT void JNICALL Java_com_eltaza_roulette_room_TableSelectData_destroyDataClient(JNIEnv *env,
		jclass cls)
{
	join_worker();
	clear_players();
}
