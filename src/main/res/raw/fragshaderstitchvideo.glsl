// Fragment shader of StandardSphereRenderer.createProgramFallback and MultiModeRenderer.createProgramFallback (video, external texture).
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_Texture;
// 1: sphere, each point from the nearer lens (A = lens 0 or left eye); 2: B (right eye); 3: front/back, isright picks.
uniform int modetype;
uniform float isright;
// MultiModeRenderer: lens yaw + 270 degrees.
uniform float yaw0;
uniform float yaw1;
// Set by MultiModeRenderer; they take no part in the drawing.
uniform int devicetype;
uniform float gamma;
uniform float v_maskdegree;
varying vec2 v_TexCoordinateA;
varying vec2 v_TexCoordinateB;
varying vec3 v_Position;

// Degrees between a direction's angle about the Z axis and the lens axis. The lens projection
// rotates about Z by the lens yaw, which puts the lens axis at yaw + 90 degrees, i.e. the
// uniform less 180.
float lensDistance(float angle, float yaw) {
    return abs(mod(angle - (yaw - 180.0) + 180.0, 360.0) - 180.0);
}

vec2 texCoord() {
    if (modetype == 2) {
        return v_TexCoordinateB;
    }
    if (modetype == 3) {
        return isright > 0.5 ? v_TexCoordinateB : v_TexCoordinateA;
    }
    float angle = degrees(atan(v_Position.y, v_Position.x));
    return lensDistance(angle, yaw1) < lensDistance(angle, yaw0) ? v_TexCoordinateB : v_TexCoordinateA;
}

void main() {
    gl_FragColor = texture2D(u_Texture, texCoord());
}
