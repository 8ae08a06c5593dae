package beltenix.wytee.disctrack.spotify

/** A Spotify call that answered with an error: [code] is the HTTP status; [quota] marks a daily limit. */
class SpotifyException(val code: Int, message: String, val quota: Boolean = false) : Exception(message)
