package com.qualcomm.spv.common.statistics;

/**
 * Caches binomial coefficients in a square table, storing each one under both [n][k] and [k][n].
 */
public class BinomialCoefficients {
	private long [][] coefficients = null;
	private int maxDegree = 0;

	/** Defaults */
	public static final int DEFAULT_MAX_DEGREE = 4;
	public static final int MIN_MAX_DEGREE = 2;
	public static final int MAX_MAX_DEGREE = 100;

	/**
	 * Construct a set of coefficients.
	 * @param maxDegree The maximum degree to hold.
	 */
	public BinomialCoefficients(int maxDegree){
		setMaxDegree(maxDegree);
	}

	/**
	 * Default constructor.
	 */
	public BinomialCoefficients(){
		setMaxDegree(DEFAULT_MAX_DEGREE);
	}

	/**
	 * Get the specific coefficient, calculating and caching it if not yet known.
	 * @param n Column.
	 * @param k Row.
	 * @return The calculated value.
	 */
	public long getCoefficient(int n, int k){
		// Zero marks "not yet computed"; every real coefficient is at least 1. n and k must both
		// lie in 0..maxDegree.
		long value = coefficients[k][n];

		if(value != 0){
			return value;
		}

		// Pascal's rule, for example C(4,2) = C(3,2) + C(3,1) = 3 + 3 = 6. Recursion depth grows
		// with n.
		value = (n == k || k <= 0 || n <= 0) ? 1 : getCoefficient(n - 1, k) + getCoefficient(n - 1, k - 1);

		coefficients[n][k] = value;
		coefficients[k][n] = value;

		return value;
	}

	/**
	 * Reallocate the storage size to handle a new growth.
	 * @param newDegree The new maximum degree.
	 */
	public void setMaxDegree(int newDegree){
		// Clamped to 2..100: 0 becomes 2 and 500 becomes 100.
		maxDegree = Math.min(Math.max(newDegree, MIN_MAX_DEGREE), MAX_MAX_DEGREE);

		int newSize = maxDegree + 1;

		if(coefficients == null){
			coefficients = new long[maxDegree+1][maxDegree+1];
			return;
		}

		int oldSize = coefficients.length;

		// Storage never shrinks, so the table may be larger than maxDegree needs.
		if(newSize <= oldSize){
			return;
		}

		long [][] newCoefficients = new long[newSize][newSize];

		for(int i = 0; i < oldSize; i++){
			// Copies the upper triangle and mirrors it, keeping every cached value.
			for(int j = i; j < oldSize; j++){
				newCoefficients[i][j] = newCoefficients[j][i] = coefficients[i][j];
			}
		}

		coefficients = newCoefficients;
	}

	public int getMaxDegree(){
		return maxDegree;
	}
}
