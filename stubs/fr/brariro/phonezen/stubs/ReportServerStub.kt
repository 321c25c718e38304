/*
 * STAND-IN — not part of the app. The community report service can't be had here: this small
 * HTTP server (JDK HttpServer, localhost only) loads reports from a JSON data file given at start
 * ({"0612345678": {"reports": 12, "tag": "Démarchage", "suspect": true}, ...}) and answers the
 * app's `GET /numbers/{number}` with that number's real count and tag, 404 when it does not know it.
 * Run alone: `java ... fr.brariro.phonezen.stubs.ReportServerStub stubs/reports.json 8089`.
 */
package fr.brariro.phonezen.stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ReportServerStub(dataFile: File, port: Int = 0) : AutoCloseable {
    private val reports = JSONObject(dataFile.readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Base URL to put in the app's setting. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/numbers/") { ex ->
            val number = URLDecoder.decode(ex.requestURI.rawPath.removePrefix("/numbers/"), "UTF-8")
            val entry = reports.optJSONObject(number)
            val body = entry?.let { JSONObject(it.toString()).put("number", number).toString().toByteArray() }
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.use { out -> out.write(it) } }
            ex.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = ReportServerStub(File(args.getOrElse(0) { "stubs/reports.json" }), args.getOrNull(1)?.toInt() ?: 8089)
            println("Community report stand-in on ${stub.baseUrl}")
        }
    }
}
