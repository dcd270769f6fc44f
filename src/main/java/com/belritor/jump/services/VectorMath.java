/*
 * Float vector arithmetic that the jump detector uses to average gravity and to project samples
 * onto it. The dot product reads only the first three entries of each array, while magnitude and
 * sum cover any length and give 0 for an empty array.
 */
package com.belritor.jump.services;

public class VectorMath
{
    public static float magnitude(float[] vector)
    {
        float result = 0;
        for (int a = 0; a < vector.length; a++)
        {
            result += vector[a] * vector[a];
        }
        return (float) Math.sqrt(result);
    }

    public static float dotProduct(float[] vectorA, float[] vectorB) {
        return vectorA[0] * vectorB[0] + vectorA[1] * vectorB[1] + vectorA[2] * vectorB[2];
    }

    public static float sum(float[] values) {
        float total = 0;
        for (int a = 0; a < values.length; a++) {
            total += values[a];
        }
        return total;
    }
}
