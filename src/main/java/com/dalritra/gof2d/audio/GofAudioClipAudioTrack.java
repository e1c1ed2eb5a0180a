package com.dalritra.gof2d.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalritra.gof2d.sys.MyLog;

/**
 * Streams whole WAV data bytes through a streaming AudioTrack on a worker thread, once per loop.
 */
public class GofAudioClipAudioTrack extends GofAudioClip implements AudioTrack.OnPlaybackPositionUpdateListener
{
	static final int LOOPING_MAX = 99999;
	
	AudioTrack mAudioTrack;
	boolean bPlaying = false;
	int looping_count = 0;
	int backup_looping = 0;
	/** The thread of the latest playClip; an older one stops writing once it is replaced. */
	volatile Thread worker;
	
	public GofAudioClipAudioTrack(GofAudioData data, int in_callBackPtr)
	{
		super(data, in_callBackPtr);
		// No data to play (a read error): no track, and playClip returns -1.
		if (data.rawData.length == 0) return;
		
		// BUFF_SIZE
		int bufferSize = AudioTrack.getMinBufferSize(data.audioSampleRate, data.audioChannel, data.audioBits);
        
		// AudioFormat.ENCODING_PCM_16BIT / AudioFormat.ENCODING_PCM_8BIT
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, data.audioSampleRate, data.audioChannel, data.audioBits,
					bufferSize, AudioTrack.MODE_STREAM );
		mAudioTrack.setPlaybackPositionUpdateListener(this);
	}
	
	public void releaseClip()
	{
		MyLog.log("[GofAudioClipAudioTrack]releaseClip>>>>(name):" + data.srcPath);
		if(bPlaying)
		{
			synchronized(this)
			{
				stopClip();
			}
		}
		// Not playing (never played, or an endless loop paused): no worker will release the track.
		else synchronized(this)
		{
			if(mAudioTrack != null)
			{
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}
	}
	
	public int playClip(int loop_cnt)
	{
		if (data.rawData == null || data.rawData.length == 0)
		{
			MyLog.log("[GofAudioClipAudioTrack]playClip: data.rawData=null");
			return -1;
		}
		bPlaying = true;
		MyLog.log("[GofAudioClipAudioTrack]playClip:" + loop_cnt + "(name):" + data.srcPath);
		looping_count = loop_cnt;
		// Zero or a negative count means endless looping, shown by the marker LOOPING_MAX.
		if(loop_cnt <= 0)
			looping_count = LOOPING_MAX;
		
		(worker = new Thread(){
			public void run() {
				if (mAudioTrack != null) {
					// Writes block until they are queued; stopClip sets the counter to -1 to end
					// this loop, and a write exception does the same. A newer playClip's thread
					// takes over the counter, so this one then ends without reporting.
					while (looping_count > 0 && worker == this) {
						try {
							mAudioTrack.play();
							mAudioTrack.write(data.rawData,
									data.wavStartOffset, data.wavDataLen);

							// The endless marker is never decremented.
							if (LOOPING_MAX != looping_count)
								looping_count--;
						} catch (Exception e) {
							looping_count = -1;
						}
					}
				}
				if (worker == this)
					endCallback();
			}
		}).start();

		return 0;
	}
	
	public void onMarkerReached(AudioTrack track)
	{
		MyLog.log("[GofAudioClipAudioTrack]onMarkerReached");
	}
	
	public void onPeriodicNotification(AudioTrack track)
	{
		MyLog.log("[GofAudioClipAudioTrack]onPeriodicNotification");
	}
	
	/**
	 * While paused in endless mode the track is kept and no end is reported, so resumeClip can
	 * play it again.
	 */
	public void endCallback()
	{
		synchronized(this)
		{
			if(backup_looping != LOOPING_MAX)
			{
				MyLog.log("[GofAudioClipAudioTrack]endCallback(name):" + data.srcPath);
				if(mAudioTrack != null)
				{
					// After release the track is null, so a later playClip finds no track and only
					// reports the end.
					mAudioTrack.release();
					mAudioTrack = null;
					MyLog.log("[GofAudioClipAudioTrack]release AudioTrack in endCallback(name):" + data.srcPath);
				}
				else
				{
					MyLog.log("[GofAudioClipAudioTrack]mAudioTrack is Already null!!!!!!!!!!!!!!!!!!!!!!");
				}
				bPlaying = false;
				this.invokeJniPlaybackEnded();
			}
		}
	}
	
	public void stopClip()
	{
		synchronized(this)
		{
			if(bPlaying)
			{
				MyLog.log("[GofAudioClipAudioTrack]stopClip(name):" + data.srcPath);
				looping_count = -1;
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
		MyLog.log("[GofAudioClipAudioTrack]pauseClip(name):" + data.srcPath);
		// Only endless loops are remembered for resume; finite ones end at pause.
		if(looping_count == LOOPING_MAX)
			backup_looping= LOOPING_MAX;
		stopClip();
	}
	
	public void resumeClip()
	{
		if(backup_looping == LOOPING_MAX)
		{
			synchronized(this)
			{
				playClip(0);
			}
		}
		backup_looping = 0;
	}
	
	public boolean isPlaying()
	{
		return bPlaying;
	}
	
	public void setVolume(int in_vol)
	{
		synchronized(this)
		{
			if(mAudioTrack != null){
				float vol = in_vol / 100.0f;
				mAudioTrack.setStereoVolume(vol, vol);
			}
		}
	}
}
