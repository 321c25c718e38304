package fr.brariro.phonezen.data.local

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Upsert
import fr.brariro.phonezen.data.model.BlockedNumber
import kotlinx.coroutines.flow.Flow

/** One call that the screening rejected, or a number reported from the recents. */
@Entity(tableName = "blocked_calls")
data class BlockedCall(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val number: String,
    val name: String? = null,
    val type: String = "BLOCKED",
    val riskLevel: String = "MEDIUM",
    val reason: String = "",
    val timestamp: Long = System.currentTimeMillis(),
)

/** The user's note on a number. */
@Entity(tableName = "call_notes")
data class CallNote(
    @PrimaryKey val number: String,
    val note: String,
    val timestamp: Long = System.currentTimeMillis(),
)

@Dao
interface BlockedCallDao {
    @Query("SELECT * FROM blocked_calls ORDER BY timestamp DESC")
    fun getAllBlockedCalls(): Flow<List<BlockedCall>>

    @Insert
    suspend fun insert(call: BlockedCall)

    @Query("DELETE FROM blocked_calls WHERE id = :id")
    suspend fun deleteById(id: Int)

    @Query("DELETE FROM blocked_calls")
    suspend fun deleteAll()
}

@Dao
interface BlockedNumberDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(number: BlockedNumber)

    @Query("SELECT * FROM blocked_numbers ORDER BY addedAt DESC")
    fun getAll(): Flow<List<BlockedNumber>>

    @Query("SELECT * FROM blocked_numbers")
    suspend fun list(): List<BlockedNumber>

    @Query("DELETE FROM blocked_numbers WHERE phoneNumber = :number")
    suspend fun delete(number: String)
}

@Dao
interface CallNoteDao {
    @Upsert
    suspend fun upsert(note: CallNote)

    @Query("DELETE FROM call_notes WHERE number = :number")
    suspend fun deleteNote(number: String)

    @Query("SELECT * FROM call_notes")
    fun getAll(): Flow<List<CallNote>>
}

@Database(entities = [BlockedCall::class, CallNote::class, BlockedNumber::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun blockedCallDao(): BlockedCallDao
    abstract fun blockedNumberDao(): BlockedNumberDao
    abstract fun callNoteDao(): CallNoteDao

    companion object {
        @Volatile private var instance: Pair<Context, AppDatabase>? = null

        /** One database per application. */
        fun getDatabase(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { it.first === app }?.second
                ?: Room.databaseBuilder(app, AppDatabase::class.java, "phonezen.db").build()
                    .also { instance = app to it }
        }
    }
}
