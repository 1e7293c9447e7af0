// Vertex shader of StandardSphereRenderer and MultiModeRenderer (createProgram and createProgramFallback).
uniform mat4 u_MVPMatrix;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinateA;
attribute vec2 a_TexCoordinateB;
varying vec2 v_TexCoordinateA;
varying vec2 v_TexCoordinateB;
// Model-space position: the direction the texture coordinates of both lenses were projected from.
varying vec3 v_Position;

void main() {
    v_TexCoordinateA = a_TexCoordinateA;
    v_TexCoordinateB = a_TexCoordinateB;
    v_Position = a_Position.xyz;
    gl_Position = u_MVPMatrix * a_Position;
}
