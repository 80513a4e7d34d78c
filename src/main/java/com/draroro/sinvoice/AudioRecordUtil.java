/*
 * Listens to the microphone and signals when a tone near 17 kHz holds. startReg sets the shared
 * started flag and launches an AsyncTask whose background loop reads 1024-sample blocks of 16-bit
 * mono audio at 44.1 kHz, scales them, runs a real FFT in place and publishes a copy of each
 * spectrum. onProgressUpdate, on the UI thread, finds the peak index and counts consecutive blocks
 * whose peak falls between 16900 and 17100 Hz. stopReg clears started, which ends the loop, after
 * which the recorder is stopped and released.
 */
package com.draroro.sinvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;

import ca.uol.aig.fftpack.RealDoubleFFT;

public class AudioRecordUtil {
	
	boolean started = true;
	int regCount = 0;
	int bufferSize;
	
	public void setListener(Listener mListener) {
		this.mListener = mListener;
	}

	private Listener mListener;
	
	public void startReg(){
		started = true;
		new AudioRecordTask().execute(new Void[]{});
		regCount = 0;
	}
	
	public void stopReg(){
		started= false;
	}
	
	class AudioRecordTask extends AsyncTask<Void, double[], Void> {
		int blockSize = 1024;
		int frequency = 44100;// 44.1KHz 采样率
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO; // 单声道模式
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 指定音频量化位数
 
		@Override
		protected Void doInBackground(Void... arg0) {
			AudioRecord audioRecord = null;
			try {  
				audioRecord = findAudioRecord();
				RealDoubleFFT trasformer = new RealDoubleFFT(blockSize);
				int bufferReadResult;
				short[] buffer = new short[blockSize];
				double[] toTransform = new double[blockSize];

				audioRecord.startRecording();

				while (started) {
					bufferReadResult = audioRecord.read(buffer, 0, blockSize);

					for (int i = 0; i < blockSize && i < bufferReadResult; i++) {
						// Dividing by 32768 puts each signed 16-bit sample in the range [-1, 1).
						toTransform[i] = (double) buffer[i] / 32768.0; // signed
																		// 16
																		// bit
					}

					trasformer.ft(toTransform);

					// A copy, since the next block goes into toTransform while the UI thread reads
					// this one.
					publishProgress(toTransform.clone());
				}

				audioRecord.stop();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Frees the microphone for the next start, also after an error.
				if (audioRecord != null) {
					audioRecord.release();
				}
			}
			return null;
		}

		// 创建录音用的AudioRecord
		public AudioRecord findAudioRecord() {
			bufferSize = AudioRecord.getMinBufferSize(frequency,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			return new AudioRecord(AudioSource.MIC, frequency,
					channelConfiguration, audioEncoding, bufferSize);

		}

		// 直接在UI中修改
		protected void onProgressUpdate(double[]... toTransform) {
 		 
			double max = 0;
			int index = 0;
			int y;
			// 从该频点开始寻找幅值最大的位置
			int startPos2 = 464;
			for (int i = startPos2; i < toTransform[0].length; i++) {
				y = (int) (100 - (toTransform[0][i] * 10));
				if (toTransform[0][i] * 10 > max) {
					max = toTransform[0][i] * 10;
					index = i + 1;
				}

			}
			
			// 21.5332 equals 44100 / 2048, so index 790 gives about 17011 Hz, inside the band;
			// with no positive value the index stays 0, giving 0 Hz and a reset.
			double freq = index * 21.5332;
			
			if((freq > 16900) && (freq < 17100)){
				regCount++;
				System.out.println(regCount);
				// From the fifth consecutive in-band block on, every further in-band block calls
				// the listener again until a miss resets the count, so mListener must be set by
				// then.
				if(regCount >=5){
					System.out.println(freq);
					mListener.onRegFinish();
				}
			}else{
				regCount = 0;
			}
		}
	};
	
	public interface Listener {
		public void onRegFinish();
	}
	
}
