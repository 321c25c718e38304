package fr.brariro.phonezen.viewmodel

import android.content.Context

/** Fin de chargement : relance si nécessaire. */
internal fun MainViewModel.loadDataEnd(ctx: Context) {
    isLoadingData = false
    if (reloadRequested) {
        // Cleared before reloading, so each request triggers one extra pass only.
        reloadRequested = false
        loadData(ctx)
    }
}
