// Fragment template of the VR cursor (CursorShader): a white dot with a ring around it that
// fills clockwise from the top as u_progress goes from 0 to 1; u_opacity fades the whole.
precision mediump float;
layout(location = 0) in vec2 v_texcoord;
out vec4 fragColor;

void main() {
    vec2 p = v_texcoord * 2.0 - 1.0;
    float r = length(p);
    float turn = (atan(p.x, p.y) + 3.14159265) / 6.28318531;
    float dot = step(r, 0.3);
    float ring = step(0.7, r) * step(r, 1.0) * step(turn, u_progress);
    fragColor = vec4(1.0, 1.0, 1.0, max(dot, ring) * u_opacity);
}
