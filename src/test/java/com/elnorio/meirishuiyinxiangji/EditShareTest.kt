/*
 * Robolectric tests that follow a picture from the photo screen through the gallery pick, the
 * marker editor and the save screen to its share buttons. photo() writes one solid-colour JPEG
 * into the public Pictures folder. open() starts a screen with that file's path as its "imagePath"
 * extra. save() clicks the editor's save and returns the path it passes on to SavePictureActivity.
 * marked() then decides from pixels alone whether anything was drawn, which is why the class runs
 * with native graphics. Marker unlocks and the show-marker setting are read and written through
 * the app's own util functions.
 */
package com.elnorio.meirishuiyinxiangji

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.main.EditImageActivity
import com.elnorio.meirishuiyinxiangji.main.PhotoActivity
import com.elnorio.meirishuiyinxiangji.main.SavePictureActivity
import com.elnorio.meirishuiyinxiangji.marker.BaseMarkView
import com.elnorio.meirishuiyinxiangji.marker.MarkType
import com.elnorio.meirishuiyinxiangji.util.getMarkerIsUnLock
import com.elnorio.meirishuiyinxiangji.util.isShowMarker
import com.elnorio.meirishuiyinxiangji.util.saveUnLockMarker
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.luck.picture.lib.tools.DoubleUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode gives real bitmap drawing, JPEG encoding and decoding, so the pixels
 * marked() reads are the ones written to the saved file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditShareTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The property is only read here, so whatever its initialisation does runs once,
            // before the first test of this class opens a screen.
            TestBackend.server
        }
    }

    /**
     * A getter rather than a stored value, because Robolectric gives each test a new application
     * and a cached one would belong to an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A one-colour JPEG in the gallery folder, as the gallery or a save leaves one. */
    private fun photo(): File {
        // mkdirs() makes the folder in each test's fresh storage; when it already exists it
        // returns false, which is ignored.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // 800 by 600 with every pixel the same colour, so any pixel that later differs from the
        // corner pixel was drawn over the photo.
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 90, 200)) }
        // The file name is fixed, so each call overwrites the same file; quality 95 keeps JPEG
        // noise small against the threshold in marked().
        return File(dir, "photo.jpg").also { file -> file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) } }
    }

    /**
     * The path goes in as the extra even when it is null, which is how anEmptyPathFailsToLoad
     * reaches each screen's load-failure branch; setup() runs create, start and resume before the
     * activity is returned.
     */
    private fun <T : Activity> open(screen: Class<T>, path: String?): T =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtra("imagePath", path)).setup().get()

    /** PictureSelector ignores an open within 800 ms of the last one by its clock, which Robolectric sets back for each test. */
    private fun openPhoto() = Robolectric.buildActivity(PhotoActivity::class.java).also {
        // The static field is reset by reflection before setup(). Half of Long.MIN_VALUE is far in
        // the past, yet a current time can still be subtracted from it without overflowing Long,
        // which Long.MIN_VALUE itself would not allow.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }.setup()

    /**
     * The editor draws its picture through GPUImage (EGL and a JNI library), which Robolectric can't run. Opened without
     * a path it skips that step (it toasts and finishes, but builds the rest of its screen), so the marker controls and
     * the save are driven there, with the picture put where that step puts it.
     */
    private fun editor(): EditImageActivity = open(EditImageActivity::class.java, null).also {
        // Decoding the file photo() just wrote gives the 800 by 600 picture that the save step
        // then works from.
        it.findViewById<PhotoView>(R.id.imgPicture).setImageBitmap(BitmapFactory.decodeFile(photo().path))
    }

    private fun clickRow(list: RecyclerView, position: Int, id: Int) {
        // Idling first lets the dialog's RecyclerView lay out its rows; before that
        // findViewHolderForAdapterPosition returns null and the !! throws.
        idleMain()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        // Idling after the click runs whatever the click posted, so callers can check the editor's
        // marker container straight away.
        idleMain()
    }

    /** Clicks save and returns the path the editor hands to SavePictureActivity. */
    private fun save(editor: EditImageActivity): String {
        idleMain()
        editor.findViewById<View>(R.id.imgSave).performClick()
        // The test waits for a started intent instead of reading it at once; peek leaves it
        // queued, and the next line takes it so it is not seen again.
        waitUntil { shadowOf(editor).peekNextStartedActivity() != null }
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(SavePictureActivity::class.java.name, next.component!!.className)
        // The existence check ties the returned path to a file that was really written, so
        // marked() reads the saved picture.
        return next.getStringExtra("imagePath")!!.also { assertTrue(File(it).exists()) }
    }

    /** Whether anything was drawn over the one-colour picture. */
    private fun marked(path: String): Boolean {
        val saved = BitmapFactory.decodeFile(path)
        // The reference colour is the top-right corner pixel, so this check relies on that corner
        // staying uncovered.
        val bg = saved.getPixel(saved.width - 1, 0)
        // Sampling every second row and column reads a quarter of the pixels, and any() stops at
        // the first pixel that differs.
        return (0 until saved.height step 2).any { y ->
            (0 until saved.width step 2).any { x ->
                val p = saved.getPixel(x, y)
                // This is the sum of the absolute channel differences. With the background near
                // (40, 90, 200), a white pixel scores 215 + 165 + 55 = 435 and counts, while a
                // drift of a few units per channel stays under 60.
                Math.abs(Color.red(p) - Color.red(bg)) + Math.abs(Color.green(p) - Color.green(bg)) + Math.abs(Color.blue(p) - Color.blue(bg)) > 60
            }
        }
    }

    private fun installWeChat() {
        // A component in the com.tencent.mm package, registered in the shadow package manager
        // because the test device has no such app.
        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        shadowOf(app.packageManager).addActivityIfNotPresent(wechat)
        shadowOf(app.packageManager).addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("image/*")
        })
    }

    @Test
    fun photoPicksAPictureAndOpensItInTheEditor() {
        // Creating the photo screen already starts the gallery, so its first started intent is the
        // gallery intent.
        val photo = openPhoto().get()
        val gallery = shadowOf(photo).nextStartedActivity
        assertEquals(PictureSelectorActivity::class.java.name, gallery.component!!.className)
        // Resolving the intent checks that the gallery activity is declared in the manifest, since
        // Robolectric records the start but launches nothing.
        assertNotNull("the gallery is declared", app.packageManager.resolveActivity(gallery, 0))
        // The gallery can't list pictures here: the pick goes to its listener as the gallery hands it on.
        val file = photo()
        // The listener is a static field on PictureSelectionConfig, set when the photo screen
        // opened the gallery; onResult gets one LocalMedia whose realPath is the written file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = file.path }))
        val edit = shadowOf(photo).nextStartedActivity
        assertEquals(EditImageActivity::class.java.name, edit.component!!.className)
        assertEquals(file.path, edit.getStringExtra("imagePath"))
        // After handing the path to the editor, the photo screen finishes itself.
        assertTrue(photo.isFinishing)
    }

    @Test
    fun aCancelledPickClosesThePhotoScreen() {
        val photo = openPhoto()
        assertNotNull(shadowOf(photo.get()).nextStartedActivity)
        // Pausing and stopping puts the photo screen in the state it has while the gallery covers
        // it.
        photo.pause().stop() // under the gallery
        PictureSelectionConfig.listener.onCancel()
        assertEquals("取消图片选择", latestToast())
        // Finishing is checked only after restart, as the screen comes back from under the
        // gallery.
        photo.restart()
        assertTrue(photo.get().isFinishing)
    }

    @Test
    fun anEmptyPathFailsToLoad() {
        for (screen in listOf(EditImageActivity::class.java, SavePictureActivity::class.java)) {
            // Resetting between the two screens makes latestToast() report this screen's toast
            // rather than the previous one.
            ShadowToast.reset()
            assertTrue(open(screen, null).isFinishing)
            assertEquals("加载图片失败", latestToast())
        }
    }

    @Test
    fun editorSavesThePictureWithTheChosenMarker() {
        // The unlock flag is set before the editor opens; the last assertion shows that the save
        // spends it.
        saveUnLockMarker(MarkType.CUSTOMER, true) // as the reward ad leaves it
        val editor = editor()
        editor.findViewById<View>(R.id.textMarker).performClick()
        // Row 1 of the marker list is expected to be the CUSTOMER marker, as the next assertion
        // checks. The click goes to the row's marker container view rather than to the row itself.
        clickRow(latestDialog()!!.findViewById(R.id.recyclerMarker), 1, R.id.frameMarkerViewContainer)
        // The chosen marker sits as child 0 of the editor's container.
        val marker = editor.findViewById<FrameLayout>(R.id.markerViewContainer).getChildAt(0) as BaseMarkView
        assertEquals(MarkType.CUSTOMER, marker.getMarkType())
        latestDialog()!!.dismiss()

        assertTrue(marked(save(editor)))
        assertFalse("the ad's unlock is spent", getMarkerIsUnLock(MarkType.CUSTOMER))
    }

    @Test
    fun editorRefusesClockInAndSavesAHiddenMarkerNowhere() {
        // The marker is unlocked first, so the refusal checked below happens even with its unlock
        // flag set.
        saveUnLockMarker(MarkType.WORK_ATTENDANCE, true)
        val editor = editor()
        val container = editor.findViewById<FrameLayout>(R.id.markerViewContainer)
        val shown = container.getChildAt(0)
        editor.findViewById<View>(R.id.textMarker).performClick()
        val markers = latestDialog()!!
        // textWork switches the dialog's list to the work markers before row 0 is clicked.
        markers.findViewById<View>(R.id.textWork).performClick()
        clickRow(markers.findViewById(R.id.recyclerMarker), 0, R.id.frameMarkerViewContainer)
        assertEquals("当前水印不可用", latestToast())
        // assertSame proves the container still holds the very view it had before the refused
        // pick.
        assertSame(shown, container.getChildAt(0))

        // Hiding writes the setting read by isShowMarker() and collapses the container with GONE,
        // not INVISIBLE.
        markers.findViewById<View>(R.id.textHideMarker).performClick()
        assertFalse(isShowMarker())
        assertEquals(View.GONE, container.visibility)
        markers.dismiss()
        // With the marker hidden, no pixel of the saved picture is far enough from the background
        // to count.
        assertFalse(marked(save(editor)))
        // An editor opened after the hide shows no marker either.
        assertEquals(View.GONE, editor().findViewById<View>(R.id.markerViewContainer).visibility)
    }

    @Test
    fun savedPictureIsSharedToWeChatAndMoments() {
        installWeChat()
        val file = photo()
        // As on a device, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(file.parentFile!!.parentFile!!.toPath())
        val save = open(SavePictureActivity::class.java, file.path)
        // Sharing starts only once the preview has a drawable.
        waitUntil { save.findViewById<ImageView>(R.id.picture).drawable != null }
        // Both buttons go through the same checks, with the toast state reset before each click.
        for (button in listOf(R.id.wechat, R.id.wechatMoments)) {
            ShadowToast.reset()
            save.findViewById<View>(button).performClick()
            // Taking the intent here also empties the queue for the next button's check.
            val send = shadowOf(save).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("com.tencent.mm", send.`package`)
            val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("file Uris can't leave the app", "content", stream.scheme)
            // Reading the Uri back through the app's ContentResolver and comparing bytes shows
            // that the shared stream is exactly the saved file.
            assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
            assertEquals("分享成功", latestToast())
        }
    }

    @Test
    fun otherPlatformsAreNotReadyAndShareWithoutWeChatFails() {
        // No installWeChat() here, so nothing on the device resolves the share intent.
        val save = open(SavePictureActivity::class.java, photo().path)
        // Each of these three buttons only shows a toast; ShadowToast is reset so each one is
        // checked on its own.
        for (button in listOf(R.id.qq, R.id.qqZone, R.id.dingding)) {
            ShadowToast.reset()
            save.findViewById<View>(button).performClick()
            assertEquals("抓紧开发中", latestToast())
        }
        save.findViewById<View>(R.id.wechat).performClick()
        assertEquals("分享失败", latestToast())
        // No intent was started, so the failure toast comes instead of the share, not alongside
        // it.
        assertNull(shadowOf(save).nextStartedActivity)
        save.findViewById<View>(R.id.captureAgain).performClick()
        // captureAgain closes the save screen.
        assertTrue(save.isFinishing)
    }
}
