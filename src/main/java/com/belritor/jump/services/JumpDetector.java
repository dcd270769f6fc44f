/*
 * Detects jumps in raw accelerometer samples with a small state machine. Each sample updates a
 * 50-sample moving average taken as gravity. The sample is projected onto gravity's direction and
 * gravity's size is subtracted, leaving the component along gravity, and the last 10 such values
 * are summed. A jump is a rise above the threshold, then a drop below its negative within the
 * state timeout, then a rise back to 70% of the threshold. The listener is then called, and
 * samples are ignored for the minimum interval.
 */
package com.belritor.jump.services;

class JumpDetector
{
    private int windowSize;
    private int peakWindowSize;
    private float minJumpInterval;
    private volatile boolean ascending;
    private volatile boolean pendingJump;
    private float stateTimeout;
    private volatile boolean descending;
    private volatile long stateStartTime;
    private volatile long lastJumpTime;
    private int peakIndex;
    private int sampleCount;
    private float threshold;
    private float negativeThreshold;
    private float[] xBuffer;
    private float[] yBuffer;
    private float[] zBuffer;
    private float[] peakBuffer;
    private JumpListener listener;

    private void applySensitivity(int sensitivity)
    {
        // Adjust threshold based on sensitivity setting
        threshold = (int) (90 - (sensitivity * 0.9f) + 10);
        negativeThreshold = threshold * -1;

        // Minimum time between jumps, in sensor timestamp units (nanoseconds)
        minJumpInterval = 100000000;

        // Timeout for ascending and descending states, in sensor timestamp units (nanoseconds)
        stateTimeout = 100000000;

        // Define the number of samples for averaging gravity
        windowSize = 50;

        // Define the number of samples for peak detection smoothing
        peakWindowSize = 10;

        // Initialize state variables
        sampleCount = 0;
        // Reallocating the buffers and clearing the flags here means a sensitivity change discards
        // gravity history and any half-detected jump.
        xBuffer = new float[windowSize];
        yBuffer = new float[windowSize];
        zBuffer = new float[windowSize];
        peakIndex = 0;
        peakBuffer = new float[peakWindowSize];
        lastJumpTime = 0;
        stateStartTime = 0;
        ascending = false;
        pendingJump = false;
        descending = false;
    }

    JumpDetector(int sensitivity)
    {
        applySensitivity(sensitivity);
    }

    public void setSensitivity(int sensitivity)
    {
        applySensitivity(sensitivity);
    }

    public void onSensorSample(long timestamp, float xReading, float yReading, float zReading)
    {
        // Assuming sensorData is a vector of the form (x, y, z)
        float[] sensorData = {xReading, yReading, zReading};
        sampleCount++;

        // Update sensor buffers
        xBuffer[sampleCount % windowSize] = sensorData[0];
        yBuffer[sampleCount % windowSize] = sensorData[1];
        zBuffer[sampleCount % windowSize] = sensorData[2];

        // Calculate gravity (average)
        float[] gravity = {
                VectorMath.sum(xBuffer) / Math.min(sampleCount, windowSize),
                VectorMath.sum(yBuffer) / Math.min(sampleCount, windowSize),
                VectorMath.sum(zBuffer) / Math.min(sampleCount, windowSize)
        };

        // Calculate gravity magnitude
        float gravityMagnitude = VectorMath.magnitude(gravity);

        // Normalize gravity
        gravity[0] /= gravityMagnitude;
        gravity[1] /= gravityMagnitude;
        gravity[2] /= gravityMagnitude;

        // Subtract gravity from sensor data
        float peak = VectorMath.dotProduct(gravity, sensorData) - gravityMagnitude;

        // Check for jump logic
        peakIndex++;
        peakBuffer[peakIndex % peakWindowSize] = peak;
        // A sum rather than an average of the last 10 values, so the thresholds are on ten times a
        // single value's scale.
        float smoothedPeak = VectorMath.sum(peakBuffer);
        if (timestamp - lastJumpTime > minJumpInterval) {
            // Branch order matters: once both flags are set, a rise to 70% completes the jump
            // instead of restarting in the last branch. Example with threshold 55: 60 sets
            // ascending, -60 within 100 ms sets descending, then 40 (at least 38.5) marks the
            // jump.
            if (ascending && descending && smoothedPeak >= threshold * 0.7) {
                pendingJump = true;
                stateStartTime = timestamp;
            } else if (ascending && !descending && smoothedPeak <= negativeThreshold) {
                // A drop that comes more than stateTimeout after the rise began drops the rise
                // instead of advancing.
                if (timestamp - stateStartTime > stateTimeout) {
                    ascending = false;
                } else {
                    descending = true;
                    pendingJump = false;
                    stateStartTime = timestamp;
                }
            } else if (smoothedPeak >= threshold) {
                ascending = true;
                descending = false;
                pendingJump = false;
                stateStartTime = timestamp;
                // Returning skips the completion check, so a fresh rise never completes in the
                // same sample.
                return;
            }

            // Handle jump detection
            if (ascending && descending && pendingJump) {
                ascending = false;
                descending = false;
                pendingJump = false;
                // setListener must have been called before the first jump completes.
                this.listener.onJump(timestamp);
                lastJumpTime = timestamp;
            }
        }
    }

    public void setListener(JumpListener listener)
    {
        this.listener = listener;
    }

}
