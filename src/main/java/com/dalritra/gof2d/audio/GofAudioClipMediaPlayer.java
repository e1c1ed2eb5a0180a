/*
 * Plays one source through MediaPlayer, from a resource when getResId gives a nonzero id,
 * otherwise from a file under the app's files directory. Loop counting happens in onCompletion: a
 * count of 1 plays once, and any other count turns looping on and restarts the player on each
 * completion. When playback is done it stops and reports the end to native code. If opening fails,
 * mp stays null and every call becomes a no-op, except playClip, which returns -1.
 */
package com.dalritra.gof2d.audio;

import android.app.Activity;
import android.media.MediaPlayer;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.MyLog;

import java.io.FileInputStream;
import java.io.IOException;

public class GofAudioClipMediaPlayer extends GofAudioClip
implements MediaPlayer.OnCompletionListener
{
	MediaPlayer mp;
	boolean isLooping = false;
	
	public GofAudioClipMediaPlayer(GofAudioData data, int in_callBackPtr)
	{
		super(data, in_callBackPtr);
		
		GofManager gm = GofManager.getInstance();
    	GofAudioBridge b = gm.GetAudioBridge();
		Activity a = gm.GetActivity();

		MyLog.log("GofAudioClipMediaPlayer. srcPath = " + data.srcPath);
		
		int resID = b.getResId(data.srcPath);
		MyLog.log("GofAudioClipMediaPlayer. resID = " + resID);
		
		if (resID != 0){
			mp = MediaPlayer.create(a, resID);
		}
		else{
			FileInputStream fis = null;
			try {
				mp = new MediaPlayer();
				// For srcPath "se/a.ogg" this opens "<files dir>/se/a.ogg".
				fis = new FileInputStream(String.format("%s/%s", a.getFilesDir().getAbsolutePath(), data.srcPath));
				mp.setDataSource(fis.getFD());
				mp.prepare();
				
				fis.close();
			} catch (IOException e) {
				MyLog.log("GofAudioClipMediaPlayer. exception.");
				// The player and the file are let go; a null player makes playClip return -1 and
				// turns the other calls into no-ops.
				mp.release();
				try { if (fis != null) fis.close(); } catch (IOException x) {}
				mp = null;
			}
		}

		MyLog.log("GofAudioClipMediaPlayer. src FullPath = " + String.format("%s/%s", a.getFilesDir().getAbsolutePath(), data.srcPath));
		
		if (mp != null)
			mp.setOnCompletionListener(this);
	}

	public void releaseClip()
	{
		if (mp != null){
			// Stops first only while playing, then always releases; mp is null afterwards, so
			// later calls do nothing.
			if (mp.isPlaying()){
				stopClip();
			}
			mp.release();
			mp = null;
		}
	}
	
	public int playClip(int loopCnt)
	{
		MyLog.log("GofAudioClipMediaPlayer playClip. loopCnt = " + loopCnt);

		if (mp != null){
			// Must come before start, because onCompletion reads the loop values that setLoopCount
			// sets.
			setLoopCount(loopCnt);
			mp.start();
		}
		else{
			return -1;
		}
		
		return 0;
	}
		
	public void stopClip()
	{
		if (mp == null || isPlaying() == false)
			return;
		
		mp.stop();
	}

	public void pauseClip()
	{
		MyLog.log("GofAudioClipMediaPlayer pauseClip.");
		if (mp != null){
			// A looping clip is paused so that resumeClip continues it. A one-shot clip is stopped
			// instead.
			if (isLooping){
				mp.pause();
			}
			else{
				stopClip();
			}
		}
	}
	
	public void resumeClip()
	{
		MyLog.log("GofAudioClipMediaPlayer resumeClip.");
		if (mp != null){
			mp.start();
		}
	}

	public boolean isPlaying()
	{
		if (mp != null){
			return mp.isPlaying();
		}
		else{
			return false;
		}
	}
	
	public void setVolume(int in_vol)
	{
		if(mp != null)
		{
			// Only the low end is clamped: -5 becomes 0, 50 becomes 0.5, and values above 100 pass
			// through.
			if(in_vol <= 0){ in_vol = 0; }
			float t_vol = in_vol / 100.0f;
			mp.setVolume(t_vol, t_vol);
		}
	}

	@Override
	public void onCompletion(MediaPlayer in_mp)
	{
		MyLog.log("GofAudioClipMediaPlayer onCompletion. play_loop_max = " + play_loop_max + ", play_loop_current = " + play_loop_current + ", MediaPlayer Current Position = " + mp.getCurrentPosition());
		boolean isPlayEnd = false;

		// With loopCnt 3: the first completion sets current to 1 and restarts, the second sets it
		// to 2 and restarts, and the third reaches 3 and ends, so there are three plays. With 0 or
		// less, max is not above 0, so the player restarts forever.
		if (isLooping){
			if (play_loop_max > 0){
				++play_loop_current;
				if (play_loop_max <= play_loop_current){
					isPlayEnd = true;
				}
				else{
					in_mp.start();
				}
			}
			else{
				in_mp.start();
			}
		}
		else{
			isPlayEnd = true;
		}
		
		if (isPlayEnd){
			stopClip();
			this.invokeJniPlaybackEnded();
		}
	}

	public void setLoopCount(int in_count){
		MyLog.log("GofAudioClipMediaPlayer setLoopCount. loopCnt = " + in_count + ", Duration = " + mp.getDuration());
		if (mp != null){
			if( in_count == 1 ){
				isLooping = false;
			}
			else{
				isLooping = true;
			}
		}
		// Set even when mp is null, and current is reset so each playClip starts a fresh count.
		play_loop_max = in_count;
		play_loop_current = 0;
	}
}
