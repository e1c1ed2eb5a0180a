/*
 * Plays a sound loaded in the bridge's shared pool. SoundPool's loop argument counts repeats, so
 * loop_cnt 1 passes 0 (one play) and loop_cnt 0 passes -1 (endless). Only endless streams keep
 * streamID; stop, pause and resume act on them, and stopClip reports the end to native code
 * itself. Finite plays are ended by the native-side timer. The sound is unloaded by
 * GofAudioData.release, not by releaseClip.
 */
package com.dalritra.gof2d.audio;

import com.dalritra.gof2d.main.GofManager;

public class GofAudioClipSoundPool extends GofAudioClip
{
	GofAudioBridge audioBridge;
	int streamID;
	int sidForSetVolume;
	
	public GofAudioClipSoundPool(GofAudioData data, int in_callBackPtr)
	{
		super(data, in_callBackPtr);
    	GofManager gm = GofManager.getInstance();
    	audioBridge = gm.GetAudioBridge();
	}
	
	public void releaseClip()
	{
	}
	
	public int playClip(int loop_cnt)
	{
		int sid = audioBridge.getSoundPool().play(data.soundPoolId, 1.0f, 1.0f, 1, loop_cnt-1, 1.0f);
		sidForSetVolume = sid;
		// Only endless streams keep an id for stop, pause and resume; finite ones end by the
		// emulated callback, after runtime for each play through.
		if (loop_cnt-1 == -1)
			streamID = sid;
		else{
			streamID = 0;
			// With runtime 500 and loop_cnt 3, native code reports the end after 1500. The timer
			// is set even when sid is 0.
			audioBridge.EmulateEndCallBackAfter(this, data.runtime * loop_cnt);
		}
		
		// A stream id of 0 means the play did not start.
		if (sid == 0)
			return -1;
		else
			return sid;
	}
	
	public void stopClip()
	{
		if(streamID != 0)
		{
			audioBridge.getSoundPool().stop(streamID);
			streamID = 0;
			audioBridge.EndCallBack(mCQueueObjPtr);
		}
		// Cleared even for finite plays, so a later setVolume targets stream 0.
		sidForSetVolume = 0;
	}
	
	public void pauseClip()
	{
		if (streamID != 0){
			audioBridge.getSoundPool().pause(streamID);
		}
	}
	
	public void resumeClip()
	{
		if (streamID != 0){
			audioBridge.getSoundPool().resume(streamID);
		}
	}
	
	public boolean isPlaying()
	{
		// 常にtrueを返す
		return true;
	}
	
	public void setVolume(int in_vol)
	{
		float vol = in_vol / 100.0f;
		audioBridge.getSoundPool().setVolume(sidForSetVolume, vol, vol);
	}
}
