// Stand-in for the wearable maker's SDK (com.gzgamut.demo), which can't be had: only the members
// the app calls, written from its callers, answering as the one simulated wearable does.
package com.gzgamut.demo.helper

/** Thrown by a command that needs the link while there is none. */
class NoConnectException : Exception("No connection to the wearable")
