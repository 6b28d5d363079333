/*
 * Links GL programs from vertex, fragment or compute shader sources and records the locations of
 * their active uniforms and attributes. ProgramBuilder gathers one ShaderSource per stage. When
 * the driver reports program binary formats, build first hashes the pending sources with MD5 and
 * tries to restore a binary from a file with that name in the app's code cache. Otherwise, or if
 * restoring fails, it loads files and includes, compiles Shader objects, links them, and writes
 * the program binary back to the cache. Each program is then used via use and the location
 * lookups.
 */
package app.asset

import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLException
import app.asset.Shader.ShaderSource
import app.render.GlErrors
import com.google.common.io.BaseEncoding
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest

class ShaderProgram : GlResource {
    /**
     * Name to location maps filled once at construction from the active uniforms and attributes;
     * getValue throws for a name that is not active in the linked program.
     */
    val uniforms: HashMap<String, Int>
    val attributes: HashMap<String, Int>

    override fun delete(id: Int) = GLES20.glDeleteProgram(id)
    override fun unbind() = GLES20.glUseProgram(0)

    fun getUniformLocation(name: String) = uniforms.getValue(name)
    fun getAttributeLocation(name: String) = attributes.getValue(name)

    fun use() = GLES20.glUseProgram(handle)

    companion object BinarySupport {
        // True only when querying the number of binary formats raises no GL error and the count is
        // above zero.
        fun isSupported(): Boolean {
            val res = intArrayOf(0)
            GLES20.glGetIntegerv(GLES30.GL_NUM_PROGRAM_BINARY_FORMATS, res, 0)
            return GLES20.glGetError() == GLES20.GL_NO_ERROR && res[0] > 0
        }
    }

    /**
     * Holds a program binary as read from the cache: the driver format, the byte count, and the
     * bytes.
     */
    class BinaryProgram(val data: ByteBuffer, val format: Int, val size: Int)

    /**
     * Holds at most one ShaderSource per shader type, so adding a second source for the same type
     * replaces the first.
     */
    class ProgramBuilder(val loader: ShaderLoader) {
        val shaders = mutableMapOf<Int, ShaderSource>()

        fun addTransform(type: Int, transform: (ShaderSource) -> ShaderSource) {
            shaders[type] = transform(ShaderSource(type, loader))
        }

        fun addFile(type: Int, name: String) {
            val src = ShaderSource(type, loader)
            src.pendingFiles.add(name)
            shaders[type] = src
        }

        /**
         * The cache file name is the hash, so it stays empty unless binary support was reported.
         */
        fun build(): ShaderProgram {
            var hash = ""

            val supported = BinarySupport.isSupported()

            if (supported) {
                // The hash is taken before anything is loaded, so it covers the appended text plus
                // file paths, include keys and paths, and already resolved include text, but not
                // the contents of files still pending. Sources are visited in insertion order, so
                // the same stages added in another order give another hash.
                val hashes = shaders.map {
                    val src = StringBuilder(it.value.source)

                    it.value.pendingFiles.forEach {
                        src.append(it)
                    }
                    it.value.pendingIncludes.forEach {
                        src.append(it.key)
                        src.append(it.value)
                    }
                    it.value.resolvedIncludes.forEach {
                        src.append(it.key)
                        src.append(it.value)
                    }

                    return@map src.toString()
                }

                val hashSrc = StringBuilder()
                for (element in hashes) {
                    hashSrc.append(element)
                }
                val md = MessageDigest.getInstance("MD5")
                hash = BaseEncoding.base16().encode(md.digest(hashSrc.toString().toByteArray()))

                val cacheDir = loader.context.codeCacheDir
                val cachedFile = File(cacheDir, hash)
                // a missing or unreadable cache entry falls back to compiling the sources
                val cached = try {
                    // The cache entry layout is a big-endian int format, then an int size, then
                    // exactly size bytes of binary; a short or absent file raises an IOException
                    // and yields null.
                    DataInputStream(BufferedInputStream(cachedFile.inputStream())).use { data ->
                        val format = data.readInt()
                        val size = data.readInt()
                        val binary = ByteBuffer.allocate(size)

                        data.readFully(binary.array())

                        Timber.i("loaded cached program %s (fmt=%d, size=%d)", hash, format, size)
                        BinaryProgram(binary, format, size)
                    }
                } catch (e: IOException) {
                    null
                }
                // A binary the driver rejects raises GLException, and the entry is then deleted so
                // the next build recompiles and rewrites it.
                if (cached != null) {
                    try {
                        return ShaderProgram(cached)
                    } catch (e: GLException) {
                        Timber.e(e)
                        cachedFile.delete()
                    }
                }
            }

            // Loads each pending file and appends its text to the stage source, then loads each
            // include into resolvedIncludes. Clearing the pending lists keeps a second build from
            // loading and appending them again.
            for (entry in shaders) {
                entry.value.pendingFiles.forEach {
                    Timber.i("Loading source file... %s", it)
                    entry.value.source.append(entry.value.loader.load(it))
                }
                entry.value.pendingFiles.clear()

                entry.value.pendingIncludes.forEach {
                    Timber.i("Loading source file... %s", it.value)
                    entry.value.resolvedIncludes[it.key] = entry.value.loader.load(it.value)
                }
                entry.value.pendingIncludes.clear()
            }

            // Include text is spliced into a copy of the source, so the stored source keeps its
            // "#include<key>" directives; for example, key "lookup" replaces the first
            // "#include<lookup>" with the loaded text.
            val shaders = this.shaders.map {
                val sourceBuilder = StringBuilder(it.value.source)
                it.value.resolvedIncludes.forEach {
                    Shader.includeUtils.replaceInclude(sourceBuilder, "#include<${it.key}>", it.value)
                }

                return@map Shader(it.value.shaderType, sourceBuilder.toString())
            }

            // If linking fails, the compiled shaders are released before the error is passed on,
            // so their GL objects do not outlive the failed build.
            val program = try {
                ShaderProgram(shaders)
            } catch (e: GLException) {
                shaders.forEach { it.close() }
                throw e
            }

            // Queries the binary length, fetches that many bytes with their format, and writes
            // them under the hash in the same layout the cache read expects. An IOException while
            // writing propagates out of build.
            if (BinarySupport.isSupported()) {
                val length = intArrayOf(0)
                val format = intArrayOf(0)
                GLES20.glGetProgramiv(
                    program.handle,
                    GLES30.GL_PROGRAM_BINARY_LENGTH,
                    length,
                    0
                )

                val buffer = ByteBuffer.allocate(length[0])
                GLES30.glGetProgramBinary(
                    program.handle,
                    length[0],
                    length,
                    0,
                    format,
                    0,
                    buffer
                )
                GlErrors.checkGlError("glGetProgramBinary")

                val fmt = format[0]
                val size = length[0]

                val cacheDir = loader.context.codeCacheDir
                Timber.i("cache program %s (fmt=%d, size=%d)", hash, fmt, size)
                DataOutputStream(BufferedOutputStream(File(cacheDir, hash).outputStream())).use {
                    it.writeInt(fmt)
                    it.writeInt(size)
                    it.write(buffer.array())
                }
            }

            // Once linked, the program no longer needs its own references to the shaders, so each
            // is closed here, on the cached path and the compiled path alike.
            shaders.forEach { it.close() }

            return program
        }

        fun addVertexTransform(transform: (ShaderSource) -> ShaderSource) {
            addTransform(GLES20.GL_VERTEX_SHADER, transform)
        }

        fun addFragmentTransform(transform: (ShaderSource) -> ShaderSource) {
            addTransform(GLES20.GL_FRAGMENT_SHADER, transform)
        }

        fun addFragmentFile(name: String) {
            addFile(GLES20.GL_FRAGMENT_SHADER, name)
        }

        fun addTexturedVertex() {
            addFile(GLES20.GL_VERTEX_SHADER, "shaders/textured.vert")
        }
    }

    /**
     * Attaches every shader, requests a retrievable binary when binaries are supported so build
     * can later save it, and links. On failure it reads the error and log, deletes the program and
     * throws GLException.
     */
    constructor(shaders: Collection<Shader>) {
        val program = GLES20.glCreateProgram()
        shaders.forEach { GLES20.glAttachShader(program, it.handle) }

        if (BinarySupport.isSupported()) {
            GLES30.glProgramParameteri(program, GLES30.GL_PROGRAM_BINARY_RETRIEVABLE_HINT, GLES20.GL_TRUE)
        }

        GLES20.glLinkProgram(program)

        val link = intArrayOf(0)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0)
        if (link[0] == 0) {
            val error = GLES20.glGetError()
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw GLException(error, "Program link failed! $log")
        }

        handle = program
        Timber.d("Created program $handle")

        attributes = readAttributes(program)
        uniforms = readUniforms(program)
    }

    /**
     * Restores a program straight from a cached binary; a driver that rejects the binary shows it
     * through a zero link status, which is handled like a failed link.
     */
    constructor(binary: BinaryProgram) {
        val program = GLES20.glCreateProgram()

        GLES30.glProgramBinary(program, binary.format, binary.data, binary.size)

        val link = intArrayOf(0)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0)
        if (link[0] == 0) {
            val error = GLES20.glGetError()
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw GLException(error, "Program link failed! $log")
        }

        handle = program
        Timber.d("Created program $handle")

        attributes = readAttributes(program)
        uniforms = readUniforms(program)
    }

    /**
     * The loop range is fixed from the active count before iterating, so reusing the length array
     * to receive each uniform's size does not change how many entries are read; the logged size
     * comes from that reuse.
     */
    fun readUniforms(program: Int): HashMap<String, Int> {
        val length = intArrayOf(0)
        val type = intArrayOf(0)
        val uniforms = HashMap<String, Int>()

        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, length, 0)
        for (i in 0 until length[0]) {
            val name = GLES20.glGetActiveUniform(program, i, length, 0, type, 0)
            Timber.d("Uniform %s {size=%d, type=0x%x}", name, length[0], type[0])
            uniforms[name] = GLES20.glGetUniformLocation(program, name)
        }

        return uniforms
    }

    /**
     * Works like readUniforms for active vertex attributes, mapping each name to its attribute
     * location.
     */
    fun readAttributes(program: Int): HashMap<String, Int> {
        val length = intArrayOf(0)
        val type = intArrayOf(0)
        val attributes = HashMap<String, Int>()

        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTES, length, 0)
        for (i in 0 until length[0]) {
            val name = GLES20.glGetActiveAttrib(program, i, length, 0, type, 0)
            Timber.d("Attribute %s {size=%d, type=0x%x}", name, length[0], type[0])
            attributes[name] = GLES20.glGetAttribLocation(program, name)
        }

        return attributes
    }
}
