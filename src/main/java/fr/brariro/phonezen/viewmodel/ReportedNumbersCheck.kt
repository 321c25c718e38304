/*
 * Checks up to 15 normalized numbers against the report repository, passes numbers with ten or
 * more reports to the spam detector, then publishes the suspect results on the main thread.
 */
package fr.brariro.phonezen.viewmodel

import android.util.Log

import fr.brariro.phonezen.data.model.ReportedNumber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.checkReportedNumbers(numbers: List<String>) {
    val result = mutableMapOf<String, ReportedNumber>()
    val communityBlocked = mutableSetOf<String>()
    // Duplicates are removed before the cap, so repeated numbers don't use up the 15 lookups.
    val lookupCandidates = numbers.map { normalize(it) }
        .filter { it.isNotBlank() }
        .distinct()
        .take(15)

    for (number in lookupCandidates) {
        try {
            reportRepo.checkNumber(number)
                ?.takeIf { it.isSuspect }
                ?.also {
                    result[number] = it
                    // Numbers with many reports are blocked for the community
                    if (it.reports >= 10) communityBlocked += number
                }
        } catch (e: Exception) {
            Log.e("MainViewModel", "Erreur vérification $number", e)
        }
    }

    spamDetector.setCommunityBlockedNumbers(communityBlocked)

    withContext(Dispatchers.Main) {
        _reportedNumbers.value = result
    }
}
