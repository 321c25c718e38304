package fr.brariro.phonezen.viewmodel

import android.app.Application
import android.content.Context
import android.provider.CallLog
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.brariro.phonezen.data.local.AppDatabase
import fr.brariro.phonezen.data.local.AppSettings
import fr.brariro.phonezen.data.local.BlockedCall
import fr.brariro.phonezen.data.model.BlockedNumber
import fr.brariro.phonezen.data.model.BlockingProfile
import fr.brariro.phonezen.data.model.CallGroup
import fr.brariro.phonezen.data.model.Contact
import fr.brariro.phonezen.data.model.ReportedNumber
import fr.brariro.phonezen.data.model.VacationConfig
import fr.brariro.phonezen.data.remote.ReportRepository
import fr.brariro.phonezen.service.SpamDetector
import fr.brariro.phonezen.utils.ContactResolver
import fr.brariro.phonezen.utils.InternationalNumbers
import fr.brariro.phonezen.utils.PhoneUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.Normalizer

/** Contacts, call log, favorites, notes, blocking lists and profiles of the main screens. */
class MainViewModel(app: Application) : AndroidViewModel(app) {
    /** A contact as the keypad searches it: its name in keypad digits and its numbers' digits. */
    data class DialpadEntry(val contact: Contact, val nameDigits: String, val numberDigits: List<String>)

    internal val db = AppDatabase.getDatabase(app)
    internal val settings = AppSettings(app)
    internal val prefs = settings.prefs
    internal val reportRepo = ReportRepository(app)
    internal val spamDetector = SpamDetector(app)

    internal val _dialpadNumber = MutableStateFlow("")
    val dialpadNumber: StateFlow<String> = _dialpadNumber
    internal val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts
    internal val _favorites = MutableStateFlow<List<Contact>>(emptyList())
    val favorites: StateFlow<List<Contact>> = _favorites
    internal val _callGroups = MutableStateFlow<List<CallGroup>>(emptyList())
    val callGroups: StateFlow<List<CallGroup>> = _callGroups
    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    internal val _blockedCalls = MutableStateFlow<List<BlockedCall>>(emptyList())
    internal val _blockedNumbers = MutableStateFlow<List<BlockedNumber>>(emptyList())
    /** Note of each number, keyed by [normalize]. */
    internal val _notes = MutableStateFlow<Map<String, String>>(emptyMap())
    val notes: StateFlow<Map<String, String>> = _notes
    internal val _reportedNumbers = MutableStateFlow<Map<String, ReportedNumber>>(emptyMap())
    val reportedNumbers: StateFlow<Map<String, ReportedNumber>> = _reportedNumbers
    private val _whitelist = MutableStateFlow(settings.whitelist)
    val whitelist: StateFlow<Set<String>> = _whitelist
    private val _pendingCallContact = MutableStateFlow<Contact?>(null)
    val pendingCallContact: StateFlow<Contact?> = _pendingCallContact
    private val _activeProfile = MutableStateFlow(settings.activeProfile())
    val activeProfile: StateFlow<BlockingProfile> = _activeProfile
    private val _vacationConfig = MutableStateFlow(settings.vacation)
    val vacationConfig: StateFlow<VacationConfig> = _vacationConfig

    internal var dialpadIndex: List<DialpadEntry> = emptyList()
    internal var isLoadingData = false
    internal var reloadRequested = false
    internal val favoriteIds: Set<String> get() = prefs.getStringSet("favorites", emptySet()).orEmpty().toSet()

    init {
        viewModelScope.launch { db.callNoteDao().getAll().collect { updateNotes(it) } }
        viewModelScope.launch { db.blockedCallDao().getAllBlockedCalls().collect { updateBlockedCalls(it) } }
        viewModelScope.launch { db.blockedNumberDao().getAll().collect { updateBlockedNumbers(it) } }
    }

    internal fun normalize(number: String): String = PhoneUtils.normalizeNumber(number)

    // ── Loading ─────────────────────────────────────────────────────────────

    /** Reads contacts and call log; a call during a load runs once after it. */
    fun loadData(ctx: Context) {
        if (isLoadingData) { reloadRequested = true; return }
        isLoadingData = true
        startLoading()
        refreshProfile()
        val appCtx = ctx.applicationContext
        viewModelScope.launch {
            try {
                val (groups, index, contactsList) = withContext(Dispatchers.IO) { readProviders(appCtx) }
                applyLoadedData(groups, index, contactsList)
                launch(Dispatchers.IO) { checkReportedNumbers(groups.map { it.number }) }
            } catch (e: Exception) {
                Log.e("MainViewModel", "Chargement impossible", e)
                stopLoading()
            } finally {
                loadDataEnd(appCtx)
            }
        }
    }

    /** Reload after an outside change (contact saved, permission granted). */
    fun forceReload(ctx: Context) {
        ContactResolver.clear()
        loadData(ctx)
    }

    private fun readProviders(ctx: Context): Triple<List<CallGroup>, List<DialpadEntry>, List<Contact>> {
        val cr = ctx.contentResolver
        val numbersById = LinkedHashMap<Long, Pair<String, MutableList<String>>>()
        runCatching {
            cr.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER), null, null,
                "${Phone.DISPLAY_NAME} COLLATE NOCASE ASC")?.use { c ->
                while (c.moveToNext()) {
                    val number = c.getString(2) ?: continue
                    numbersById.getOrPut(c.getLong(0)) { (c.getString(1) ?: number) to mutableListOf() }.second += number
                }
            }
        }.onFailure { Log.w("MainViewModel", "Contacts illisibles", it) }
        val owner = HashMap<String, Pair<Long, String>>()
        numbersById.forEach { (id, p) -> p.second.forEach { owner[normalize(it)] = id to p.first } }

        data class Row(val id: Long, val number: String, val type: Int, val date: Long, val name: String?)
        val rows = mutableListOf<Row>()
        runCatching {
            cr.query(CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME),
                null, null, "${CallLog.Calls.DATE} DESC")?.use { c ->
                while (c.moveToNext()) rows += Row(c.getLong(0), c.getString(1).orEmpty(), c.getInt(2), c.getLong(3), c.getString(4))
            }
        }.onFailure { Log.w("MainViewModel", "Journal illisible", it) }
        val callsByKey = rows.groupBy { normalize(it.number) }
        val groups = callsByKey.map { (key, calls) ->
            val newest = calls.maxBy { it.date }
            val contact = owner[key]
            CallGroup(newest.number, contact?.second ?: newest.name?.takeIf { it.isNotBlank() }, newest.type, newest.date,
                calls.size, contact?.first, calls.map { it.id })
        }.sortedByDescending { it.date }

        val favs = favoriteIds
        val contactsList = numbersById.map { (id, p) ->
            val numbers = p.second.distinct()
            val keys = numbers.map { normalize(it) }.toSet()
            Contact(id, p.first, numbers, numbers.any { PhoneUtils.groupKey(it) in favs },
                keys.sumOf { callsByKey[it]?.size ?: 0 })
        }
        val index = contactsList.map { c ->
            DialpadEntry(c, t9(c.name), c.phoneNumbers.flatMap { n -> listOfNotNull(n, InternationalNumbers.national(n)) }
                .map { n -> n.filter { it.isDigit() } })
        }
        return Triple(groups, index, contactsList)
    }

    // ── Keypad ──────────────────────────────────────────────────────────────

    fun setDialpadNumber(number: String) { _dialpadNumber.value = number }
    fun clearDialpadNumber() { _dialpadNumber.value = "" }

    /** Up to three contacts whose number (or its national form) holds the typed digits or whose name spells them. */
    fun findSuggestions(typed: String): List<Contact> {
        val digits = typed.filter { it.isDigit() }
        if (digits.length < 3) return emptyList()
        return dialpadIndex.filter { e ->
            e.nameDigits.contains(digits) || e.numberDigits.any { it.contains(digits) }
        }.map { it.contact }.distinctBy { it.id }.take(3)
    }

    /** Contacts whose name holds the words, accents and case aside. */
    fun findContactsByName(name: String): List<Contact> {
        val wanted = fold(name)
        if (wanted.isBlank()) return emptyList()
        return _contacts.value.filter { fold(it.name).contains(wanted) }
    }

    /** One number: [onCall] at once; several: the number picker shows through [pendingCallContact]. */
    fun requestCall(contact: Contact, onCall: (String) -> Unit) {
        when (contact.phoneNumbers.size) {
            0 -> Unit
            1 -> onCall(contact.phoneNumbers.first())
            else -> _pendingCallContact.value = contact
        }
    }

    fun dismissPendingCall() { _pendingCallContact.value = null }

    // ── Recents actions ─────────────────────────────────────────────────────

    fun switchFavorite(number: String) { viewModelScope.launch { toggleFavorite(number) } }

    /** A blank note removes it. */
    fun setNote(number: String, note: String) {
        viewModelScope.launch(Dispatchers.IO) { saveNote(normalize(number), note) }
    }

    fun report(number: String, tag: String = "Indésirable") {
        viewModelScope.launch(Dispatchers.IO) { reportNumber(normalize(number), tag) }
    }

    /** Removes the groups from the list and their calls from the call log. */
    fun deleteCallGroups(ctx: Context, numbers: Collection<String>) {
        val groups = _callGroups.value.filter { it.number in numbers }
        numbers.forEach { removeCallGroup(it) }
        val cr = ctx.applicationContext.contentResolver
        viewModelScope.launch(Dispatchers.IO) {
            groups.flatMap { it.callIds }.forEach { id ->
                runCatching { cr.delete(CallLog.Calls.CONTENT_URI, "${CallLog.Calls._ID} = ?", arrayOf(id.toString())) }
            }
        }
    }

    // ── Whitelist ───────────────────────────────────────────────────────────

    fun addToWhitelist(number: String) { _whitelist.value = _whitelist.value + number; settings.whitelist = _whitelist.value }
    fun removeFromWhitelist(number: String) { _whitelist.value = _whitelist.value - number; settings.whitelist = _whitelist.value }
    fun isWhitelisted(number: String): Boolean = _whitelist.value.any {
        it == number || InternationalNumbers.matchesStored(number, it, PhoneUtils.regionProvider())
    }

    /** Contact name of each number as typed in the whitelist, spaces and separators aside. */
    fun buildNumberToNameMap(): Map<String, String> =
        _contacts.value.flatMap { c -> c.phoneNumbers.map { InternationalNumbers.clean(it) to c.name } }.toMap()

    // ── Profiles ────────────────────────────────────────────────────────────

    private fun refreshProfile() {
        _activeProfile.value = settings.activeProfile()
        _vacationConfig.value = settings.vacation
    }

    fun setProfile(profile: BlockingProfile) {
        val current = settings.activeProfile()
        if (profile == BlockingProfile.VACATION && current != BlockingProfile.VACATION) {
            settings.vacation = settings.vacation.copy(previousProfile = current)
        }
        settings.storedProfile = profile
        refreshProfile()
    }

    fun saveVacationConfig(config: VacationConfig) {
        settings.vacation = config.copy(previousProfile = settings.vacation.previousProfile)
        refreshProfile()
    }

    fun clearVacationEndDate() = saveVacationConfig(settings.vacation.copy(hasEndDate = false))

    /** Vacation from now for [days] days. */
    fun openVacationMode(days: Int) {
        setProfile(BlockingProfile.VACATION)
        val now = System.currentTimeMillis()
        saveVacationConfig(VacationConfig(true, now + days * DAY_MS, now))
    }

    companion object {
        const val DAY_MS = 24L * 60 * 60 * 1000
        private val keypadLetters = mapOf(
            "abc" to '2', "def" to '3', "ghi" to '4', "jkl" to '5', "mno" to '6', "pqrs" to '7', "tuv" to '8', "wxyz" to '9'
        ).flatMap { (letters, d) -> letters.map { it to d } }.toMap()

        internal fun fold(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase().trim()

        /** A name in keypad digits: "Élise" → "35473". */
        internal fun t9(name: String): String = fold(name).mapNotNull { keypadLetters[it] ?: it.takeIf(Char::isDigit) }.joinToString("")
    }
}
