// Fragment shader of FisheyeRenderer.createProgramFallback (four-lens video, external textures on units 0-3).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_Texture0;
uniform samplerExternalOES u_Texture1;
uniform samplerExternalOES u_Texture2;
uniform samplerExternalOES u_Texture3;
// 1: sphere, each point from the lens whose axis is nearest; 2: plane, four equal strips across [-xlimt, xlimt], lens i in strip i.
uniform int modetype;
uniform float xlimt;
// Lens yaw + 225 degrees.
uniform float yaw0;
uniform float yaw1;
uniform float yaw2;
uniform float yaw3;
varying vec2 v_TexCoordinate0;
varying vec2 v_TexCoordinate1;
varying vec2 v_TexCoordinate2;
varying vec2 v_TexCoordinate3;
varying vec3 v_Position;

// Degrees between a direction's angle about the Z axis and the lens axis. The lens projection
// rotates about Z by the lens yaw, which puts the lens axis at yaw + 90 degrees, i.e. the
// uniform less 135.
float lensDistance(float angle, float yaw) {
    return abs(mod(angle - (yaw - 135.0) + 180.0, 360.0) - 180.0);
}

void main() {
    int lens = 0;
    if (modetype == 2) {
        float strip = floor((v_Position.x + xlimt) / (2.0 * xlimt) * 4.0);
        lens = int(clamp(strip, 0.0, 3.0));
    } else {
        float angle = degrees(atan(v_Position.y, v_Position.x));
        float nearest = lensDistance(angle, yaw0);
        float candidate = lensDistance(angle, yaw1);
        if (candidate < nearest) {
            nearest = candidate;
            lens = 1;
        }
        candidate = lensDistance(angle, yaw2);
        if (candidate < nearest) {
            nearest = candidate;
            lens = 2;
        }
        candidate = lensDistance(angle, yaw3);
        if (candidate < nearest) {
            lens = 3;
        }
    }
    if (lens == 0) {
        gl_FragColor = texture2D(u_Texture0, v_TexCoordinate0);
    } else if (lens == 1) {
        gl_FragColor = texture2D(u_Texture1, v_TexCoordinate1);
    } else if (lens == 2) {
        gl_FragColor = texture2D(u_Texture2, v_TexCoordinate2);
    } else {
        gl_FragColor = texture2D(u_Texture3, v_TexCoordinate3);
    }
}
