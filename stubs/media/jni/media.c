/*
 * Stand-in for the app's native library "media" (libmedia.so), which is not published. It binds
 * the native methods of com.galvavia.media.amr.AmrDecoder, com.galvavia.media.AudioConverter and
 * org.xiph.vorbis.encoder.VorbisEncoder and hands the work on to Debian's libraries: AMR-NB and
 * AMR-WB decoding to opencore-amr (libopencore-amrnb, libopencore-amrwb), Vorbis encoding to
 * libvorbis and libvorbisenc, and the Ogg pages to libogg.
 *
 * Return codes:
 *   VorbisEncoder.startEncodingWithQuality: 0 done, -1 init failure (bad arguments, the feed's
 *   start() threw, libvorbis refused the setup), -2 encode failure (libvorbis failed, the feed
 *   threw, or writeVorbisData took fewer bytes than it was given), -3 unsupported configuration
 *   (no Vorbis mode for this rate, channel count and quality).
 *   AudioConverter.amr2ogg: 0 done, otherwise one of the AMR2OGG_E* values below.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrwb/dec_if.h>
#include <vorbis/vorbisenc.h>

#define ENC_OK 0
#define ENC_EINIT (-1)
#define ENC_EENCODE (-2)
#define ENC_EUNSUPPORTED (-3)

#define NB_FRAME_SAMPLES 160
#define WB_FRAME_SAMPLES 320
#define MAX_FRAME_BYTES 64      /* header byte + at most 60 bytes (WB mode 8) */
#define READ_FRAMES 1024        /* PCM frames asked of the feed per read */
#define MAX_CHANNELS 255        /* what a Vorbis stream can carry */

/* Bytes after the header byte, indexed by the frame type (bits 3 to 6 of the header byte). */
static const int nb_frame_sizes[16] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
static const int wb_frame_sizes[16] = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, -1, -1, -1, -1, -1, 0};

static void throw_new(JNIEnv *env, const char *class_name, const char *message) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
        (*env)->DeleteLocalRef(env, cls);
    }
}

/* ---------------------------------------------------------------------------------------------
 * Vorbis encoding, shared by VorbisEncoder and amr2ogg: pages go to a sink.
 * ------------------------------------------------------------------------------------------- */

/* Takes one Ogg page; returns 0 when all of it was taken. */
typedef int (*page_sink)(void *ctx, const ogg_page *page);

typedef struct {
    ogg_stream_state os;
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
    int channels;
    page_sink sink;
    void *sink_ctx;
    int have_info, have_dsp, have_stream;
} encoder;

static int stream_serial(void) {
    static unsigned counter = 0;
    unsigned v = (unsigned) time(NULL) ^ ((unsigned) getpid() << 16)
        ^ (unsigned) __atomic_add_fetch(&counter, 0x9e3779b9u, __ATOMIC_RELAXED);
    return (int) (v & 0x7fffffff);
}

static void encoder_clear(encoder *e) {
    if (e->have_stream) ogg_stream_clear(&e->os);
    if (e->have_dsp) {
        vorbis_block_clear(&e->vb);
        vorbis_dsp_clear(&e->vd);
    }
    if (e->have_info) {
        vorbis_comment_clear(&e->vc);
        vorbis_info_clear(&e->vi);
    }
    e->have_stream = e->have_dsp = e->have_info = 0;
}

/* Sets up a VBR encoder and writes the three header packets. */
static int encoder_init(encoder *e, long rate, int channels, float quality, page_sink sink, void *ctx) {
    ogg_packet header, comments, code;
    ogg_page page;
    int ret;

    memset(e, 0, sizeof(*e));
    e->channels = channels;
    e->sink = sink;
    e->sink_ctx = ctx;
    if (rate <= 0 || channels <= 0) return ENC_EINIT;
    if (channels > MAX_CHANNELS) return ENC_EUNSUPPORTED;

    vorbis_info_init(&e->vi);
    vorbis_comment_init(&e->vc);
    e->have_info = 1;
    ret = vorbis_encode_init_vbr(&e->vi, channels, rate, quality);
    if (ret != 0) {
        encoder_clear(e);
        return ret == OV_EIMPL ? ENC_EUNSUPPORTED : ENC_EINIT;
    }
    if (vorbis_analysis_init(&e->vd, &e->vi) != 0) {
        encoder_clear(e);
        return ENC_EINIT;
    }
    vorbis_block_init(&e->vd, &e->vb);
    e->have_dsp = 1;
    if (ogg_stream_init(&e->os, stream_serial()) != 0) {
        encoder_clear(e);
        return ENC_EINIT;
    }
    e->have_stream = 1;

    if (vorbis_analysis_headerout(&e->vd, &e->vc, &header, &comments, &code) != 0) {
        encoder_clear(e);
        return ENC_EINIT;
    }
    ogg_stream_packetin(&e->os, &header);
    ogg_stream_packetin(&e->os, &comments);
    ogg_stream_packetin(&e->os, &code);
    /* The headers end on a page of their own, so the audio starts on a fresh page. */
    while (ogg_stream_flush(&e->os, &page) != 0) {
        if (e->sink(e->sink_ctx, &page) != 0) {
            encoder_clear(e);
            return ENC_EENCODE;
        }
    }
    return ENC_OK;
}

/* Encodes what vorbis_analysis_wrote handed in and writes every page that is complete. */
static int encoder_drain(encoder *e) {
    ogg_packet packet;
    ogg_page page;

    while (vorbis_analysis_blockout(&e->vd, &e->vb) == 1) {
        if (vorbis_analysis(&e->vb, NULL) != 0) return ENC_EENCODE;
        if (vorbis_bitrate_addblock(&e->vb) != 0) return ENC_EENCODE;
        while (vorbis_bitrate_flushpacket(&e->vd, &packet) == 1) {
            ogg_stream_packetin(&e->os, &packet);
            while (ogg_stream_pageout(&e->os, &page) != 0) {
                if (e->sink(e->sink_ctx, &page) != 0) return ENC_EENCODE;
            }
        }
    }
    return ENC_OK;
}

/* Encodes frames of interleaved little-endian 16-bit samples. */
static int encoder_write_le16(encoder *e, const unsigned char *pcm, int frames) {
    float **buffer;
    int i, c, n = e->channels;

    if (frames <= 0) return ENC_OK;
    buffer = vorbis_analysis_buffer(&e->vd, frames);
    for (i = 0; i < frames; i++) {
        for (c = 0; c < n; c++) {
            const unsigned char *s = pcm + 2 * (i * n + c);
            buffer[c][i] = (int16_t) (s[0] | (s[1] << 8)) / 32768.f;
        }
    }
    if (vorbis_analysis_wrote(&e->vd, frames) != 0) return ENC_EENCODE;
    return encoder_drain(e);
}

/* Encodes mono samples into every channel. */
static int encoder_write_mono(encoder *e, const short *pcm, int frames) {
    float **buffer;
    int i, c;

    if (frames <= 0) return ENC_OK;
    buffer = vorbis_analysis_buffer(&e->vd, frames);
    for (i = 0; i < frames; i++) {
        float v = pcm[i] / 32768.f;
        for (c = 0; c < e->channels; c++) buffer[c][i] = v;
    }
    if (vorbis_analysis_wrote(&e->vd, frames) != 0) return ENC_EENCODE;
    return encoder_drain(e);
}

/* Ends the stream: the last packets and the end-of-stream page. */
static int encoder_finish(encoder *e) {
    if (vorbis_analysis_wrote(&e->vd, 0) != 0) return ENC_EENCODE;
    return encoder_drain(e);
}

/* ---------------------------------------------------------------------------------------------
 * org.xiph.vorbis.encoder.VorbisEncoder
 * ------------------------------------------------------------------------------------------- */

typedef struct {
    JNIEnv *env;
    jobject feed;
    jmethodID write;
    jbyteArray buffer;
    jint capacity;
} feed_sink_ctx;

/* Hands a page, header and body together, to feed.writeVorbisData. */
static int feed_sink(void *p, const ogg_page *page) {
    feed_sink_ctx *ctx = p;
    JNIEnv *env = ctx->env;
    jint size = (jint) (page->header_len + page->body_len);
    jint written;

    if (size > ctx->capacity) {
        jbyteArray bigger = (*env)->NewByteArray(env, size);
        if (bigger == NULL) return -1;
        (*env)->DeleteLocalRef(env, ctx->buffer);
        ctx->buffer = bigger;
        ctx->capacity = size;
    }
    (*env)->SetByteArrayRegion(env, ctx->buffer, 0, (jsize) page->header_len, (const jbyte *) page->header);
    (*env)->SetByteArrayRegion(env, ctx->buffer, (jsize) page->header_len, (jsize) page->body_len,
                               (const jbyte *) page->body);
    written = (*env)->CallIntMethod(env, ctx->feed, ctx->write, ctx->buffer, size);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);   /* prints and clears it */
        return -1;
    }
    return written == size ? 0 : -1;
}

/* Calls feed.stop(); an exception there makes a success an encode failure. */
static jint stop_feed(JNIEnv *env, jobject feed, jmethodID stop, jint result) {
    (*env)->CallVoidMethod(env, feed, stop);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        if (result == ENC_OK) result = ENC_EENCODE;
    }
    return result;
}

JNIEXPORT jint JNICALL Java_org_xiph_vorbis_encoder_VorbisEncoder_startEncodingWithQuality(
        JNIEnv *env, jclass cls, jlong sample_rate, jlong channels, jfloat quality, jobject feed) {
    jclass feed_class;
    jmethodID m_start, m_read, m_write, m_stop;
    feed_sink_ctx sink;
    encoder enc;
    jbyteArray read_buffer;
    unsigned char *pcm;
    jint frame_bytes, read_size, result;
    jlong pending = 0;

    if (feed == NULL) return ENC_EINIT;
    feed_class = (*env)->GetObjectClass(env, feed);
    m_start = (*env)->GetMethodID(env, feed_class, "start", "()V");
    m_read = m_start ? (*env)->GetMethodID(env, feed_class, "readPCMData", "([BI)J") : NULL;
    m_write = m_read ? (*env)->GetMethodID(env, feed_class, "writeVorbisData", "([BI)I") : NULL;
    m_stop = m_write ? (*env)->GetMethodID(env, feed_class, "stop", "()V") : NULL;
    (*env)->DeleteLocalRef(env, feed_class);
    if (m_stop == NULL) {
        (*env)->ExceptionClear(env);
        return ENC_EINIT;
    }

    (*env)->CallVoidMethod(env, feed, m_start);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        return stop_feed(env, feed, m_stop, ENC_EINIT);
    }
    if (sample_rate <= 0 || channels <= 0) return stop_feed(env, feed, m_stop, ENC_EINIT);
    if (sample_rate > INT_MAX || channels > MAX_CHANNELS) return stop_feed(env, feed, m_stop, ENC_EUNSUPPORTED);

    frame_bytes = (jint) channels * 2;
    read_size = READ_FRAMES * frame_bytes;
    read_buffer = (*env)->NewByteArray(env, read_size);
    sink.env = env;
    sink.feed = feed;
    sink.write = m_write;
    sink.capacity = 65536;   /* an Ogg page is at most 27 + 255 + 255 * 255 bytes */
    sink.buffer = (*env)->NewByteArray(env, sink.capacity);
    /* Room for one read plus a partial frame left over from the one before. */
    pcm = malloc((size_t) read_size + (size_t) frame_bytes);
    if (read_buffer == NULL || sink.buffer == NULL || pcm == NULL) {
        (*env)->ExceptionClear(env);
        free(pcm);
        return stop_feed(env, feed, m_stop, ENC_EINIT);
    }

    result = encoder_init(&enc, (long) sample_rate, (int) channels, quality, feed_sink, &sink);
    if (result != ENC_OK) {
        free(pcm);
        return stop_feed(env, feed, m_stop, result);
    }

    for (;;) {
        jlong got = (*env)->CallLongMethod(env, feed, m_read, read_buffer, read_size);
        jint frames;
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            result = ENC_EENCODE;
            break;
        }
        if (got <= 0) break;           /* end of stream */
        if (got > read_size) got = read_size;
        (*env)->GetByteArrayRegion(env, read_buffer, 0, (jsize) got, (jbyte *) pcm + pending);
        pending += got;
        /* A feed may hand over part of a frame; the rest comes with the next read. */
        frames = (jint) (pending / frame_bytes);
        result = encoder_write_le16(&enc, pcm, frames);
        if (result != ENC_OK) break;
        pending -= (jlong) frames * frame_bytes;
        if (pending > 0) memmove(pcm, pcm + (size_t) frames * frame_bytes, (size_t) pending);
    }
    if (result == ENC_OK) result = encoder_finish(&enc);

    encoder_clear(&enc);
    free(pcm);
    (*env)->DeleteLocalRef(env, read_buffer);
    (*env)->DeleteLocalRef(env, sink.buffer);
    return stop_feed(env, feed, m_stop, result);
}

/* ---------------------------------------------------------------------------------------------
 * com.galvavia.media.amr.AmrDecoder
 *
 * A handle is a decoder known to this library: exit on a handle that is not (0, or one already
 * exited, as when a feed is stopped twice) does nothing, and decode on one throws.
 * ------------------------------------------------------------------------------------------- */

typedef struct amr_decoder {
    void *state;
    int wideband;
    struct amr_decoder *next;
} amr_decoder;

static pthread_mutex_t decoders_lock = PTHREAD_MUTEX_INITIALIZER;
static amr_decoder *decoders = NULL;

/* Called with decoders_lock held. */
static amr_decoder *find_decoder(jlong handle, int wideband) {
    amr_decoder *d;
    for (d = decoders; d != NULL; d = d->next) {
        if ((jlong) (intptr_t) d == handle) return d->wideband == wideband ? d : NULL;
    }
    return NULL;
}

static jlong decoder_new(int wideband) {
    amr_decoder *d = malloc(sizeof(*d));
    if (d == NULL) return 0;
    d->state = wideband ? D_IF_init() : Decoder_Interface_init();
    if (d->state == NULL) {
        free(d);
        return 0;
    }
    d->wideband = wideband;
    pthread_mutex_lock(&decoders_lock);
    d->next = decoders;
    decoders = d;
    pthread_mutex_unlock(&decoders_lock);
    return (jlong) (intptr_t) d;
}

static void decoder_exit(jlong handle, int wideband) {
    amr_decoder **p, *d = NULL;
    pthread_mutex_lock(&decoders_lock);
    for (p = &decoders; *p != NULL; p = &(*p)->next) {
        if ((jlong) (intptr_t) *p == handle && (*p)->wideband == wideband) {
            d = *p;
            *p = d->next;
            break;
        }
    }
    pthread_mutex_unlock(&decoders_lock);
    if (d == NULL) return;
    if (wideband) D_IF_exit(d->state);
    else Decoder_Interface_exit(d->state);
    free(d);
}

/* Decodes one frame, its header byte first, into a new short[]. */
static jshortArray decoder_decode(JNIEnv *env, jlong handle, jbyteArray data, int wideband) {
    unsigned char frame[MAX_FRAME_BYTES];
    short samples[WB_FRAME_SAMPLES];
    int count = wideband ? WB_FRAME_SAMPLES : NB_FRAME_SAMPLES;
    jsize length;
    amr_decoder *d;
    jshortArray out;

    if (data == NULL) {
        throw_new(env, "java/lang/NullPointerException", "no frame");
        return NULL;
    }
    length = (*env)->GetArrayLength(env, data);
    if (length <= 0) {
        throw_new(env, "java/lang/IllegalArgumentException", "empty frame");
        return NULL;
    }
    /* The decoder reads as many bytes as the frame type names; a short array reads as zeros. */
    memset(frame, 0, sizeof(frame));
    (*env)->GetByteArrayRegion(env, data, 0, length < MAX_FRAME_BYTES ? length : MAX_FRAME_BYTES,
                               (jbyte *) frame);

    pthread_mutex_lock(&decoders_lock);
    d = find_decoder(handle, wideband);
    if (d != NULL) {
        if (wideband) D_IF_decode(d->state, frame, samples, _good_frame);
        else Decoder_Interface_Decode(d->state, frame, samples, 0);
    }
    pthread_mutex_unlock(&decoders_lock);
    if (d == NULL) {
        throw_new(env, "java/lang/IllegalStateException",
                  wideband ? "not an open AMR-WB decoder" : "not an open AMR-NB decoder");
        return NULL;
    }

    out = (*env)->NewShortArray(env, count);
    if (out != NULL) (*env)->SetShortArrayRegion(env, out, 0, count, samples);
    return out;
}

JNIEXPORT jlong JNICALL Java_com_galvavia_media_amr_AmrDecoder_init(JNIEnv *env, jclass cls) {
    return decoder_new(0);
}

JNIEXPORT jlong JNICALL Java_com_galvavia_media_amr_AmrDecoder_initwb(JNIEnv *env, jclass cls) {
    return decoder_new(1);
}

JNIEXPORT void JNICALL Java_com_galvavia_media_amr_AmrDecoder_exit(JNIEnv *env, jclass cls, jlong state) {
    decoder_exit(state, 0);
}

JNIEXPORT void JNICALL Java_com_galvavia_media_amr_AmrDecoder_exitwb(JNIEnv *env, jclass cls, jlong state) {
    decoder_exit(state, 1);
}

JNIEXPORT jshortArray JNICALL Java_com_galvavia_media_amr_AmrDecoder_decode(
        JNIEnv *env, jclass cls, jlong state, jbyteArray data) {
    return decoder_decode(env, state, data, 0);
}

JNIEXPORT jshortArray JNICALL Java_com_galvavia_media_amr_AmrDecoder_decodewb(
        JNIEnv *env, jclass cls, jlong state, jbyteArray data) {
    return decoder_decode(env, state, data, 1);
}

/* ---------------------------------------------------------------------------------------------
 * com.galvavia.media.AudioConverter: an AMR file to an Ogg Vorbis file
 * ------------------------------------------------------------------------------------------- */

#define AMR2OGG_EARGS 1       /* a null path or a channel count Vorbis cannot carry */
#define AMR2OGG_EINPUT 2      /* the input cannot be opened or read */
#define AMR2OGG_EMAGIC 3      /* the input starts with neither "#!AMR\n" nor "#!AMR-WB\n" */
#define AMR2OGG_EOUTPUT 4     /* the output cannot be created */
#define AMR2OGG_EINIT 5       /* libvorbis refused the setup (rate, channels, quality) */
#define AMR2OGG_EFRAME 6      /* a frame of a type with no defined size */
#define AMR2OGG_EENCODE 7     /* encoding or writing the output failed */

static int file_sink(void *ctx, const ogg_page *page) {
    FILE *out = ctx;
    if (fwrite(page->header, 1, (size_t) page->header_len, out) != (size_t) page->header_len) return -1;
    if (fwrite(page->body, 1, (size_t) page->body_len, out) != (size_t) page->body_len) return -1;
    return 0;
}

static int amr_to_ogg(const char *in_path, const char *out_path, int channels, float quality) {
    static const char nb_magic[] = "#!AMR\n", wb_magic[] = "#!AMR-WB\n";
    unsigned char magic[9], frame[MAX_FRAME_BYTES];
    short samples[WB_FRAME_SAMPLES];
    const int *sizes;
    int wideband, result = 0;
    size_t got;
    void *state;
    FILE *in, *out;
    encoder enc;

    if (channels <= 0 || channels > MAX_CHANNELS) return AMR2OGG_EARGS;
    in = fopen(in_path, "rb");
    if (in == NULL) return AMR2OGG_EINPUT;
    got = fread(magic, 1, sizeof(magic), in);
    if (got >= 9 && memcmp(magic, wb_magic, 9) == 0) {
        wideband = 1;
    } else if (got >= 6 && memcmp(magic, nb_magic, 6) == 0) {
        wideband = 0;
    } else {
        result = ferror(in) ? AMR2OGG_EINPUT : AMR2OGG_EMAGIC;
        fclose(in);
        return result;
    }
    if (fseek(in, wideband ? 9 : 6, SEEK_SET) != 0) {
        fclose(in);
        return AMR2OGG_EINPUT;
    }
    sizes = wideband ? wb_frame_sizes : nb_frame_sizes;

    out = fopen(out_path, "wb");
    if (out == NULL) {
        fclose(in);
        return AMR2OGG_EOUTPUT;
    }
    if (encoder_init(&enc, wideband ? 16000 : 8000, channels, quality, file_sink, out) != ENC_OK) {
        fclose(in);
        fclose(out);
        remove(out_path);
        return AMR2OGG_EINIT;
    }
    state = wideband ? D_IF_init() : Decoder_Interface_init();
    if (state == NULL) {
        result = AMR2OGG_EINIT;
    }

    while (result == 0) {
        int c = fgetc(in), size;
        if (c == EOF) break;
        frame[0] = (unsigned char) c;
        size = sizes[(c >> 3) & 0x0f];
        if (size < 0) {
            result = AMR2OGG_EFRAME;
            break;
        }
        memset(frame + 1, 0, sizeof(frame) - 1);
        /* A frame cut short at the end of the file ends the stream, as at a frame boundary. */
        if (size > 0 && fread(frame + 1, 1, (size_t) size, in) != (size_t) size) break;
        if (wideband) {
            D_IF_decode(state, frame, samples, _good_frame);
            if (encoder_write_mono(&enc, samples, WB_FRAME_SAMPLES) != ENC_OK) result = AMR2OGG_EENCODE;
        } else {
            Decoder_Interface_Decode(state, frame, samples, 0);
            if (encoder_write_mono(&enc, samples, NB_FRAME_SAMPLES) != ENC_OK) result = AMR2OGG_EENCODE;
        }
    }
    if (result == 0 && ferror(in)) result = AMR2OGG_EINPUT;
    if (result == 0 && encoder_finish(&enc) != ENC_OK) result = AMR2OGG_EENCODE;

    if (state != NULL) {
        if (wideband) D_IF_exit(state);
        else Decoder_Interface_exit(state);
    }
    encoder_clear(&enc);
    fclose(in);
    if (fclose(out) != 0 && result == 0) result = AMR2OGG_EENCODE;
    if (result != 0) remove(out_path);   /* no half-written output */
    return result;
}

JNIEXPORT jint JNICALL Java_com_galvavia_media_AudioConverter_amr2ogg(
        JNIEnv *env, jobject self, jstring in, jstring out, jint channel, jfloat quality) {
    const char *in_path, *out_path;
    int result;

    if (in == NULL || out == NULL) return AMR2OGG_EARGS;
    in_path = (*env)->GetStringUTFChars(env, in, NULL);
    if (in_path == NULL) return AMR2OGG_EARGS;
    out_path = (*env)->GetStringUTFChars(env, out, NULL);
    if (out_path == NULL) {
        (*env)->ReleaseStringUTFChars(env, in, in_path);
        return AMR2OGG_EARGS;
    }
    result = amr_to_ogg(in_path, out_path, channel, quality);
    (*env)->ReleaseStringUTFChars(env, out, out_path);
    (*env)->ReleaseStringUTFChars(env, in, in_path);
    return result;
}
