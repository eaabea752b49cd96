/*
 * Represents p(x) = baseY + Σ c_i·(x − baseX)^i for i from 0 to the degree. Every constructor goes
 * through setCoefficients, which trims trailing zero coefficients, stores a copy of the array and
 * grows the binomial table shared by all instances. solve evaluates the curve, and
 * rebaseCoefficients moves it to new bases with the same values, using the recursive helper and
 * that table.
 */
package com.qualcomm.spv.common.statistics;

import java.util.Arrays;

/**
 * A generic polynomial.
 * <br><br><u>Implementation Details</u><br>
 * Coefficients are stored in an array of length {@code degree + 1},
 * with indices {@code 0} through {@code degree}.
 */
public class Polynomial
{
	public Polynomial()
	{
		this.setCoefficients(new double[2], 0., 0.);
	}
	
	public Polynomial(double[] coefficients)
	{
		this.setCoefficients(coefficients, this.baseX, this.baseY);
	}
	
	public Polynomial(double[] coefficients, double baseX, double baseY)
	{
		this.setCoefficients(coefficients, baseX, baseY);
	}
	
	public Polynomial(Polynomial poly)
	{
		this.setCoefficients(poly.coefficients, poly.baseX, poly.baseY);
	}
	
	public double getCoefficient(int exponent)
	{
		// Exponents above the degree have a zero coefficient
		return exponent <= this.degree? this.coefficients[exponent] : 0.;	
	}
	
	public int getDegree()
	{
		return this.degree;
	}
	
	public double getBaseX()
	{
		return this.baseX;
	}
	
	public double getBaseY()
	{
		return this.baseY;
	}
	
	public double solve(double x)
	{
		double r = this.coefficients[0], x2the = 1.;
		// Example: coefficients {1, 2, 3}, baseX 1, baseY 0 and x 3 give a shifted x of 2, so r =
		// 1 + 2·2 + 3·4 = 17.
		x -= this.baseX;
		
		for (int i = 1; i <= this.degree; ++i)
		{
			r += this.coefficients[i] * (x2the *= x);
		}
		
		return r + this.baseY;
	}
	
	public void setCoefficients(double[] newCoefficients, double baseX, double baseY)
	{
		this.baseX = baseX;
		this.baseY = baseY;
		this.degree = newCoefficients.length - 1;
		// Example: {1, 2, 0, 0} trims to degree 1, while an all-zero array stops at degree 0. At
		// least one coefficient is expected.
		while (this.degree > 0 && newCoefficients[this.degree] == 0.)
		{
			--this.degree;
		}
		this.coefficients = Arrays.copyOf(newCoefficients, this.degree + 1);
		
		if (binomialCoefficients.getMaxDegree() < newCoefficients.length)
		{
			binomialCoefficients.setMaxDegree(newCoefficients.length);
		}
	}
	
	public void rebaseCoefficients(double newBaseX, double newBaseY)
	{
		// A new baseY only shifts the constant term, so this runs before the early return.
		this.coefficients[0] += this.baseY - newBaseY;
		this.baseY = newBaseY;
		
		if (this.baseX == newBaseX)
		{
			return;
		}
		
		double[] baseXPwr = new double[this.degree + 1];
		baseXPwr[0] = 1.;
		for(int i = 1; i <= this.degree; ++i)
		{
			baseXPwr[i] = baseXPwr[i - 1] * (newBaseX - this.baseX);
		}
		double[] newCoefficients = new double[this.degree + 1];
		newCoefficients[0] = this.coefficients[0];
		for (int i = this.degree; i >= 0; --i)
		{
			newCoefficients[i] = this._getCoefficientForNewBase(this.degree, i, baseXPwr);
		}
		
		this.baseX = newBaseX;
		this.coefficients = newCoefficients;
	}
	
	private double _getCoefficientForNewBase(int n, int k, double[] baseXPwrArray)
	{
		double value;
		if (n > 0)
		{
			// Sums c_n·C(n,k)·d^(n−k) for n from the degree down to k, where d = newBaseX − old
			// baseX.
			value = this.coefficients[n] * Polynomial.binomialCoefficients.getCoefficient(n, k) * baseXPwrArray[n - k];
			if (n > k)
			{
				value += this._getCoefficientForNewBase(n - 1, k, baseXPwrArray);
			}
		}
		else
		{
			value = this.coefficients[0];
		}
		return value;
	}
	
	private double[] coefficients = null;
	private double baseX = 0., baseY = 0.;
	int degree = 0;
	
	static BinomialCoefficients binomialCoefficients = new BinomialCoefficients();
}
