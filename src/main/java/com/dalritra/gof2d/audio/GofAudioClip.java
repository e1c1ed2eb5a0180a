/*
 * Base for the clip backends. It holds the data, the loop counters read by the MediaPlayer clip,
 * and the native queue pointer. invokeJniPlaybackEnded reports only while that pointer is nonzero,
 * and releaseRefer zeroes it under the same lock, so once releaseRefer returns no end notice
 * reaches native code.
 */
package com.dalritra.gof2d.audio;

abstract class GofAudioClip
{
	final static int CLIP_TYPE_MEDIA_PLAYER	= 0;
	final static int CLIP_TYPE_SOUND_POOL	= 1;
	final static int CLIP_TYPE_AUDIO_TRACK	= 2;
	final static int CLIP_TYPE_MOVIE_AUDIO	= 3;
	
	GofAudioData data;
	int play_loop_current;
	int play_loop_max;
	
	/*C++側のキュー専用ポインタ*/
	int mCQueueObjPtr = 0;
	
	public abstract void releaseClip();
	
	public abstract int playClip(int loopCnt);
	
	public abstract void stopClip();
	
	public abstract void pauseClip();
	
	public abstract void resumeClip();
	
	public abstract boolean isPlaying();
	
	protected native void audioPlaybackEnded(int callBackPtr);
	
	protected GofAudioClip(GofAudioData data, int in_callBackPtr)
	{
		this.data = data;
		mCQueueObjPtr = in_callBackPtr;
	}
	
	public void releaseRefer()
	{
		synchronized(this)
		{
			mCQueueObjPtr = 0;
		}
	}
	
	protected void invokeJniPlaybackEnded(){
		synchronized(this)
		{
			if(mCQueueObjPtr != 0)
			{
				audioPlaybackEnded(mCQueueObjPtr);
			}
		}		
	}
	
	public abstract void setVolume(int inVol);
}
