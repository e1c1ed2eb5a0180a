/*
 * Streams decoded movie audio through an AudioTrack in stream mode. prepareClip must be called
 * first with the rate, the channel configuration and the encoding. After that, playClip(int)
 * starts the track and each playClip(byte[]) pushes one buffer of PCM. Exceptions from the track
 * are swallowed, and both play methods return 0. pauseClip is a stop, and resumeClip does nothing,
 * so a paused movie track stays silent until playClip(int) is called again.
 */
package com.dalritra.gof2d.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalritra.gof2d.sys.MyLog;

// ムービーの音声をAudioTrackで再生するクラス

public class GofAudioClipMovieAudio
{
	boolean bPlaying = false;
	int loopingCount = 0;
	

	public static GofAudioClipMovieAudio create(){ return new GofAudioClipMovieAudio(); }
	AudioTrack mAudioTrack = null;

	public void prepareClip(int rate, int channel, int format)
	{
		MyLog.log("MPEG", String.format("rate=%d, channel=%d, format=%d", rate, channel, format));
		int bufferSize = AudioTrack.getMinBufferSize(rate, channel, format);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channel, format,
				bufferSize, AudioTrack.MODE_STREAM );
	}
	
	public void releaseClip()
	{
		if(mAudioTrack != null)
		{
			if(bPlaying)
			{
				stopClip();
			}
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	public int playClip(int loop_cnt)
	{
		synchronized(this)
		{
			try
			{
				mAudioTrack.play();
				bPlaying = true;
			}
			catch(Exception oE)
			{
				
			}
		}		
		return 0;
	}
	
	public int playClip(byte[] data)
	{
		synchronized(this)
		{
			try
			{
				// Writes the whole array. In stream mode this blocks until the data is queued, and
				// it holds the lock while doing so.
				mAudioTrack.write(data, 0, data.length);
			}
			catch(Exception oE)
			{
				
			}
		}
		return 0;
	}
	
	public void stopClip()
	{
		synchronized(this)
		{
			if(bPlaying)
			{
				if(mAudioTrack != null)
				{
					try
					{
						mAudioTrack.stop();
					}
					catch(Exception oE)
					{
						
					}
				}
				bPlaying = false;
			}
		}
	}
	
	public void pauseClip()
	{
		stopClip();
	}
	
	public void resumeClip()
	{
		
	}
	
	public boolean isPlaying()
	{
		return bPlaying;
	}
	
	public void setVolume(int in_vol)
	{
		synchronized(this)
		{
			if(mAudioTrack != null)
			{
				// 100 maps to full gain 1.0 and 50 to 0.5.
				float vol = in_vol / 100.0f;
				mAudioTrack.setStereoVolume(vol, vol);
			}
		}
	}
}
