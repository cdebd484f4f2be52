// Stand-in for the media site: a loopback HTTP server, its port chosen at run time, serving media
// that ffmpeg makes for the run. Under /slow/ it sends the same files slowly, so a download can be
// caught while it runs.
package com.mob.basikefa.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.Executors

object MediaSite {
    private val dir = Files.createTempDirectory("site").toFile()

    private val media = mapOf(
        "song.mp3" to listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-b:a", "128k"),
        "clip.mp4" to listOf("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi",
            "-i", "sine=duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest"),
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val slow = ex.requestURI.path.startsWith("/slow/")
            val f = File(dir, ex.requestURI.path.substringAfterLast('/'))
            if (!f.isFile) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
            ex.responseHeaders.add("Content-Type", if (f.extension == "mp3") "audio/mpeg" else "video/mp4")
            ex.sendResponseHeaders(200, f.length())
            runCatching {
                ex.responseBody.use { out ->
                    f.inputStream().use { input ->
                        val buf = ByteArray(8192)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n); out.flush()
                            if (slow) Thread.sleep(300)
                        }
                    }
                }
            }
            ex.close()
        }
        executor = Executors.newFixedThreadPool(4)
        start()
    }

    /** Makes the named file (once) and gives its address. */
    @Synchronized
    fun url(name: String, slow: Boolean = false): String {
        val f = File(dir, name)
        if (!f.exists()) {
            val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-nostdin", "-y") + media.getValue(name) + f.path).inheritIO().start()
            check(p.waitFor() == 0) { "ffmpeg could not make $name" }
        }
        return "http://${server.address.hostString}:${server.address.port}/" + (if (slow) "slow/" else "") + name
    }
}
