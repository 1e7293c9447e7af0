package com.player.callback;

import java.nio.ByteBuffer;

/**
 * One decoded video frame handed to the player: its size and its Y, U and V planes (U and V at
 * half width and height).
 */
public class GestureEvent {
    public int width;
    public int height;
    public ByteBuffer[] planes = new ByteBuffer[3];
}
