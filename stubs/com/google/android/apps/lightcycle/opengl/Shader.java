// Stand-in for the LightCycle capture library's GL shader program; nothing is drawn with GL by the stand-in, so it compiles no program.
package com.google.android.apps.lightcycle.opengl;

public class Shader {
}
