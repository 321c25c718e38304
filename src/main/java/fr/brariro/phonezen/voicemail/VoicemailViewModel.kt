package fr.brariro.phonezen.voicemail

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.Store
import jakarta.mail.UIDFolder
import jakarta.mail.internet.InternetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.Properties

/** One voicemail of the mailbox; [id] is its IMAP UID, [duration] in seconds. */
data class VoicemailMessage(
    val id: Long,
    val uri: Uri,
    val number: String,
    val duration: Long,
    val transcription: String,
    val isRead: Boolean,
    val date: Long = 0L,
)

/** "m:ss", e.g. 75 → "1:15". */
fun formatDuration(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** Where the voicemail mailbox is (IMAP), kept in the app's settings. */
data class ImapSettings(val host: String, val port: Int, val user: String, val password: String, val ssl: Boolean) {
    companion object {
        private fun prefs(ctx: Context) = ctx.getSharedPreferences("voicemail_imap", Context.MODE_PRIVATE)
        fun load(ctx: Context) = prefs(ctx).run {
            ImapSettings(getString("host", "").orEmpty(), getInt("port", 993), getString("user", "").orEmpty(),
                getString("password", "").orEmpty(), getBoolean("ssl", true))
        }
        fun save(ctx: Context, s: ImapSettings) = prefs(ctx).edit().putString("host", s.host).putInt("port", s.port)
            .putString("user", s.user).putString("password", s.password).putBoolean("ssl", s.ssl).apply()
    }
}

/** Visual voicemail read from an IMAP mailbox: audio part, Content-Duration, text part as transcription. */
class VoicemailViewModel(app: Application) : AndroidViewModel(app) {
    private val _messages = MutableStateFlow<List<VoicemailMessage>>(emptyList())
    val messages: StateFlow<List<VoicemailMessage>> = _messages
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    private val mutex = Mutex()

    val settings get() = ImapSettings.load(getApplication())

    fun saveSettings(s: ImapSettings) {
        ImapSettings.save(getApplication(), s)
        loadMessages()
    }

    fun loadMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.value = true
            runCatching { withInbox { inbox -> inbox.messages.map { read(inbox, it) }.sortedByDescending { it.date } } }
                .onSuccess { _messages.value = it; _error.value = null }
                .onFailure { _messages.value = emptyList(); showError(it) }
            _loading.value = false
        }
    }

    fun markAsRead(message: VoicemailMessage) {
        _messages.value = _messages.value.map { if (it.id == message.id) it.copy(isRead = true) else it }
        onServer(message) { it.setFlag(Flags.Flag.SEEN, true) }
    }

    fun delete(message: VoicemailMessage) {
        _messages.value = _messages.value.filter { it.id != message.id }
        onServer(message) { it.setFlag(Flags.Flag.DELETED, true) }
    }

    private fun onServer(message: VoicemailMessage, action: (Message) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { withInbox { inbox -> (inbox as UIDFolder).getMessageByUID(message.id)?.let(action) } }
                .onFailure(::showError)
        }
    }

    private fun showError(e: Throwable) { _error.value = "Messagerie indisponible : ${e.message ?: e.javaClass.simpleName}" }

    private suspend fun <T> withInbox(block: (Folder) -> T): T = mutex.withLock {
        val s = settings
        require(s.host.isNotBlank()) { "serveur IMAP non configuré" }
        val protocol = if (s.ssl) "imaps" else "imap"
        val props = Properties().apply {
            put("mail.$protocol.peek", "true")
            put("mail.$protocol.connectiontimeout", "5000")
            put("mail.$protocol.timeout", "5000")
        }
        val store: Store = Session.getInstance(props).getStore(protocol)
        store.connect(s.host, s.port, s.user, s.password)
        try {
            val inbox = store.getFolder("INBOX")
            inbox.open(Folder.READ_WRITE)
            try { return block(inbox) } finally { inbox.close(true) }
        } finally {
            store.close()
        }
    }

    private fun read(inbox: Folder, m: Message): VoicemailMessage {
        val uid = (inbox as UIDFolder).getUID(m)
        val seen = m.isSet(Flags.Flag.SEEN)
        val from = m.from?.firstOrNull() as? InternetAddress
        val number = from?.personal?.takeIf { it.isNotBlank() } ?: from?.address?.substringBefore('@').orEmpty()
        var audio: Uri = Uri.EMPTY
        var duration = 0L
        var text = ""
        fun walk(p: Part) {
            when {
                p.isMimeType("multipart/*") -> (p.content as Multipart).let { mp -> for (i in 0 until mp.count) walk(mp.getBodyPart(i)) }
                p.isMimeType("audio/*") -> {
                    val dir = File(getApplication<Application>().filesDir, "voicemail").apply { mkdirs() }
                    val file = File(dir, "$uid." + (p.fileName?.substringAfterLast('.', "amr") ?: "amr"))
                    p.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                    audio = Uri.fromFile(file)
                    duration = p.getHeader("Content-Duration")?.firstOrNull()?.trim()?.toLongOrNull() ?: 0L
                }
                p.isMimeType("text/plain") && text.isEmpty() -> text = (p.content as? String).orEmpty().trim()
            }
        }
        walk(m)
        return VoicemailMessage(uid, audio, number, duration, text, seen, m.sentDate?.time ?: m.receivedDate?.time ?: 0L)
    }
}
