package com.iflytek;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.iflytek.msc.synthesis.SynthesisThread;
import com.iflytek.resource.ResourceStrings;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechSettings;
import com.iflytek.speech.SynthesisListener;
import com.iflytek.ui.config.UiConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final List<String> heard = new ArrayList<String>();

    private final SynthesisListener listener = new SynthesisListener() {
        public void onBufferReady(ArrayList chunks, int progress, int from, int to) {
            heard.add(progress + " " + from + " " + to + " " + chunks.size());
        }

        public void onEnd(SpeechError error) {
            heard.add("end " + (error == null ? "ok" : error.getErrorCode()));
        }
    };

    @After
    public void resetSettings() {
        SpeechSettings.setUrlParams("");
    }

    private static byte[] blob(String json, byte... animation) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] head = json.getBytes("utf-8");
        new DataOutputStream(bytes).writeInt(head.length);
        bytes.write(head);
        bytes.write(animation);
        return bytes.toByteArray();
    }

    @Test
    public void uiConfigReadsVersionLinksTextsAndAnimation() throws Exception {
        UiConfig config = new UiConfig(blob("{\"version\": \"2.1\", \"adlinks\": [{\"link\": \"http://ad.example/a?x=1\"}],"
                + " \"lstexts\": [{\"text\": \"你好\"}, {\"text\": \"再见\"}], \"animation\": {\"link\": \"anim\"}}", (byte) 1, (byte) 2));
        assertEquals("2.1", config.getVersion());
        assertEquals(Arrays.asList("你好", "再见"), Arrays.asList(config.getTexts(1)));
        assertTrue(config.hasAnimation());
        assertEquals("http://ad.example/a?x=1", config.getRandomAdLink());
        SpeechSettings.setUrlParams("uid=9");
        assertEquals("http://ad.example/a?x=1&uid=9", config.getRandomAdLink());
    }

    @Test
    public void uiConfigFallsBackToDefaults() throws Exception {
        UiConfig noVersion = new UiConfig(blob("{\"lstexts\": []}"));
        assertEquals("0.0", noVersion.getVersion());
        assertArrayEquals(ResourceStrings.getDefaultTexts(1), noVersion.getTexts(1));
        assertFalse(noVersion.hasAnimation());
        SpeechSettings.setUrlParams("uid=9");
        assertEquals(ResourceStrings.getDefaultAdLink(0) + "?uid=9", noVersion.getRandomAdLink());
        assertEquals("0.0", new UiConfig(new byte[] { 0, 0, 1, 0, '{' }).getVersion());

        SpeechSettings.setUrlParams("");
        UiConfig two = new UiConfig(blob("{\"version\": \"1\", \"adlinks\": [{\"link\": \"a\"}, {\"link\": \"b\"}]}"));
        Set<String> drawn = new HashSet<String>();
        for (int i = 0; i < 200; i++) {
            drawn.add(two.getRandomAdLink());
        }
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), drawn);
    }

    @Test
    public void synthesisHandsChunksInBatchesThenEnds() throws Exception {
        SynthesisThread thread = new SynthesisThread(RuntimeEnvironment.getApplication());
        thread.synthesize("你好世界", "timeout=5000", listener);
        thread.join(10000);
        assertEquals(Arrays.asList("25 0 1 2", "50 1 2 1", "100 2 4 1", "end ok"), heard);
        assertEquals(8, SynthesisThread.upFlow);
    }

    @Test
    public void synthesisErrorsAndCancel() throws Exception {
        new SynthesisThread(RuntimeEnvironment.getApplication()).synthesize("", "", listener);
        assertEquals(Arrays.asList("end 13"), heard);

        SynthesisThread cancelled = new SynthesisThread(RuntimeEnvironment.getApplication());
        cancelled.synthesize("一段很长的文字，一段很长的文字", "", listener);
        cancelled.cancel();
        cancelled.join(10000);
        assertEquals(1, heard.size());
        assertTrue(ShadowLog.getLogsForTag("MSC").stream().anyMatch(log -> log.msg.equals("TtsSession end: user abort")));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        SynthesisThread offline = new SynthesisThread(RuntimeEnvironment.getApplication());
        offline.synthesize("你好", "", listener);
        offline.join(10000);
        assertEquals("end " + SpeechError.NO_NETWORK, heard.get(1));

        SynthesisThread.checkTimeout(SystemClock.elapsedRealtime() - 20000, 20000);
        try {
            SynthesisThread.checkTimeout(SystemClock.elapsedRealtime() - 20001, 20000);
            fail("no timeout");
        } catch (SpeechError e) {
            assertEquals(2, e.getErrorCode());
        }
    }
}
