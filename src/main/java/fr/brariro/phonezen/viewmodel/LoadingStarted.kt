/*
 * Raises the loading flag; stopLoading or applyLoadedData clears it.
 */
package fr.brariro.phonezen.viewmodel

fun MainViewModel.startLoading() {
    _isLoading.value = true
}
