package fr.brariro.phonezen.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A number the user blocked, or reported as spam. */
@Entity(tableName = "blocked_numbers")
data class BlockedNumber(
    @PrimaryKey val phoneNumber: String,
    val label: String = "",
    val addedAt: Long = System.currentTimeMillis(),
)
