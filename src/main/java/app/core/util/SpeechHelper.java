/*
 * Keeps one static TextToSpeech engine for the app, built on first use from the application
 * context so that it outlives any screen. Text given when the engine is built is spoken from
 * onInit once it is ready.
 */
package app.core.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Speaks through one shared TextToSpeech engine. */
public class SpeechHelper {
    public static TextToSpeech tts;

    /** Makes the engine once; text, when given, is spoken in queue mode as soon as it is ready. */
    public void init(Context context, final String text, final int mode) {
        if (tts != null) {
            if (!text.isEmpty()) tts.speak(text, mode, null, "speech");
            return;
        }
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Nothing is spoken when the engine fails to start.
                if (status != TextToSpeech.SUCCESS || tts == null) return;
                // The language is set to Chinese for all later speech.
                tts.setLanguage(Locale.CHINA);
                if (!text.isEmpty()) tts.speak(text, mode, null, "speech");
            }
        });
    }

    public void speak(String text, float rate) {
        // The first call only builds the engine and speaks at the default rate. The rate applies
        // from the next call on.
        if (tts == null) {
            init(AppConfig.context, text, TextToSpeech.QUEUE_FLUSH);
            return;
        }
        tts.setSpeechRate(rate);
        // QUEUE_FLUSH drops anything still being spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
    }
}
