package ca.uol.aig.fftpack;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Stand-in for jfftpack's RealDoubleFFT. The forward real FFT is JTransforms' realForward; ft
 * hands its result back in FFTPACK's order, in place: x[0] the DC term, then x[2k-1] and x[2k]
 * the real and imaginary parts of term k, and for even n x[n-1] the real term n/2.
 */
public class RealDoubleFFT {
	private final int n;
	private final DoubleFFT_1D fft;
	private final double[] work;

	public RealDoubleFFT(int n) {
		this.n = n;
		fft = new DoubleFFT_1D(n);
		work = new double[n];
	}

	public void ft(double[] x) {
		System.arraycopy(x, 0, work, 0, n);
		// JTransforms' order: a[0] DC, a[2k] and a[2k+1] term k, a[1] the last real (even n) or
		// imaginary (odd n) part, and for odd n a[n-1] the last real part.
		fft.realForward(work);
		x[0] = work[0];
		for (int k = 1; k < n / 2; k++) {
			x[2 * k - 1] = work[2 * k];
			x[2 * k] = work[2 * k + 1];
		}
		if (n % 2 == 0) {
			x[n - 1] = work[1];
		} else if (n > 1) {
			x[n - 2] = work[n - 1];
			x[n - 1] = work[1];
		}
	}
}
