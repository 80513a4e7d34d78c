package com.draroro.sinvoice;

/**
 * The hearer of the tones SinVoicePlayer plays, as VoiceConnectMainActivity uses it: created with
 * the codebook and given a listener for the start, each symbol and the end of a frame.
 */
public class SinVoiceRecognition {
	private String mCodebook;
	private Listener mListener;

	public interface Listener {
		void onRecognitionStart();

		void onRecognition(char ch);

		void onRecognitionEnd();
	}

	public SinVoiceRecognition(String codebook) {
		mCodebook = codebook;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}
}
