/*
 * Pairs a main text with an optional secondary text, empty by default.
 */
package fr.brariro.phonezen.ui.screens

data class Key(val main: String, val sub: String = "")
