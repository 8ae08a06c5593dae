package beltenix.wytee.disctrack.viewmodel

internal suspend fun LibraryViewModel.sendTransport(command: String) {
  // Any command other than previous, next or pause resumes playback.
  when (command) {
    "previous" -> discApp.playbackEngine.skipPrevious()
    "next" -> discApp.playbackEngine.skipNext()
    "pause" -> discApp.playbackEngine.pause()
    else -> discApp.playbackEngine.resume()
  }
  // Refreshes the observed playback state after every command so the view reflects the engine.
  playback.value = discApp.playbackEngine.projected()
}
