package beltenix.wytee.disctrack.ui

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import beltenix.wytee.disctrack.DiscTrackApp
import beltenix.wytee.disctrack.TestSupport
import beltenix.wytee.disctrack.domain.model.Artist

@RunWith(AndroidJUnit4::class)
class DbgTmpTest {
    @Test fun dbg() {
        val app = ApplicationProvider.getApplicationContext<DiscTrackApp>()
        TestSupport.signIn(app)
        runBlocking {
            val user = app.prefs.userId.first()
            println("DBG user=$user")
            for (id in listOf("brassharbor", "auroralane")) println("DBG add $id -> " + runCatching { app.repo.addArtist(user, Artist(id, id)) })
            app.repo.library(user).forEach { println("DBG lib $it") }
            println("DBG all " + app.db.userArtistDao().all(user))
            println("DBG sync " + runCatching { app.sync.syncNow(user, force = true) })
            println("DBG last " + app.prefs.lastReleaseCheck.first())
        }
    }
}
