package com.qualcomm.spv.common.statistics;

import java.util.Arrays;

/**
 * Implementation of the least square algoritm.
 */
public class LeastSquaresAnalyzer {
	/** The maximum degree held by this analyzer. */
	private int maxDegree = 1;
	/** Holds the sum of all of the elements raised to the n-th power */
	private double [] sumX = new double[2*MAX_DEGREE + 2];
	/** Holds the sum of the Y value and X raised to the n-th power */
	private double [] sumYX = new double[MAX_DEGREE+1];
	/** An intermediate matrix used while solving */
	private double [][] matrix = new double[MAX_DEGREE+1][MAX_DEGREE+2];
	/** The current coefficients from a solve()*/
	private double [] coefficients = new double[MAX_DEGREE+1];

	/**
	 * Store the first x and y values (to prevent floating point over/underflow with large magnitude numbers.
	 */
	private double baseX;
	private double baseY;

	/**
	 * Max approximation degree.
	 */
	public final static int MAX_DEGREE = 7;

	/**
	 * One instance is reused. Every solve() returns this same object, so a caller holding it sees
	 * later results.
	 */
	private Polynomial polynomial = new Polynomial(coefficients);

	/**
	 * Construct a set of coefficients.
	 * @param maxDegree The maximum degree to hold.
	 */
	public LeastSquaresAnalyzer(int maxDegree){
		// An out-of-range degree keeps the default of 1.
		if(maxDegree > 0 && maxDegree <= MAX_DEGREE){
			this.maxDegree = maxDegree;
		}

		reset();
	}

	/**
	 * Reset the interal storage to all zero values.
	 */
	public void reset(){
		// Only the sums are cleared; coefficients and polynomial keep the last solve until the
		// next one.
		baseY = baseX = 0;

		Arrays.fill(sumX, 0);
		Arrays.fill(sumYX, 0);
	}

	/**
	 * Hold another point into storage.
	 * @param x The x value.
	 * @param y The y value.
	 */
	public void addPoint(double x, double y){
		// sumX[0] counts points, so zero means this is the first point since reset. It becomes the
		// origin (0, 0).
		if(sumX[0] == 0){ // preserve the first values of x, y.
			baseX = x;
			baseY = y;
		}

		x -= baseX;
		y -= baseY;

		sumX[0] += 1; // Increment by one for each point (for the sum of x^0).
		sumYX[0] += y;
		// After the first loop x2the is x^maxDegree. The second loop continues up to
		// x^(2*maxDegree). With maxDegree 1 a point adds x to sumX[1] and x squared to sumX[2].
		double x2the = 1;

		// n-th powers of sum of x. These avoid some calls to pow()
		for(int i = 1; i <= maxDegree; i++){
			x2the *= x;
			sumX[i] += x2the;
			sumYX[i] += y * x2the;
		}

		// complete the powers of sum of x.
		for(int i = 1; i <= maxDegree; i++){
			x2the *= x;
			sumX[i+maxDegree] += x2the;
		}
	}

	/**
	 * Build the matrix to solve. This is a mostly constant section of code moved out of solve() for readability.
	 * @param order The order of the resulting polynomial. This may be less than the max stored degree if there
	 *               isn't enough data yet.
	 */
	private void _buildMatrix(int order){
		// preserve the matrix so that we don't have to alloc each time.
		for(double [] row : matrix){
			Arrays.fill(row, 0);
		}

		for(int i = 0; i <= order; i++){
			for(int j = 0; j <= order; j++){
				// Normal equations: entry (i, j) is the sum of x^(i+j). Column order+1 holds the
				// right-hand side, the sum of y*x^i.
				matrix[i][j] = sumX[i + j];
			}

			matrix[i][order+1] = sumYX[i];
		}
	}

	/**
	 * Calculate the coefficients for a least squares fit based on the accumulated x, y values.
	 * @return the coefficients, or null if no points have been added.
	 */
	public Polynomial solve(){
		double t;
		int imax = 0;
		int order = maxDegree;

		// not enough accumulated values to solve one for each of the degrees wanted. Shrink the output
		if((int)sumX[0] <= order){
			order = (int)sumX[0] - 1;
		}

		// can't solve for anything!
		if(order < 0){
			return null;
		}
		
		// preserve the array so that we don't need to malloc each time,
		Arrays.fill(coefficients, 0);

		_buildMatrix(order);

		// Solve the matrix
		for(int i = 0; i <= order; i++){
			// Partial pivoting: the row with the largest magnitude in this column is swapped onto
			// the diagonal to limit rounding error.
			imax = i;
			t = Math.abs(matrix[imax][i]);

			for(int j = i + 1; j <= order; j++){
				if(t < Math.abs(matrix[j][i])){
					imax = j;
					t = Math.abs(matrix[imax][i]);
				}
			}

			if(i < imax){
				for(int j = i; j <= order + 1; j++){
					// swap the rows
					t = matrix[i][j];
					matrix[i][j] = matrix[imax][j];
					matrix[imax][j] = t;
				}
			}

			for(int j = i + 1; j <= order; j++){
				t = matrix[j][i] / matrix[i][i];
				matrix[j][i] = 0;

				for(int k = i + 1; k <= order + 1; k++){
					// row j -= (row i * t)
					matrix[j][k] -= matrix[i][k] * t;
				}
			}
		}

		// Back substitution
		for(int i = order; i >= 0; i--){
			t = matrix[i][order+1];

			for(int j = i + 1; j <= order; j++){
				t -= matrix[i][j] * coefficients[j];
			}

			// A zero pivot yields a zero coefficient instead of a division.
			if(matrix[i][i] != 0){
				coefficients[i] = t / matrix[i][i];
			}
			else{
				coefficients[i] = 0;
			}
		}
		
		// find the last non-zero coefficient to determine the resulting degree
		int degree = 0;
		
		// A coefficient counts as non-zero if its integer part is non-zero or its fraction is at
		// least 1e-6 in magnitude. So 3e-7 counts as zero, and every coefficient above the last
		// non-zero one is cleared.
		for(int i = 0; i <= order; i++){
			double c = coefficients[i];
			
			int up = (int)c;
			
			if(up != 0){
				degree = i;
			}
			else{
				c -= up;
				up = (int)(c * 1.0e6);
				
				if(up != 0){
					degree = i;
				}
			}
		}
		
		degree++;

		for(; degree <= order; degree++){
			coefficients[degree] = 0;
		}

		// The coefficients are in the shifted coordinates, so the base point is passed along with
		// them.
		polynomial.setCoefficients(coefficients, baseX, baseY);

		// return the calculated and adjusted coefficients
		return polynomial;
	}

	public Polynomial getPolynomial(){
		return polynomial;
	}
}
