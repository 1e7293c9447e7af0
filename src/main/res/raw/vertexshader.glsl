// Vertex shader of BaseRenderer.createProgram/createProgramFallback: GlTexture, CubeTexture, CylindricalRenderer, FisheyeRenderer.
uniform mat4 u_MVPMatrix;
// PanoramaRenderer sets these from modeIndex and modeCount; they take no part in the drawing.
uniform float forward;
uniform float front;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
