/*
 * Receives the sensor timestamp, in nanoseconds, of each detected jump.
 */
package com.belritor.jump.services;

public interface JumpListener
{
    public void onJump(long timeNanos);
}
