package com.qualcomm.spv.common.statistics;

import com.qualcomm.spv.common.GenericFactory;
import com.qualcomm.spv.common.OORingBuffer;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fits a line of y against x over recent samples. The extremes of y - x are trimmed, and a sample
 * the current fit predicts badly is rejected.
 */
public class LinearApproximator {

	/** The accuracy with which we must be able to predict a data point **/
	private double maxPredictionError = DEFAULT_MAX_PREDICTION_ERROR;

	/** The best linear approximation we can calculate **/
	private Polynomial polynomial = new Polynomial();
	private LeastSquaresAnalyzer leastSquaresAnalyzer = new LeastSquaresAnalyzer(1);

	/** Previous samples - used for best-fit calculations **/
	private class Sample {
		double x = 0;    // one of the samples
		double y = 0;    // the other sample
		boolean used = false;  // true if this sample should be used for approximate calculations
	}
	private class SampleFactory implements GenericFactory<Sample>{
		public Sample createInstance(){
			return new Sample();
		}
	}
	private OORingBuffer<Sample> samples = null;

	/** For trimming outliers **/
	private class SampleIndex implements Comparable<SampleIndex> {
		int index = -1;    // index into samples array
		double diff = 0;   // mirrors y - x of the sample at index

		public int compareTo(SampleIndex b){
			return (diff > b.diff) ? 1 : ((diff < b.diff) ? -1 : 0);
		}
	}
	private SampleIndex[] sampleIndex = null;

	/** Local logger instance */
	private Logger logger = LoggerFactory.getLogger(LinearApproximator.class);

	/**
	 * Defaults
	 */
	public static final int TRIM_PERCENTAGE = 20;
	public static final int MIN_MAX_SAMPLES = 4;
	public static final int DEFAULT_MAX_SAMPLES = 100;
	public static final double DEFAULT_MAX_PREDICTION_ERROR = 0.001;
	public static final int RECOMMENDED_MIN_SAMPLES = 36; 
	private static final int MIN_SAMPLE_SIZE = 4;

	/**
	 * Supply this constructor with the desired number of previous samples and accuracy.
	 *
	 * @param maxSamples           The number of samples to keep in this analyzer.
	 * @param maxPredictionError The accuracy with which the fitting function must predict a sample.
	 *  The result will be a long-term linear approximation that can predict a sample
	 *  within the specified tolerance.  Dropped samples are defined with error larger than the 
	 *  tolerance.
	 */
	public LinearApproximator(int maxSamples, double maxPredictionError) {
		this.maxPredictionError = maxPredictionError;

		// Fewer than 4 samples is raised to 4.
		if (maxSamples < MIN_SAMPLE_SIZE) {
			maxSamples = MIN_SAMPLE_SIZE;
		}

		samples = new OORingBuffer<Sample>(maxSamples, new SampleFactory());
		sampleIndex = new SampleIndex[maxSamples];

		for (int i = 0; i < sampleIndex.length; i++) {
			sampleIndex[i] = new SampleIndex();
		}
	}

	/**
	 * Create a least squares function calculator with default values
	 */
	public LinearApproximator() {
		// Uses DEFAULT_MAX_PREDICTION_ERROR through the field initialiser.
		samples = new OORingBuffer<Sample>(DEFAULT_MAX_SAMPLES, new SampleFactory());
		sampleIndex = new SampleIndex[DEFAULT_MAX_SAMPLES];

		for (int i = 0; i < sampleIndex.length; i++) {
			sampleIndex[i] = new SampleIndex();
		}
	}

	/**
	 * Add a sample and recalculate a linear approximating function.
	 *
	 * @param timeX    The x value of a sample consisting of two values.
	 * @param timeY    The y value of a sample consisting of two values.
	 * @return         0 if the prediction was within specified tolerance (maxPredictionError) with the current approximating function.
	 *                   -1 if the prediction was beyond tolerance; the approximating function is then left unchanged.
	 */
	public int addSample(double timeX, double timeY) {
		// The sample is stored before it is checked. A sample that returns -1 stays in the buffer
		// and takes part in later fits.
		Sample currentSample = samples.advance();
		currentSample.x = timeX;
		currentSample.y = timeY;
		currentSample.used = true;

		totalSampleCount++;

		logger.debug("new sample ({}, {}), {} diff, {} current samples, {} total samples", currentSample.x, currentSample.y, currentSample.y - currentSample.x, samples.size(), totalSampleCount);

		if (samples.size() < MIN_SAMPLE_SIZE) {
			// Until 4 samples exist, the function is slope one through the newest sample: y = x +
			// (timeY - timeX).
			polynomial.setCoefficients(new double[]{timeY - timeX, 1}, 0, 0);
		}
		else {
			// attempt to verify most recent sample against existing function, if there are enough samples
			if (samples.size() > MIN_SAMPLE_SIZE) {
				double err = currentSample.y - polynomial.solve(currentSample.x);

				if ((err > maxPredictionError) || (err < -maxPredictionError)) {
					// new sample does not agree with previous function.  This may reflect a distribution change or measurement error.

					totalPredictionErrors++;
					consecutivePredictionErrors++;

					logger.debug("err {}, {} total prediction errors, {} consecutive prediction errors", err, totalPredictionErrors, consecutivePredictionErrors);

					// The function is not refitted for a rejected sample.
					return -1;
				}

				consecutivePredictionErrors = 0;
			}

			for (int i = 0; i < samples.size(); i++) {
				Sample sample = samples.peek(i);
				sample.used = true;  // revive all samples, even if previously trimmed

				sampleIndex[i].index = i;
				sampleIndex[i].diff = (sample.y - sample.x);
			}

			// Trims this many from each end: 100 samples give 10 low and 10 high. Fewer than 10
			// samples give 0.
			int trimSize = samples.size() * LinearApproximator.TRIM_PERCENTAGE / 200; // dual-ended

			if (trimSize > 0) {
				// Sorts only the live entries. Each index refers to a peek position.
				Arrays.sort(sampleIndex, 0, samples.size());

				for (int i = 0; i < trimSize; i++) {
					samples.peek(sampleIndex[i].index).used = false;
					samples.peek(sampleIndex[samples.size() - 1 - i].index).used = false;
				}
			}

			leastSquaresAnalyzer.reset();

			for (int i = 0; i < samples.size(); i++) {
				Sample cur = samples.peek(i);
				if (cur.used) {
					leastSquaresAnalyzer.addPoint(cur.x, cur.y);
				}
			}

			// At least 80% of the 4 or more samples remain, so solve() does not return null here.
			// From now on polynomial is the analyzer's reused instance.
			polynomial = leastSquaresAnalyzer.solve();
		}

		return 0;
	}

	/**
	 * Clears all data.
	 */
	public void reset() {
		logger.trace("reset()");

		// Identity function, y = x.
		polynomial.setCoefficients(new double[]{0, 1}, 0, 0);

		totalSampleCount = 0;
		totalPredictionErrors = 0;
		consecutivePredictionErrors = 0;

		// maxPredictionError is kept across reset.
		samples.reset();
	}


	/** The function that best fits the current set of samples */
	public Polynomial getFunction() {
		return polynomial;
	}

	/** Counts on samples **/
	private int totalSampleCount = 0;
	private int totalPredictionErrors = 0;
	private int consecutivePredictionErrors = 0;

	public int getTotalSampleCount() {
		return totalSampleCount;
	}

	public int getCurrentSampleCount() {
		return samples.size();
	}

	public int getTotalPredictionErrors() {
		return totalPredictionErrors;
	}

	public int getConsecutivePredictionErrors() {
		return consecutivePredictionErrors;
	}

	public double getMaxPredictionError() {
		return maxPredictionError;
	}
}
