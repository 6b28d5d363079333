package app.asset

import android.content.Context

/**
 * A program builder whose shader files come from the app's assets, set up by setup.
 */
fun glProgramBuilder(context: Context, setup: ShaderProgram.ProgramBuilder.() -> Unit): ShaderProgram.ProgramBuilder =
    ShaderProgram.ProgramBuilder(object : ShaderLoader(context) {
        override fun load(path: String): String = context.assets.open(path).bufferedReader().use { it.readText() }
    }).apply(setup)
