/*
 * The object storage of the server stand-in (the app's oss_endpoint, port 18084): PUT keeps a body
 * under its path, GET and HEAD give it back. The storage client reaches a bucket given by IP
 * address with request targets such as "//dxm/voice/x.ogg", which the JDK's HTTP server refuses,
 * so this one reads HTTP/1.1 itself; leading slashes are folded into one.
 */
package server

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.Executors

class ObjectStorage(private val store: Store) {
    private var server: ServerSocket? = null
    private val pool = Executors.newCachedThreadPool()

    fun start() {
        val socket = ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        pool.execute {
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: java.io.IOException) {
                    break
                }
                pool.execute { serve(client) }
            }
        }
    }

    fun stop() {
        server?.close()
    }

    private fun serve(client: Socket) = client.use {
        val input = BufferedInputStream(client.getInputStream())
        val request = readLine(input)?.split(" ") ?: return
        val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0)
        var read = 0
        while (read < body.size) read += input.read(body, read, body.size - read).takeIf { it > 0 } ?: break
        val path = "/" + request[1].substringBefore("?").trimStart('/')
        val (status, answer) = when (request[0]) {
            "PUT" -> {
                synchronized(store) { store.objects[path] = body }
                200 to ByteArray(0)
            }
            "GET", "HEAD" -> synchronized(store) { store.objects[path] }
                ?.let { 200 to (if (request[0] == "HEAD") ByteArray(0) else it) } ?: (404 to ByteArray(0))
            else -> 405 to ByteArray(0)
        }
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status ${if (status == 200) "OK" else "Error"}\r\n" +
            "x-oss-request-id: ${java.util.UUID.randomUUID()}\r\nETag: \"${CrmServer.md5(String(body, Charsets.ISO_8859_1))}\"\r\n" +
            "Content-Length: ${answer.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(answer)
        out.flush()
    }

    private fun readLine(input: BufferedInputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.size() == 0) null else line.toString("UTF-8")
            if (b == '\n'.code) return line.toString("UTF-8").trimEnd('\r')
            line.write(b)
        }
    }

    companion object {
        const val PORT = 18084
    }
}
