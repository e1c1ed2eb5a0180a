package com.dalritra.gof2d.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.dalritra.gof2d.EngineSide;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GofAudioBridgeTest extends EngineSide {
	private GofAudioClip music(String name, int peer) throws Exception {
		Files.write(doc(name).toPath(), new byte[64]);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return gm.GetAudioBridge().createClip(gm.GetAudioBridge().newForMediaPlayer(name), peer);
	}

	private static void play(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsSoundsAndReportsTheirEnd() throws Exception {
		GofAudioBridge audio = gm.GetAudioBridge();
		// SoundPool: the engine ends a finite play itself, an endless one ends on stop
		GofAudioClip pool = audio.createClip(audio.newForSoundPool("s0.wav", 250), 11);
		assertTrue(pool.playClip(1) > 0);
		assertTrue(pool.playClip(0) > 0);
		pool.setVolume(50);
		pool.stopClip();
		assertEquals("EmulateEndCallBackAfterImpl(11, 250)\nEndCallBack(11)\n", calls());
		// AudioTrack: the WAV in raw/s0, on a thread of its own
		GofAudioData wav = audio.newForAudioTrack("s0.wav");
		assertEquals(8000, wav.audioSampleRate);
		assertEquals(44, wav.wavStartOffset);
		assertEquals(0, audio.createClip(wav, 12).playClip(2));
		app.awaitEngine("audioPlaybackEnded(12)");
		// MediaPlayer: a file in the documents dir, played twice
		GofAudioClip music = music("bgm.ogg", 13);
		assertEquals(0, music.playClip(2));
		assertTrue(music.isPlaying());
		play(150);
		assertFalse(calls().contains("audioPlaybackEnded(13)"));
		play(100);
		assertTrue(calls().contains("audioPlaybackEnded(13)"));
		music.releaseClip();

		ShadowVibrator vibrator = shadowOf((Vibrator) service(Context.VIBRATOR_SERVICE));
		audio.playVib(300);
		assertEquals(300, vibrator.getMilliseconds());
		audio.stopVib();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void missingOrBadFilesDoNotPlay() throws Exception {
		GofAudioBridge audio = gm.GetAudioBridge();
		assertEquals(-1, audio.createClip(audio.newForMediaPlayer("none.ogg"), 21).playClip(1));
		assertEquals(-1, audio.createClip(audio.newForAudioTrack("none.wav"), 22).playClip(1));
		Files.write(doc("bad.wav").toPath(), "not a wav file".getBytes());
		assertEquals(-1, audio.createClip(audio.newForAudioTrack("bad.wav"), 23).playClip(1));
		assertEquals("", calls());
	}

	@Test
	public void pausedLoopResumesAndReleasedClipIsSilent() throws Exception {
		GofAudioClip loop = music("loop.ogg", 31);
		loop.playClip(0);
		play(1000);
		assertTrue(loop.isPlaying());
		loop.pauseClip();
		assertFalse(loop.isPlaying());
		loop.resumeClip();
		assertTrue(loop.isPlaying());
		GofAudioClip once = music("once.ogg", 32);
		once.playClip(1);
		once.releaseRefer();
		play(200);
		assertFalse(once.isPlaying());
		assertEquals("", calls());
	}
}
