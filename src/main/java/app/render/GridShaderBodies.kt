package app.render

/**
 * The crop guide's shaders: lines at a_position under u_mvp, in one colour.
 */
val VertexShaderBody: () -> String = {
    """
    uniform mat4 u_mvp;
    attribute vec2 a_position;
    void main() {
        gl_Position = u_mvp * vec4(a_position, 0.0, 1.0);
    }
    """.trimIndent()
}

val FragmentShaderBody: () -> String = {
    """
    precision mediump float;
    #include<definitions>
    void main() {
        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.5);
    }
    """.trimIndent()
}
