/*
 * Clears the loading flag without publishing any data, unlike applyLoadedData.
 */
package fr.brariro.phonezen.viewmodel

fun MainViewModel.stopLoading() {
    _isLoading.value = false
}
