/*
 * Float helpers for point distances and for comparing values with a tolerance.
 */
package com.evreza.utility;

public class MathUtility 
{
    public static float Spacing(float x, float y, float dx, float dy) 
    {
    	float x2 = (x - dx);
        float y2 = (y - dy);
    	// Euclidean distance, e.g. (3,4) to (0,0) gives sqrt(9+16) = 5.
    	return (float) Math.sqrt(x2*x2 + y2*y2);
    }
    
    public static float Diagonal(float x, float y) 
    {
       return (float) Math.sqrt(x * x + y * y);
    }
    
    public static boolean IsZero(float a, float b)
    {
    	// Equal values would otherwise give 0/0 below.
    	if (a == b)
    		return true;
    	
    	// The difference is taken relative to the larger magnitude, e.g. 1 and 1.0000001f give
    	// about 1.2e-7, under 1e-6, so true; with one value 0 the ratio is 1, so only an exact 0
    	// matches 0.
    	float fZero = Math.abs(a - b) / Math.max(Math.abs(a), Math.abs(b));
    	return (fZero < 0.000001);
    }
    
    public static boolean IsZero(float a)
    {
    	    	
    	Float zero = new Float("0.0");    	    	    	    	
    	// Float.compareTo orders -0.0 below 0.0, so -0.0f returns false, and NaN returns false
    	// too.
    	return (zero.compareTo(a) == 0);
    }
}
