/*
 * Wraps the Android audio services for the engine: a shared SoundPool of 16 streams on the music
 * stream, the vibrator and the audio manager. The newFor methods build a GofAudioData for one of
 * three backends, and createClip then turns that data into the matching clip class, handing it the
 * native callback pointer. The two native methods carry end-of-playback notices back to native
 * code, either at once or after a delay. destory releases the pool and sets it to null, so it must
 * be the last call: getSoundPool afterwards returns null.
 */
package com.dalritra.gof2d.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dalritra.gof2d.file.GofFileBridge;
import com.dalritra.gof2d.sys.GofManagerBase;

public class GofAudioBridge
{	
	static final int eMD_STREAM_BUFFER		= 0;
	static final int eMD_STREAM_FILE_BUFFER	= 1;
	static final int eMD_STREAM_FILE		= 2;
	static final int eMD_STREAM_HTTP		= 3;
	
	private SoundPool soundPool;
	private Vibrator mVibrator;
	private AudioManager mAudioManager;
	static final int SOUND_POOL_MAX_CHANNEL = 16;
	private Context mContext;
	private GofFileBridge mFileBridge;
	
    public GofAudioBridge(GofManagerBase in_mgr)
    {    	
    	mContext = in_mgr.GetActivity();
    	mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    	mAudioManager = (AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE));
    	mFileBridge = in_mgr.GetFileBridge();
    	
    	// At most 16 sounds play at once; further plays are handled by SoundPool's own stream
    	// limit.
    	soundPool = new SoundPool(SOUND_POOL_MAX_CHANNEL, AudioManager.STREAM_MUSIC, 0);
    }
    
    public void destory()
    {
    	soundPool.release();
    	soundPool = null;
    	mAudioManager.unloadSoundEffects();
    }
    
    public void playVib(int in_time)
    {
    	mVibrator.vibrate(in_time);
    }
    
    public  void stopVib()
    {
    	mVibrator.cancel();
    }
    
    public int getResId(String in_filename)
    {
    	return mFileBridge.getResId(in_filename);
    }
    
    public SoundPool getSoundPool()
    {
    	return soundPool;
    }
    
    public GofAudioData newForSoundPool(String srcPath, int runtime)
    {
    	// createClip picks the clip class by this type.
    	GofAudioData gad = new GofAudioData(GofAudioClip.CLIP_TYPE_SOUND_POOL, srcPath);
    	gad.prepareForSoundPool(runtime);
    	// A zero id from the load is treated as a failed load, so the caller gets null instead of
    	// data that cannot play.
    	if(gad.soundPoolId == 0){
    		gad = null;
    	}
    	return gad;
    }
    
    /**
     * Never returns null; on a read error, or a file it cannot parse as WAV, rawData is empty and
     * playClip on the clip returns -1.
     */
    public GofAudioData newForAudioTrack(String srcPath)
    {
    	GofAudioData gad = new GofAudioData(GofAudioClip.CLIP_TYPE_AUDIO_TRACK, srcPath);
    	try {
    		gad.prepareForAudioTrack();
    	} catch (RuntimeException e) {
    		gad.rawData = new byte[0];
    	}
    	return gad;
    }
    
    /**
     * Nothing is read here; the MediaPlayer clip opens the source itself when it is built.
     */
    public GofAudioData newForMediaPlayer(String srcPath)
    {
    	return new GofAudioData(GofAudioClip.CLIP_TYPE_MEDIA_PLAYER, srcPath);
    }
    
    /**
     * Picks the backend from data.type. A type with no case, such as CLIP_TYPE_MOVIE_AUDIO, fails
     * the assert when assertions are on and otherwise yields null.
     */
    public GofAudioClip createClip(GofAudioData data, int peer)
    {
    	GofAudioClip clip;
    	switch(data.type)
    	{
    	case GofAudioClip.CLIP_TYPE_MEDIA_PLAYER:
    	{
    		clip = new GofAudioClipMediaPlayer(data, peer);
    		break;
    	}
    	case GofAudioClip.CLIP_TYPE_SOUND_POOL:
    	{
    		clip = new GofAudioClipSoundPool(data, peer);
    		break;    		
    	}
    	case GofAudioClip.CLIP_TYPE_AUDIO_TRACK:
    	{
    		clip = new GofAudioClipAudioTrack(data, peer);
    		break;
    	}
    	default:
    	{
    		assert(false);
    		clip = null;
    	}
    	};
    	return clip;
    }
    
    /**
     * Reads the clip's queue pointer at call time and asks native code to report the end after
     * runtime; the SoundPool clip uses this for finite plays.
     */
    public void EmulateEndCallBackAfter(GofAudioClipSoundPool clip, int runtime)
    {
    	EmulateEndCallBackAfterImpl(clip.mCQueueObjPtr, runtime);
    }
    
	public native void EndCallBack(int callBackPtr);
	private native void EmulateEndCallBackAfterImpl(int callBackPtr, int runtime);
}
