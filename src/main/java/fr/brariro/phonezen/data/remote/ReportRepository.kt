package fr.brariro.phonezen.data.remote

import android.content.Context
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.model.ReportedNumber
import fr.brariro.phonezen.utils.InternationalNumbers
import fr.brariro.phonezen.utils.PhoneUtils
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the community report service what it knows of a number:
 * `GET {base}/numbers/{communityKey}` answers `{"number","reports","tag","suspect"}`, 404 when unknown.
 */
class ReportRepository(context: Context) {
    private val settings = AppSettings(context)

    /** Null when no service is set, the number does not resolve, or the service does not know it. */
    fun checkNumber(number: String): ReportedNumber? {
        val base = settings.reportServerUrl.trimEnd('/')
        if (base.isEmpty()) return null
        val key = InternationalNumbers.communityKey(number, PhoneUtils.regionProvider()) ?: return null
        val conn = URL("$base/numbers/${URLEncoder.encode(key, "UTF-8")}").openConnection() as HttpURLConnection
        conn.connectTimeout = 3000
        conn.readTimeout = 3000
        try {
            if (conn.responseCode == HttpURLConnection.HTTP_NOT_FOUND) return null
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("HTTP ${conn.responseCode}")
            val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val reports = json.optInt("reports", 0)
            return ReportedNumber(number, reports, json.optString("tag", "Indésirable"), json.optBoolean("suspect", reports > 0))
        } finally {
            conn.disconnect()
        }
    }
}
