/*
 * Describes one sound for one backend: its type, its path, and either a pool id for SoundPool or
 * the whole file's bytes plus parsed WAV fields for AudioTrack. prepareForAudioTrack reads the
 * file, then walks the RIFF chunks. It skips the header, maps the fmt fields to AudioFormat
 * constants, and stops at the data chunk, recording its offset and length; other chunks are
 * skipped by their size. release unloads the pool sound and drops the bytes. clone copies fields
 * shallowly, so a clone shares rawData.
 */
package com.dalritra.gof2d.audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.SoundPool;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.MyLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GofAudioData implements Cloneable
{
	static final int WAV_CHUNK_HEADER	= 0;
	static final int WAV_CHUNK_FMT		= 1;
	static final int WAV_CHUNK_DATA		= 2;
	static final int WAV_CHUNK_OTHER	= 3;

	static final String WAV_CHUNK_ID_RIFF	= "RIFF";
	static final String WAV_CHUNK_ID_FMT	= "fmt ";
	static final String WAV_CHUNK_ID_DATA	= "data";
	static final int WAV_CHUNK_ID_LEN		= 4;
	static final int WAV_CHUNK_SIZE_LEN	= 4;
	static final int WAV_CHUNK_READ_LEN	= 1024;

	public int type;
	public int soundPoolId;
	public String srcPath;
	public int audioSampleRate;
	public int audioChannel;
	public int audioBits;
	public byte[] rawData;
	public int wavStartOffset;
	public int wavDataLen;
	public int audioFormat;
	public int runtime;

	GofAudioBridge gab;
	
	/**
	 * Takes the bridge from the GofManager singleton, so the manager must already hold its audio
	 * bridge.
	 */
	GofAudioData(int type, String srcPath)
	{
    	GofManager gm = GofManager.getInstance();
    	gab = gm.GetAudioBridge();
		
		this.type = type;
		this.srcPath = srcPath;
	}
	
	public Object clone()
	{
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert(false);
        }
        return o;
    }

	void prepareForSoundPool(int runtime)
	{
		assert(type == GofAudioClip.CLIP_TYPE_SOUND_POOL);
		
		GofManager gm = GofManager.getInstance();
		Activity a = gm.GetActivity();
		
		this.runtime = runtime;
    	
		SoundPool soundPool = gab.getSoundPool();
		
		assert (srcPath.equals("none.mp3") == false);
		
		int resID = gab.getResId(srcPath);
    	
    	if (resID != 0){
			soundPoolId = soundPool.load(a, resID, 1);
    	}
    	else{
    		// Falls back to a file path under the files directory when no resource matches the
    		// name.
    		soundPoolId = soundPool.load(String.format("%s/%s", a.getFilesDir().getAbsolutePath(), srcPath), 1);
    	}
	}
	
		
	void prepareForAudioTrack()
	{
		assert(type == GofAudioClip.CLIP_TYPE_AUDIO_TRACK);
		
		GofManager gm = GofManager.getInstance();
		GofAudioBridge b = gm.GetAudioBridge();
		Activity a = gm.GetActivity();

		int resID = b.getResId(srcPath);
		
		InputStream ins = null;
		try {
			if (resID != 0){
				ins = a.getResources().openRawResource(resID);
			}
			else{
				ins = new FileInputStream(String.format("%s/%s", a.getFilesDir().getAbsolutePath(), srcPath));
			}
			rawData = new byte[ins.available()];
			ins.read(rawData);
		}
		catch (Exception e)
		{
			// On failure the array is empty and the format fields keep their defaults;
			// newForAudioTrack and the AudioTrack clip treat an empty array as nothing to play.
			rawData = new byte[0];
			return;
		} 		

		try {
			ins.close();
		} catch (Exception e) {
		}
		
		// Chunk headers are searched through the whole file, so a data chunk after a large
		// metadata chunk is found.
		ByteBuffer buffer   = ByteBuffer.wrap(rawData);
		buffer.order (ByteOrder.LITTLE_ENDIAN);		
		buffer.rewind();
		
		boolean isNext = true;
		int position   = 0;
		// For a plain 44-byte-header file: "RIFF" at 0 moves position to 12, "fmt " at 12 with
		// size 16 moves it to 36, and "data" at 36 gives wavStartOffset 44.
		while( isNext )
		{
			byte[] bArray = new byte[WAV_CHUNK_ID_LEN];
			// Reads at the buffer's current position; position is kept at the start of the chunk
			// so the two stay in step.
			buffer.get(bArray, 0, bArray.length);

			String t_id = new String(bArray); 
			int t_size  = 0;
			
			int chunk_type = WAV_CHUNK_OTHER;
			if(t_id.compareTo(WAV_CHUNK_ID_RIFF) == 0)
			{
				chunk_type = WAV_CHUNK_HEADER;
			}
			else if(t_id.compareTo(WAV_CHUNK_ID_FMT) == 0)
			{
				chunk_type = WAV_CHUNK_FMT;
			}
			else if(t_id.compareTo(WAV_CHUNK_ID_DATA) == 0)
			{
				chunk_type = WAV_CHUNK_DATA;
			}
			
			MyLog.log("chunk_type = " + t_id);
			
			position += WAV_CHUNK_ID_LEN;
			buffer.position(position);
			
			t_size = buffer.getInt();
			
			switch(chunk_type)
			{
			case WAV_CHUNK_HEADER:
				{
					// Skips the size field, already read, and the 4-byte form type after it.
					position +=	(WAV_CHUNK_SIZE_LEN * 2);
					buffer.position(position);
				}
				break;
			case WAV_CHUNK_FMT:
				{
					// sample format
					audioFormat = buffer.getShort();
					MyLog.log("WAV format = " + audioFormat);

					// channel
					int channel = buffer.getShort();
					// Channel counts other than 1 or 2 leave audioChannel at its previous value, 0
					// on a fresh object.
					if(channel == 1)
					{
						audioChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
					}
					else if(channel == 2)
					{
						audioChannel  = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
					}
					MyLog.log("[GofAudioData]WAV channel = " + channel);

					//samplingRate
					audioSampleRate = buffer.getInt();
					MyLog.log("[GofAudioData]WAV rate = " + audioSampleRate);

					// BLOCK SIZE/BYTE PER SEC
					buffer.position(buffer.position() + 6);
					
					// BIT PAR SAMPLE
					int bits = buffer.getShort();
					if(bits == 8)
					{
						audioBits = AudioFormat.ENCODING_PCM_8BIT;
					}
					else if(bits == 16)
					{
						audioBits = AudioFormat.ENCODING_PCM_16BIT;
					}
					MyLog.log("[GofAudioData]WAV bits = " + bits);
					
					// Moves past the 4-byte size field and the chunk body, whatever fields it
					// read.
					position += (t_size + 4);
					buffer.position(position);
				}
				break;
			case WAV_CHUNK_DATA:
				{
					isNext = false;
					
					// After getInt the buffer sits at the first PCM byte.
					wavStartOffset = buffer.position();
					// The data chunk size is the PCM length.
					wavDataLen     = t_size;
					MyLog.log("[GofAudioData]WAV data offset = " + wavStartOffset);
					MyLog.log("[GofAudioData]WAV data Length = " + wavDataLen);
				}
				break;
			case WAV_CHUNK_OTHER:
				position += (t_size + 4);
				buffer.position(position);
				break;
			}
		}		
	}
	
	
	public void release()
	{
		// Zeroed after unloading, so a second release does not unload again.
		if(soundPoolId != 0){
			gab.getSoundPool().unload(soundPoolId);
			soundPoolId = 0;
		}
		rawData = null;
	}
}
