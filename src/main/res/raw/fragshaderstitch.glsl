// Fragment shader of StandardSphereRenderer.createProgram and MultiModeRenderer.createProgram (pictures and YUV frames).
precision mediump float;
uniform sampler2D u_Texture;
uniform sampler2D SamplerY;
uniform sampler2D SamplerU;
uniform sampler2D SamplerV;
uniform mat3 colorConversionMatrix;
uniform float isYuv420;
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
    vec2 coord = texCoord();
    if (isYuv420 > 0.5) {
        // The planes are luminance textures; the matrix takes video-range Y and centred U, V.
        vec3 yuv = vec3(texture2D(SamplerY, coord).r - 16.0 / 255.0,
                texture2D(SamplerU, coord).r - 0.5,
                texture2D(SamplerV, coord).r - 0.5);
        gl_FragColor = vec4(colorConversionMatrix * yuv, 1.0);
    } else {
        gl_FragColor = texture2D(u_Texture, coord);
    }
}
