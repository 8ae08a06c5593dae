/*
 * Runs a background job that reads a user id and a playlist id from the input data and checks that
 * the id still matches the stored account. It then fetches the playlist's artists and adds each
 * one through the repository, publishing progress as it goes. A 429 response or an IOException
 * ends in a retry, other fetch errors fail with a message, and errors on single artists are
 * collected. The output holds counts, up to 20 failed names and a summary from buildResultMessage.
 */
package beltenix.wytee.disctrack.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.spotify.SpotifyException

/**
 * Imports a Spotify playlist as Unlistened artists in the background.
 */
class ImportWorker(
    ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as DiscTrackApp
        val user = inputData.getString("user").orEmpty()
        val playlist = inputData.getString("playlist").orEmpty()
        // Missing or blank input fails at once, and the output then has no message.
        if (user.isBlank() || playlist.isBlank()) return Result.failure()

        // The account can change while a job waits in the queue.
        if (app.prefs.userId.first() != user) {
            return Result.failure(
                workDataOf("message" to "The account changed, so nothing was added.")
            )
        }

        // CancellationException is caught before the general Exception clause and rethrown.
        // Without that, cancelling the coroutine would be reported as a failed import.
        val items = try {
            app.real.playlistArtists(playlist)
        } catch (e: CancellationException) {
            throw e
        } catch (e: SpotifyException) {
            // Only code 429 leads to a retry. Any other Spotify error is final, and its message,
            // or a fallback, goes to the caller.
            return if (e.code == 429) Result.retry()
            else Result.failure(
                workDataOf("message" to (e.message ?: "Spotify refused this import."))
            )
        } catch (e: IOException) {
            return Result.retry()
        } catch (e: Exception) {
            return Result.failure(
                workDataOf("message" to (e.message ?: "The import couldn't start."))
            )
        }

        var done = 0
        var skipped = 0
        val failed = mutableListOf<String>()
        var stopped = false
        for ((index, art) in items.withIndex()) {
            // Stopping early still ends as success so the partial import is reported.
            if (isStopped) {
                stopped = true
                break
            }
            // Here "done" is the index, so it counts the artists handled before the current one.
            // For example, the third of five artists reports done=2 and total=5.
            setProgress(workDataOf(
                "done" to index,
                "total" to items.size,
                "current" to art.name
            ))
            try {
                // A null result from addArtist counts as added, and any other result counts as
                // skipped.
                if (app.repo.addArtist(user, art) == null) done++ else skipped++
            } catch (e: CancellationException) {
                throw e
            } catch (e: SpotifyException) {
                if (e.code == 429) {
                    // Rate limited: let WorkManager retry the whole job later.
                    return Result.retry()
                }
                failed.add(art.name.ifBlank { art.spotifyArtistId })
            } catch (e: IOException) {
                // An IOException while adding an artist restarts the whole job, not just that
                // artist.
                return Result.retry()
            } catch (_: Exception) {
                // One bad artist shouldn't sink the playlist.
                failed.add(art.name.ifBlank { art.spotifyArtistId })
            }
        }
        // This final progress shows done equal to total, even when the loop broke early.
        setProgress(workDataOf("done" to items.size, "total" to items.size, "current" to ""))

        // The failed names go out as an array because work Data holds arrays, not lists. Only the
        // first 20 names are kept there; the message counts them all.
        return Result.success(workDataOf(
            "imported" to done,
            "skipped" to skipped,
            "failed" to failed.take(20).toTypedArray(),
            "stopped" to stopped,
            "message" to buildResultMessage(done, skipped, failed, stopped)
        ))
    }

    companion object {
        /**
         * For example, imported=3, skipped=2, one failed name and stopped=false give: "Added 3
         * artists as Unlistened with their info. Skipped 2 already in your library. 1 could not be
         * added, please run the import again."
         */
        fun buildResultMessage(
            imported: Int,
            skipped: Int,
            failed: List<String>,
            stopped: Boolean
        ): String {
            val parts = mutableListOf<String>()
            parts += when {
                imported == 0 && skipped > 0 -> "No new artists, you already had them all."
                imported > 0 -> "Added $imported ${if (imported == 1) "artist" else "artists"} as Unlistened with their info."
                else -> "Nothing to import from this playlist."
            }
            // This needs imported > 0, because the first sentence already covers the case where
            // everything was skipped.
            if (skipped > 0 && imported > 0) parts += "Skipped $skipped already in your library."
            if (failed.isNotEmpty()) {
                parts += "${failed.size} could not be added, please run the import again."
            }
            if (stopped) parts += "Stopped early, run it again to carry on."
            return parts.joinToString(" ")
        }
    }
}
