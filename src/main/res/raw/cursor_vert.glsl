// Vertex template of the VR cursor (CursorShader): a textured quad. The engine declares the
// attributes and uniforms listed by the template and provides u_mvp.
layout(location = 0) out vec2 v_texcoord;

void main() {
    v_texcoord = a_texcoord;
    gl_Position = u_mvp * vec4(a_position, 1.0);
}
