/*
 * Drives the audio bridge the way the engine does, through its three kinds of clip data:
 * SoundPool, AudioTrack reading a WAV, and MediaPlayer reading a file in the documents dir. It
 * checks which callbacks reach the engine log through calls(), which leaves frame lines out.
 * MediaPlayer time moves only when the main looper is idled, so play() sets how far a clip gets.
 * AudioTrack ends are awaited in the log instead. Each clip gets its own peer number (11 to 51),
 * so every callback can be traced to its clip.
 */
package com.dalritra.gof2d.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;

import com.dalritra.gof2d.EngineSide;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GofAudioBridgeTest extends EngineSide {
	/**
	 * Writes 64 zero bytes and makes every MediaPlayer report a 100 ms duration with no
	 * preparation delay. A play with count n therefore ends after n * 100 ms of looper time.
	 */
	private GofAudioClip music(String name, int peer) throws Exception {
		Files.write(doc(name).toPath(), new byte[64]);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return gm.GetAudioBridge().createClip(gm.GetAudioBridge().newForMediaPlayer(name), peer);
	}

	private static void play(int ms) {
		// Advances the main looper's clock by ms and runs the MediaPlayer events that fall due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsSoundsAndReportsTheirEnd() throws Exception {
		GofAudioBridge audio = gm.GetAudioBridge();
		// SoundPool: the engine ends a finite play itself, an endless one ends on stop
		GofAudioClip pool = audio.createClip(audio.newForSoundPool("s0.wav", 250), 11);
		// The argument is the play count, with 0 meaning endless. For SoundPool a successful play
		// returns a positive value.
		assertTrue(pool.playClip(1) > 0);
		assertTrue(pool.playClip(0) > 0);
		pool.setVolume(50);
		pool.stopClip();
		// Only the finite play asks the engine to emulate its end after 1 * 250 ms. The endless
		// play produces EndCallBack only when stopClip is called.
		assertEquals("EmulateEndCallBackAfterImpl(11, 250)\nEndCallBack(11)\n", calls());
		// AudioTrack: the WAV in raw/s0, on a thread of its own
		GofAudioData wav = audio.newForAudioTrack("s0.wav");
		// s0.wav's header gives a rate of 8000 Hz, and its samples start at byte 44, right after a
		// plain RIFF, fmt and data header.
		assertEquals(8000, wav.audioSampleRate);
		assertEquals(44, wav.wavStartOffset);
		// AudioTrack and MediaPlayer clips return 0 on success and -1 on failure.
		assertEquals(0, audio.createClip(wav, 12).playClip(2));
		app.awaitEngine("audioPlaybackEnded(12)");
		// MediaPlayer: a file in the documents dir, played twice
		GofAudioClip music = music("bgm.ogg", 13);
		assertEquals(0, music.playClip(2));
		assertTrue(music.isPlaying());
		play(150);
		// Two plays of 100 ms end at 200 ms, so nothing has ended at 150 ms, and the end has been
		// reported by 250 ms.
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
		// A missing or unreadable file fails at play time and sends nothing to the engine.
		assertEquals(-1, audio.createClip(audio.newForMediaPlayer("none.ogg"), 21).playClip(1));
		assertEquals(-1, audio.createClip(audio.newForAudioTrack("none.wav"), 22).playClip(1));
		Files.write(doc("bad.wav").toPath(), "not a wav file".getBytes());
		assertEquals(-1, audio.createClip(audio.newForAudioTrack("bad.wav"), 23).playClip(1));
		assertEquals("", calls());
	}

	@Test
	public void pausedLoopResumesAndReleasedClipIsSilent() throws Exception {
		GofAudioClip loop = music("loop.ogg", 31);
		// With count 0 the clip loops, so after 1000 ms, ten runs of 100 ms, it is still playing.
		loop.playClip(0);
		play(1000);
		assertTrue(loop.isPlaying());
		loop.pauseClip();
		assertFalse(loop.isPlaying());
		loop.resumeClip();
		assertTrue(loop.isPlaying());
		GofAudioClip once = music("once.ogg", 32);
		once.playClip(1);
		// After releaseRefer, the single play stops and its end is never reported, even though 200
		// ms is past its 100 ms length.
		once.releaseRefer();
		play(200);
		assertFalse(once.isPlaying());
		assertEquals("", calls());
	}

	@Test
	public void loopsLongWavAndTracksLetGo() throws Exception {
		GofAudioBridge audio = gm.GetAudioBridge();
		// SoundPool: three plays end after three runtimes
		audio.createClip(audio.newForSoundPool("s0.wav", 250), 41).playClip(3);
		// Three plays of 250 ms: 3 * 250 = 750.
		assertEquals("EmulateEndCallBackAfterImpl(41, 750)\n", calls());
		// AudioTrack: a WAV whose data chunk follows 2000 bytes of metadata
		ByteBuffer wav = ByteBuffer.allocate(2372).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(2364).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
			.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("LIST".getBytes()).putInt(2000);
		wav.position(2044);
		wav.put("data".getBytes()).putInt(320);
		Files.write(doc("long.wav").toPath(), wav.array());
		GofAudioData data = audio.newForAudioTrack("long.wav");
		// The parser skips the LIST chunk instead of assuming 44: 2044 + 4 for "data" + 4 for the
		// size = 2052.
		assertEquals(2052, data.wavStartOffset);
		assertEquals(0, audio.createClip(data, 42).playClip(1));
		app.awaitEngine("audioPlaybackEnded(42)");
		// a track never played, and one whose endless loop was paused, are released with the clip
		GofAudioClipAudioTrack idle = (GofAudioClipAudioTrack) audio.createClip(audio.newForAudioTrack("s0.wav"), 43);
		GofAudioClipAudioTrack paused = (GofAudioClipAudioTrack) audio.createClip(audio.newForAudioTrack("s0.wav"), 44);
		// The tracks are read from the clips before release, so their states can still be checked
		// afterwards.
		AudioTrack idleTrack = idle.mAudioTrack, pausedTrack = paused.mAudioTrack;
		paused.playClip(0);
		paused.pauseClip();
		idle.releaseClip();
		paused.releaseClip();
		// AudioTrack reports STATE_UNINITIALIZED once release() has been called on it.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, idleTrack.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, pausedTrack.getState());
	}

	@Test
	public void loopPausedAndResumedAtOnceHasOneWriter() throws Exception {
		Thread[] first = new Thread[1];
		AtomicInteger byFirst = new AtomicInteger(), byOthers = new AtomicInteger();
		CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		// The first thread that writes is remembered, and its first write blocks on go, holding it
		// mid-write while the test pauses and resumes. Writes from any other thread count in
		// byOthers.
		ShadowAudioTrack.OnAudioDataWrittenListener writes = (track, bytes, format) -> {
			if (first[0] == null) first[0] = Thread.currentThread();
			if (first[0] != Thread.currentThread()) byOthers.incrementAndGet();
			else if (byFirst.incrementAndGet() == 1) {
				held.countDown();
				try { go.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
		};
		ShadowAudioTrack.addAudioDataListener(writes);
		GofAudioClip loop = gm.GetAudioBridge().createClip(gm.GetAudioBridge().newForAudioTrack("s0.wav"), 51);
		loop.playClip(0);
		assertTrue(held.await(5, TimeUnit.SECONDS));
		// paused and resumed while the first thread is still in its write
		loop.pauseClip();
		loop.resumeClip();
		go.countDown();
		// Polls for up to 500 * 10 ms = 5 s, stopping early if the first thread writes again or
		// other threads reach 1000 writes.
		for (int i = 0; i < 500 && byFirst.get() == 1 && byOthers.get() < 1000; i++) Thread.sleep(10);
		loop.stopClip();
		ShadowAudioTrack.removeAudioDataListener(writes);
		// Once released, the first thread must not write again. Only a writer started by the
		// resume goes on.
		assertEquals(1, byFirst.get());
		assertTrue(byOthers.get() > 0);
	}
}
