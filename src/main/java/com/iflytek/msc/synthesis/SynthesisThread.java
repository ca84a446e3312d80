package com.iflytek.msc.synthesis;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.msc.util.EnvironmentChecker;
import com.iflytek.msc.util.MscUtils;
import com.iflytek.msc.util.DebugLog;
import com.iflytek.msc.util.AudioTracker;
import com.iflytek.msc.MscParams;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesisListener;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

/**
 *  在线语音合成线程。
 */
public class SynthesisThread extends Thread
{
	/**
	 * 上下文对象。
	 */
	protected Context context = null;
	/**
	 * 合成文本。
	 */
	private String text = "";
	/**
	 * 合成参数。
	 */
	private String params = "";
	/**
	 * 是否被取消。
	 */
	private volatile boolean aborted = false;
	/**
	 * MSC会话实例。
	 */
	private TtsSession session = null;
	/**
	 * 监听器。
	 */
	private volatile SynthesisListener listener = null;
	/**
	 * 数据片段列表。
	 */
	private ArrayList audioChunks = null;
	/**
	 * 最后一个已经接收的数据索引。
	 */
	private int lastIndex = 0;
	/**
	 * 已经发给用户的数据索引。
	 */
	private int flushedIndex = 0;
	
	/**
	 * 最后一次活动时间（接收到一段数据等）。<br>
	 * 主要用以计算超时，如果超过 timeout 毫秒没有任何动作，认为是超时。
	 */
	private long lastActivityTime = 0; 
	/**
	 * 错误信息，为空表示没有出错。
	 */
	private SpeechError error = null;
	/**
	 * 超时限制。
	 */
	private int timeout = 20000;
	
	// 用于流量统计
	static public int upFlow = 0;
	static public int downFlow = 0;
	
	/**
	 * 构造函数。
	 * @param context 上下文对象。
	 */
	public SynthesisThread(Context context)
	{
		this.context = context;
		this.session = new TtsSession();
		this.audioChunks = new ArrayList();
	}
	
	/**
	 * 检查是否超时。
	 * @param beginTime 开始时间。
	 * @param timeout 需要检查的超时值。
	 * @throws SpeechError 如果超时。
	 */
	public static void checkTimeout(long beginTime, int timeout) throws SpeechError
	{
		// Uses elapsed time since boot, so wall-clock changes do not trigger or hide a timeout;
		// the check is strict, so a gap equal to the limit still passes.
		long currentTime = SystemClock.elapsedRealtime(); 
		long gap = currentTime - beginTime;
		if(gap > timeout)
			throw new SpeechError(2, 30000);
	}
	
	/**
	 * 取消合成。
	 */
	public synchronized void cancel()
	{
		// Clearing the listener first means run() delivers no more callbacks and its finally block
		// ends the session as a user abort.
		listener = null;
		aborted = true;
	}
	
	/**
	 * 开始合成。
	 * @param text 合成文本。
	 * @param params 合成参数。
	 * @param listener 监听器。
	 * */
	public void synthesize(String text, String params, SynthesisListener listener)
	{
		this.text = text;
		this.params = params;
		this.listener = listener;
		
		if(null != text && !TextUtils.isEmpty(text))
		{
			start();
		}
		else 
		{
			// Empty or null text never starts the thread; the error goes straight to the listener
			// on the caller's thread, so a null listener here throws.
			this.listener.onEnd(new SpeechError(13, 30000));
		}
	}
	
	/**
	 * 在线合成线程。
	 */
	@Override
	public void run()
	{
		try
		{
			if( !MscParams.skipCheck(params) )
				EnvironmentChecker.check(context);
			
			TtsSession.initialize(context, SpeechConfig.getInitParams());
			timeout = MscUtils.getIntParam(params, "timeout=", timeout);
			lastActivityTime = SystemClock.elapsedRealtime();
			
			// Retries begin every 50 ms until the session opens, the thread is cancelled, or the
			// timeout passes with no activity since it started.
			while(!aborted && !session.begin(context, params, "gb2312"))
			{
				sleep(50);
				checkTimeout(lastActivityTime, timeout);
			}
			
			if( !aborted )
				session.putText(text.getBytes("gb2312"));
			
			while(!aborted && !session.isFinished())
			{
				byte[] audio = session.getAudio();
				// Read once: cancel() may clear the field from another thread at any time.
				SynthesisListener current = listener;
				if(null != audio && null != current)
				{
					// Example: a position of 10 gives index 4; the halving treats the position as
					// a count of two-byte units.
					int index = session.getTextPosition()/2 - 1;
					
					// Chunks are sent only when the text index moves on, so all audio for one
					// index goes out in one batch; the first batch waits until lastIndex is
					// nonzero.
					if(0 != lastIndex && index != lastIndex && audioChunks.size()>0)
					{
						// Example: lastIndex 30 and text length 120 give a progress of 25.
						int progress = lastIndex*100 /text.length();
						current.onBufferReady(audioChunks, progress, flushedIndex, lastIndex);
						// A new list is made rather than cleared, because the listener keeps the
						// list it was given.
						audioChunks = new ArrayList();
						
						// 记录已通知的文本位置
						flushedIndex = lastIndex;
					}
					
					lastActivityTime = SystemClock.elapsedRealtime();
					
					// 接收音频
					lastIndex = index;
					audioChunks.add(audio);
					AudioTracker.onAudioChunk();
				}
				
				// The timeout counts from the last chunk received, not from the start, so a long
				// text does not fail while audio keeps arriving.
				checkTimeout(lastActivityTime, timeout);
				sleep(30);
			}
			
			// 未被取消时，通知剩余的音频数据。
			SynthesisListener current = listener;
			if(!aborted && null != current)
			{
				// The last batch always reports 100 and the full text length, even if it is empty.
				current.onBufferReady(audioChunks, 100, flushedIndex, text.length());
			}
		}
		catch(SpeechError e)
		{
			error = e;
		}
		catch(Exception e)
		{
			DebugLog.log("Exception = " + e.toString());
			error = new SpeechError(e);
		}
		finally
		{
			// Traffic figures are read before end() so they are taken while the session is still
			// open.
			upFlow = session.getParam("upflow\0");
			downFlow = session.getParam("downflow\0");
			// Read once, so a cancel() from another thread cannot clear it between the check and the call.
			SynthesisListener current = listener;
			// 如果监听器为空，表示用户 cancel。
			if(null == current)
			{
				session.end("user abort");
			}
			else if(null != error)
			{
				session.end("error" + error.getErrorCode());
				DebugLog.log("QTts Error Code = " + error.getErrorCode());
			}
			else 
			{
				session.end("success");					
			}
			
			if(null != current)
				current.onEnd(error);
		}
	}
}
